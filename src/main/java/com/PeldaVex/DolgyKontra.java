/*
 * Shows the stored notes for one counterparty: the Info text of every KontragentMoney row whose
 * KontragentID matches the "Id_Kontr" extra is joined, without separators, into the textdolgy
 * view.
 */
package com.PeldaVex;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class DolgyKontra extends Activity {
    Cursor Cursor1;
    private String Id_Kontr;
    
    private EventsData events;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
        setContentView(R.layout.dolgy_kontra);
       
        Bundle extras = getIntent().getExtras(); 
    	Id_Kontr = extras.getString("Id_Kontr");

     	events = DataAdapter.ConnectDataBase(this);
		SQLiteDatabase dbSQL = events.getWritableDatabase();
		Cursor1 = dbSQL.rawQuery("select * from KontragentMoney where KontragentID=?;", new String[] { String.valueOf(Id_Kontr) });		
        startManagingCursor(Cursor1);
         
        StringBuilder builder = new StringBuilder("");
        
        while (Cursor1.moveToNext()) { 
        	// Info keeps line breaks as the literal characters \r\n, which are turned into real
        	// newlines here.
        	String info = Cursor1.getString(Cursor1.getColumnIndexOrThrow("Info")).replace("\\r\\n", "\n");  
            builder.append(info);
        }   
        
        
        TextView UserText = (TextView) findViewById(R.id.textdolgy);
        
        UserText.setText(builder);
        
	 
	}
	
	public void onClose(View view) {
 	}

	/**
	 * Only closes the screen; nothing is written.
	 */
	public void onSaveSettings(View view) {
		this.finish();
	}
}
