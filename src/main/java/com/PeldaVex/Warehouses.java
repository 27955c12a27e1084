/*
 * Picker that lists every Warehouses row with its Name and _id. Tapping a row returns that _id to
 * the caller as the WarehouseID extra with RESULT_OK and closes the screen.
 */
package com.PeldaVex;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class Warehouses extends ListActivity {
	
	private EventsData events;
    private Cursor Cursor1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_of_items);
        
	    events = DataAdapter.ConnectDataBase(this);
		SQLiteDatabase dbSQL = events.getWritableDatabase();
        
        String QueryText = "select * from Warehouses;";
        
        Cursor1 = dbSQL.rawQuery(QueryText, null); 
        // Ties the cursor to the activity lifecycle, so it is not closed here.
        startManagingCursor(Cursor1);
                
        ListAdapter adapter = new SimpleCursorAdapter(this, R.layout.nomenklatura_row, Cursor1, 								
        		new String [] {"Name", "_id"}, 
				new int [] {R.id.text1 , R.id.text2});
		
        setListAdapter(adapter);	      
    }
    
    public void onListItemClick(ListView list, View view, int position, long id)  {         	    
    	// The adapter is built on Cursor1, so the list position selects the matching row.
    	Cursor1.moveToPosition(position);
      	Intent data = new Intent();    	
      	data.putExtra("WarehouseID", Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id")));
        // Leaving by Back sets no result, so the caller gets no WarehouseID.
        setResult(RESULT_OK, data);
      	this.finish();    
    }
}
