/*
 * Shows the answer choices for one question and returns the chosen one to the caller. onCreate
 * lists the QuestionnaireTemplate_Answers rows for the QuestionID extra. A tap moves the cursor to
 * that row and returns its AnswerID and AnswerName with RESULT_OK.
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

public class Answers extends ListActivity {

	private EventsData events;

	/**
	 * Kept as a field so the click handler can read the tapped row; startManagingCursor ties its
	 * lifecycle to the activity's.
	 */
	private Cursor Cursor1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answers);

        Bundle extras = getIntent().getExtras();
        String QuestionID = extras.getString("QuestionID");

		events = DataAdapter.ConnectDataBase(this);
		SQLiteDatabase dbSQL = events.getWritableDatabase();

		Cursor1 = dbSQL.rawQuery("select * from QuestionnaireTemplate_Answers where QuestionID=?;", new String[] {String.valueOf(QuestionID)});
		startManagingCursor(Cursor1);

		ListAdapter adapter = new SimpleCursorAdapter(this,
				R.layout.answers_row, Cursor1, 
				new String[] {"AnswerName"}, 
				new int[] { R.id.text4});

		setListAdapter(adapter);

	}

	// возвращаем выбранный ответ вызвавшему окну
	@Override
	public void onListItemClick(ListView parent, View v, int position,
			long id) {

		// The list position equals the cursor row, because the adapter shows the cursor rows in
		// order.
		Cursor1.moveToPosition(position);		 
		Intent data = new Intent();
		data.putExtra("AnswerID",Cursor1.getString(Cursor1.getColumnIndexOrThrow("AnswerID")));
		data.putExtra("AnswerName",Cursor1.getString(Cursor1.getColumnIndexOrThrow("AnswerName")));
		setResult(RESULT_OK,data);
		finish();
	}	    
	
	
}
