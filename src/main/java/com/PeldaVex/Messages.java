/*
 * Shows one message and lets the user mark it read. onCreate takes GlobalID and the message text
 * from the extras. onPressOK sets IsReaded to "true" on the Messages rows with that GlobalID and
 * closes the screen, while onPressNone closes it without writing anything.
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
        EditText OldValueEditText = (EditText) findViewById(R.id.MessageEditText);
        OldValueEditText.setHint(Message);
        // The text is set as both hint and content, so the hint still shows the message if the
        // field is cleared.
        OldValueEditText.setText(Message);

        events = DataAdapter.ConnectDataBase(this);
    }

    public void onPressOK(View v) {
        SQLiteDatabase dbSQL = events.getWritableDatabase();
        ContentValues Messages = new ContentValues();
        Messages.put("IsReaded", "true");
        String[] args = new String[]{GlobalID};
        // Every row with this GlobalID is updated, and none if it is absent. The screen closes
        // either way.
        dbSQL.update("Messages", Messages, "GlobalID=?", args);
        finish();
    }

    public void onPressNone(View v) {
        finish();
    }

}
