/*
 * Lists every Nomenklatura item with its id, name and Ostatok value, sorted by name, in a query
 * run once in onCreate; onClose ends the activity.
 */
package com.PeldaVex;

import android.app.ListActivity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SimpleCursorAdapter;

public class ReportRest extends ListActivity {
	private EventsData events;
	private SQLiteDatabase dbSQL;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_rest);
		events = DataAdapter.ConnectDataBase(this);
		dbSQL = events.getWritableDatabase();
		// Rows are grouped by _id and Name, and the _id value is also shown on screen through
		// text1.
		String ReportQuery = "select _id,  Name, Ostatok, RoditelID from Nomenklatura GROUP BY _id, Name ORDER BY Name;";
		Cursor Cursor1 = dbSQL.rawQuery(ReportQuery, null);
		startManagingCursor(Cursor1);
		try {
			ListAdapter adapter = new SimpleCursorAdapter(
						this, 
						R.layout.report_rest_row, 
						Cursor1, 
						new String[] {"_id", "Name","Ostatok"}, 
						new int[] {R.id.text1, R.id.text2,R.id.text3});
			setListAdapter(adapter);
		} catch (Exception e) {
		}
    }

	public void onClose(View view) {
		finish();
    }
}
