/*
 * Offers the distinct Info values of TorgTochkiKontragenta as groups and returns the chosen one as
 * the "Group" extra with RESULT_OK. A separate button returns a fixed all-points label instead.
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

public class TorgTochkiGroups extends ListActivity {

    private Cursor Cursor1;
    private EventsData events;
    public Integer Id_Doc;
    public String PriceID;
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.torg_tochki_group);

        RefreshScreen();
    }
	
	/**
	 * Rebuilds the database connection, the query and the adapter on every call. It runs from
	 * onCreate and again from onResume, so on first start the list is loaded twice.
	 */
	public void RefreshScreen(){  
        events = DataAdapter.ConnectDataBase(this);
    	SQLiteDatabase dbSQL = events.getWritableDatabase();            

    	// Every row gets _id 1 only because SimpleCursorAdapter needs an _id column; the tap
    	// handler tells rows apart by position.
    	Cursor1 = dbSQL.rawQuery("select DISTINCT TorgTochkiKontragenta.Info  as Name, 1 as _id from TorgTochkiKontragenta;", null);
        startManagingCursor(Cursor1);
        
        ListAdapter adapter = new SimpleCursorAdapter(this,
        		                                      R.layout.nomenklatura_row,
        		                                      Cursor1, 
        		                                      new String[] {"Name"}, 
        		                                      new int[] {R.id.text1});
        
        setListAdapter(adapter);		
	}

	@Override
	protected void onResume() {
		super.onResume();
		RefreshScreen();
	}

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {		
		Cursor1.moveToPosition(position);
		Intent data = new Intent();
		// The caller receives the Info text itself, the same text the tapped row displays.
		data.putExtra("Group", Cursor1.getString(Cursor1.getColumnIndexOrThrow("Name")));
		setResult(RESULT_OK, data);
		finish();
	}
    
	public void onShowAllTT(View view) {
		Intent data = new Intent();
		data.putExtra("Group", "Всі точки");
		setResult(RESULT_OK, data);
		finish();
	}
    
}
