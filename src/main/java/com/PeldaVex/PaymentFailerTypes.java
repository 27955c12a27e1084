/*
 * Lists every row of the PaymentFailures table, showing Name and _id, and returns the _id of the
 * tapped row to the caller as "PaymentFailureID". It shows them with the nomenklatura list and row
 * layouts.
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

public class PaymentFailerTypes extends ListActivity {
	private Cursor Cursor1;
	private EventsData events;
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nomenklatura);
		events = DataAdapter.ConnectDataBase(this);
		SQLiteDatabase dbSQL = events.getWritableDatabase();
		// The query supplies both Name and _id; SimpleCursorAdapter needs the _id column to be
		// present.
		Cursor1 = dbSQL.rawQuery("select * from PaymentFailures;", null);
		startManagingCursor(Cursor1);
		ListAdapter adapter = new SimpleCursorAdapter(this, R.layout.nomenklatura_row, Cursor1,
				new String[] { "Name", "_id"},
				new int[] { R.id.text1, R.id.text2 });
		setListAdapter(adapter);
		
	}

	public void onListItemClick(ListView parent, View v, int position, long id) {
		// The cursor is moved to the tapped position before reading, because list positions follow
		// the cursor's row order.
		Cursor1.moveToPosition(position);
		Intent data = new Intent();
		data.putExtra("PaymentFailureID", Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id")));
		setResult(RESULT_OK, data);
		finish();
		
	}

	public void onChangeProductGroups(View view) {
		
	}

	public void onSearchProduct(View view) {
		
	}

	public void onClearFilter(View view) {
		
	}

}
