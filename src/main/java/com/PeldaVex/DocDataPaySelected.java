/*
 * Shows the payment rows recorded against one Schet document, with their total, and lets the user
 * change a payment's sum, delete a payment, and edit the document's flags and comment.
 * RefreshScreen reads the Schet_Pay rows into Cursor1 and the Schet row into the form. A list
 * click opens a spinner whose listener uses Cursor1, CurPos and StrID. The sum edit finishes in
 * onActivityResult, which updates the row that StrID names. Each write goes straight to the
 * database, and the flag and comment writers only run while DocState is at most 1.
 */
package com.PeldaVex;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.DecimalFormat;

public class DocDataPaySelected extends ListActivity {

	public Integer Id_Doc;

	private EventsData events;
	private Integer DocState = 0;
	private Cursor Cursor1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doc_data_pay_selected);

		Bundle extras = getIntent().getExtras();
		// Document key passed by the caller under "Id_Doc"; every query and update in this screen
		// filters on it.
		Id_Doc = extras.getInt("Id_Doc");
		RefreshScreen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so changes made in other activities show up and DocState is
		// read fresh.
		RefreshScreen();
	}

	public void RefreshScreen() {
		events = DataAdapter.ConnectDataBase(this);

		SQLiteDatabase dbSQL = events.getWritableDatabase();

		Cursor1 = dbSQL.rawQuery(
				"select Schet_Pay._id, Schet_Pay.DocNumber, Schet_Pay.DocDate, Schet_Pay.Summa, Schet_Pay.SchetID, PaymentFailures.Name as PaymentFailuresName "
				+ " from Schet_Pay "
				+ " LEFT JOIN PaymentFailures ON (Schet_Pay.PaymentFailureID = PaymentFailures._id) "
				+ "  where SchetID=" + Id_Doc + ";",
				null);
        
		// Walks all payment rows to total them; for sums 10.5 and 4.25 the field shows "14.75".
		float SummaAll = 0;
		while(Cursor1.moveToNext())
		{
			SummaAll += Cursor1.getFloat(Cursor1.getColumnIndexOrThrow("Summa"));
		}
		
		EditText text = (EditText) findViewById(R.id.PaySummaEditText);
		text.setText(new DecimalFormat("0.00").format(SummaAll));

		Cursor Cursor2 = dbSQL.rawQuery(
				"select * from Schet where _id=" + Id_Doc + ";",
				null);
		// Expects a Schet row with this _id; the reads below use the cursor's current row.
		Cursor2.moveToFirst();

		// Cached so the checkbox and comment handlers can decide whether edits are allowed.
		DocState = Cursor2.getInt(Cursor2
				.getColumnIndexOrThrow("DocState"));

		CheckBox Deleted = (CheckBox) findViewById(R.id.Deleted);
		if (Cursor2.getInt(
				Cursor2.getColumnIndexOrThrow("DocState")) == 1) 
			Deleted.setChecked(true);

		Deleted = (CheckBox) findViewById(R.id.PayWithPrint);
		if (Cursor2.getInt(
				Cursor2.getColumnIndexOrThrow("PayWithPrint")) == 1) 
			Deleted.setChecked(true);
		
		Deleted = (CheckBox) findViewById(R.id.OperatorProcessing);
		if (Cursor2.getInt(
		Cursor2.getColumnIndexOrThrow("OperatorProcessing")) == 1) 
		Deleted.setChecked(true);
		
		text = (EditText) findViewById(R.id.CommentEditText);
		text.setText(Cursor2.getString(
				Cursor2.getColumnIndexOrThrow("Comment")));

		// Cursor1 stays open and managed by the activity because the adapter and the spinner
		// listener both read from it later.
		startManagingCursor(Cursor1);
		// Now create a simple cursor adapter and set it to display
		ListAdapter adapter = new SimpleCursorAdapter(
				this,
				R.layout.doc_data_pay_selected_row,
				Cursor1,
				new String[] { "DocNumber", "DocDate", "Summa", "PaymentFailuresName" },
				new int[] { R.id.text1, R.id.text2, R.id.text3, R.id.text4 });
		setListAdapter(adapter);

		Cursor2.close();
	}

	public void onListItemClick(ListView parent, View v, int position, long id) {
		// Raised so the listener ignores the selection callback triggered by setting the adapter,
		// and only acts on the user's own pick.
		FirstTimeSpinner = true;
		CurPos = position;
		Cursor1.moveToPosition(position);

		Spinner spinner = (Spinner) findViewById(R.id.Spinner01);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_dropdown_item,
				new String[] { "Змінити суму", "Видалити строку", "Відміна" });
		spinner.setAdapter(spinnerArrayAdapter);
		// Preselects the third entry, which the listener treats as cancel.
		spinner.setSelection(2);

		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());

		// Opens the dropdown at once, so one tap on a row goes straight to the action choice.
		spinner.performClick();
	};

	float Summa;
	Integer CurPos;
	boolean FirstTimeSpinner;
	String StrID;

	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// After a click the first callback is skipped and flips the flag to false; the user's
			// pick then runs and flips it back to true.
			if (FirstTimeSpinner == false) {
				switch (pos) {
				case 0:
					Cursor1.moveToPosition(CurPos);
					Summa = Cursor1.getInt(Cursor1
							.getColumnIndexOrThrow("Summa"));
					StrID = Cursor1.getString(Cursor1
							.getColumnIndexOrThrow("_id"));
					Intent i3 = new Intent(parent.getContext(), Keys.class);
					// The current sum goes to Keys as text; the edited value comes back in
					// onActivityResult with request code 1.
					i3.putExtra("old_value", Cursor1.getString(Cursor1
							.getColumnIndexOrThrow("Summa")));
					startActivityForResult(i3, 1);
					break;
				case 1:
					Cursor1.moveToPosition(CurPos);

					StrID = Cursor1.getString(Cursor1
							.getColumnIndexOrThrow("_id"));

					SQLiteDatabase dbSQL = events.getWritableDatabase();
					String[] args = { StrID };
					dbSQL.delete("Schet_Pay", "_id=?", args);

					// Reloads the list and total so the deleted payment disappears.
					RefreshScreen();
					break;

				case 2:
					Toast.makeText(parent.getContext(), "Отмена",
							Toast.LENGTH_LONG).show();
					break;
				}
			}
			FirstTimeSpinner = (FirstTimeSpinner) ? false : true;
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// StrID was set in case 0 before Keys started, so this update targets the row the
				// user chose.
				Summa = Float.parseFloat(data.getStringExtra("mytext"));

				ContentValues values = new ContentValues();

				values.put("Summa", Summa);
				SQLiteDatabase dbSQL = events.getWritableDatabase();
				String[] args = { StrID };
				dbSQL.update("Schet_Pay", values, "_id=?", args);

				RefreshScreen();
			}
		}
	}

	public void onChangeDeleted(View view) {

		CheckBox Deleted = (CheckBox) findViewById(R.id.Deleted);

		ContentValues values = new ContentValues();
		// The checked state is written into DocState itself. The cached DocState field is only
		// reread in RefreshScreen, for example on the next resume.
		values.put("DocState", Deleted.isChecked());
		SQLiteDatabase dbSQL = events.getWritableDatabase();
		String[] args = { Id_Doc.toString() };
		dbSQL.update("Schet", values, "_id=?", args);

	};
	
	public void onPayWithPrint(View view) {
		// Flag changes are saved only while DocState is 0 or 1; otherwise the click changes the
		// box on screen but not the database.
		if (DocState <= 1) {
		CheckBox PayWithPrint = (CheckBox) findViewById(R.id.PayWithPrint);
		ContentValues values = new ContentValues();
		values.put("PayWithPrint", PayWithPrint.isChecked());
		SQLiteDatabase dbSQL = events.getWritableDatabase();
		String[] args = { Id_Doc.toString() };
		dbSQL.update("Schet", values, "_id=?", args);
		};
	};

	public void onOperatorProcessing(View view) {
		if (DocState <= 1) {
			CheckBox OperatorProcessing = (CheckBox) findViewById(R.id.OperatorProcessing);
			ContentValues values = new ContentValues();
			values.put("OperatorProcessing", OperatorProcessing.isChecked());
			SQLiteDatabase dbSQL = events.getWritableDatabase();
			String[] args = { Id_Doc.toString() };
			dbSQL.update("Schet", values, "_id=?", args);
		};
	};
	
	
	public void onClose(View view) {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the comment whenever the screen is left, so text typed without pressing the
		// comment button is kept.
		if (DocState <= 1) {
			EditText text = (EditText) findViewById(R.id.CommentEditText);
			String unsafeComment = text.getText().toString();

	        // Passed through FileTransfer.xmlEscapeText before storing, the same as in
	        // onChangeComment.
	        unsafeComment = FileTransfer.xmlEscapeText(unsafeComment);
			
			ContentValues values = new ContentValues();
			values.put("Comment", unsafeComment);
	
			SQLiteDatabase dbSQL = events.getWritableDatabase();
			String[] args = { Id_Doc.toString() };
			dbSQL.update("Schet", values, "_id=?", args);
		};
	}
		public void onChangeComment(View view) {
		if (DocState <= 1) {
			EditText text = (EditText) findViewById(R.id.CommentEditText);
			String unsafeComment = text.getText().toString();
	        unsafeComment = FileTransfer.xmlEscapeText(unsafeComment);
			ContentValues values = new ContentValues();
			values.put("Comment", unsafeComment);

			SQLiteDatabase dbSQL = events.getWritableDatabase();
			String[] args = { Id_Doc.toString() };
			dbSQL.update("Schet", values, "_id=?", args);
			
			// After saving, hides the keyboard and moves focus to the sum field, so the comment
			// box is no longer being edited.
			InputMethodManager imm = (InputMethodManager) getApplicationContext()
					.getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
			
			text = (EditText) findViewById(R.id.PaySummaEditText);
			text.requestFocus();

		}
		;
	};

}
