/*
 * A form that adds an entry to the DataBases table through GlobalDB. onClose requires a file name
 * and then a description. For each one left empty it shows a short toast and keeps the screen
 * open. Only when both are filled does it insert the row, close the helper and finish.
 */
package com.PeldaVex;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class NewDatabase extends Activity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_database);
    }

    public void onClose(View v) {
        GlobalDB GDB = new GlobalDB(this);
        EditText Zn = (EditText) findViewById(R.id.FileNameEditText);
        ContentValues newRowValues = new ContentValues();
        // FileName is stored before the empty check. If the check fails, the values object is
        // simply dropped, because no insert happens.
        newRowValues.put("FileName", Zn.getText().toString());
        if (Zn.getText().toString().equals("")) {
            Toast toast = Toast.makeText(this,
                    "Вкажіть імя БД!!!", Toast.LENGTH_SHORT);
            toast.show();
        } else {
            Zn = (EditText) findViewById(R.id.DecriptionEditText);
            newRowValues.put("Description", Zn.getText().toString());
            // The name check runs first, so a form missing both fields reports only the missing
            // name.
            if (Zn.getText().toString().equals("")) {
                Toast toast = Toast.makeText(this,
                        "Вкажіть короткий опис БД!!!", Toast.LENGTH_SHORT);
                toast.show();
            } else {
                SQLiteDatabase dbSQL = GDB.getWritableDatabase();
                // insertOrThrow throws if the insert fails. The exception leaves this click
                // handler before close and finish run.
                dbSQL.insertOrThrow("DataBases", null, newRowValues);
                GDB.close();
                finish();
            }
        }
    }
}
