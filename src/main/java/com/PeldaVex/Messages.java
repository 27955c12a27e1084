/*
 * Shows one message in a text field. When OK is pressed, it marks the Messages row with the
 * matching GlobalID as read, then closes. The database helper is obtained in onCreate and used
 * only in onPressOK. onPressNone closes without writing anything.
 */
package com.PeldaVex;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class Messages extends Activity {

    private EventsData events;
    String GlobalID;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messages);
        //Получим Intent
        Bundle extras = getIntent().getExtras();
        GlobalID = extras.getString("GlobalID"); //Obtaining data
        String Message = extras.getString("Message"); //Obtaining data
        EditText MessageEditText = (EditText) findViewById(R.id.MessageEditText);
        // The message is set as both hint and text, so the hint still shows if the user clears the
        // field. Only the read flag is written, so edits to the text are not stored.
        MessageEditText.setHint(Message);
        MessageEditText.setText(Message);

        events = DataAdapter.ConnectDataBase(this);
    }

    public void onPressOK(View v) {
        SQLiteDatabase dbSQL = events.getWritableDatabase();
        ContentValues values = new ContentValues();
        // IsReaded is stored as the text "true", not as a number.
        values.put("IsReaded", "true");
        String[] args = new String[]{GlobalID};
        // GlobalID is bound as the ? argument. If no row matches, the update changes nothing and
        // the screen still closes.
        dbSQL.update("Messages", values, "GlobalID=?", args);
        finish();
    }

    public void onPressNone(View v) {
        finish();
    }

}
