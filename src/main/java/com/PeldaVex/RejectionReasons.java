/*
 * Shows every row of the RejectionReasons table in a list. When the user taps a row, the activity
 * returns that row's ID and name to its caller as a result and closes.
 */
package com.PeldaVex;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class RejectionReasons extends ListActivity {

	private EventsData events;
	/**
	 * Kept as a field so that onListItemClick can read the same rows the adapter displays.
	 */
	private Cursor Cursor1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_of_items);

		events = DataAdapter.ConnectDataBase(this);

		// Выборка спика отказов
		Cursor1 = events.getWritableDatabase().rawQuery(
				"select * from RejectionReasons;", null);
		// Lets the activity manage the cursor's lifecycle along with its own.
		startManagingCursor(Cursor1);

		ListAdapter adapter = new SimpleCursorAdapter(this,
				R.layout.nomenklatura_row, Cursor1,
				new String[] { "RejectionReasonsName", "RejectionReasonsID" },
				new int[] { R.id.text1, R.id.text2});

		setListAdapter(adapter);

	}

	// Обработка события при нажатии на элемент списка
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {

		// The list position matches the cursor row, because the adapter shows the rows in cursor
		// order. The cursor must be moved before its columns are read.
		Cursor1.moveToPosition(position);

		Intent intent = new Intent();

		intent.putExtra("RejectionReasonsID", Cursor1.getString(Cursor1
				.getColumnIndexOrThrow("RejectionReasonsID")));

		intent.putExtra("RejectionReasonsName", Cursor1.getString(Cursor1
				.getColumnIndexOrThrow("RejectionReasonsName")));

		// The caller receives RESULT_OK, with both values as string extras.
		setResult(RESULT_OK, intent);

		finish();
	}
}
