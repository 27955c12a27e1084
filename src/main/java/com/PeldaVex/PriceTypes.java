/*
 * Lists every row of Project_PriceType by Name and _id, and when one is tapped returns its _id to
 * the caller as the PriceID extra with RESULT_OK, then closes.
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

public class PriceTypes extends ListActivity {

	private EventsData events;
    private Cursor Cursor1;  
   	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_of_items);
       	this.events    = DataAdapter.ConnectDataBase(this);
    	SQLiteDatabase dbSQL = events.getWritableDatabase(); 
    	this.Cursor1 = dbSQL.rawQuery("select * from Project_PriceType;", null);    
    	startManagingCursor(Cursor1);
    	
    	// Reuses the nomenclature row layout, with Name and _id in its two text views.
    	ListAdapter adapter = new SimpleCursorAdapter( this, R.layout.nomenklatura_row, this.Cursor1, new String[] {"Name","_id"}, new int[] {R.id.text1,R.id.text2});
    	setListAdapter(adapter);
    
    }


	public void onChangeProductGroups(View v) 
    {

    }                  
    public void onSearchProduct(View v) 
    {

    }                  
	public void onClearFilter(View v) 
	    {
	    	

	    }   
    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
       	
    	
       	Intent data = new Intent();
    	// The list position equals the cursor row, since the adapter is bound to this cursor in
    	// query order.
    	Cursor1.moveToPosition(position);
       	

    	data.putExtra("PriceID", Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id")));
     
    	  
	    setResult(RESULT_OK, data);
	    finish();
    	
    }

    
    
}
