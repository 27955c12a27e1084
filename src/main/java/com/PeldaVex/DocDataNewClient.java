/*
 * Shows and edits the new-client record linked to one Schet document, identified by the integer
 * extra Id_Doc. onCreate reads the document's DocState from Schet, then RefreshScreen copies one
 * Schet_NewClient row, matched on SchetID, into the form's fields, and onResume repeats that load.
 * SaveNewTT writes every field back to the same row and runs on pause and from the onChangeData
 * view handler. The two arrow handlers step the contract date by a day and save it at once. Every
 * write here happens only while DocState is 0 or 1.
 */
package com.PeldaVex;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DocDataNewClient extends Activity {

	/**
	 * Key of the Schet document, used both as Schet._id and as Schet_NewClient.SchetID.
	 */
	public Integer Id_Doc;

	private EventsData events;
	/**
	 * Read once in onCreate and never reread here; any value above 1 makes the screen read-only
	 * because every write path checks DocState <= 1.
	 */
	private Integer DocState = 0;
	private Cursor Cursor1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Helper used by every query in this class; it must be set before RefreshScreen runs,
		// which onCreate ensures by calling it first.
		events = DataAdapter.ConnectDataBase(this);

		SQLiteDatabase dbSQL = events.getReadableDatabase();
		// With no ScreenType row the layout is set directly; otherwise the stored Value string is
		// compared to choose the layout.
		Cursor1 = dbSQL.rawQuery("select * from Const where _id='ScreenType';", null);
        if (Cursor1.getCount() == 0)
        {
           setContentView(R.layout.doc_data_new_client);

        } else {
     	   //Курсор не пустой
     	   	Cursor1.moveToFirst();
     	   	if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("Планшет")) {
     		   setContentView(R.layout.doc_data_new_client);
     	   	} else {
     		   setContentView(R.layout.doc_data_new_client);
     	   	};
        };
        Cursor1.close();
                              
        Bundle extras = getIntent().getExtras();
        Id_Doc = extras.getInt("Id_Doc");
        
		Cursor Cursor2 = dbSQL.rawQuery("select * from Schet where _id=" + Id_Doc
				+ ";", null);
		// Expects the Schet row for Id_Doc to exist; on an empty cursor the getInt below throws.
		Cursor2.moveToFirst();
		DocState = Cursor2.getInt(Cursor2
				.getColumnIndexOrThrow("DocState"));
		Cursor2.close();
		
        // Fills the form here, and onResume fills it again right after, because onResume always
        // follows onCreate.
        RefreshScreen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		RefreshScreen();
	}

	/**
	 * Copies the Schet_NewClient row for Id_Doc into the form one field at a time, using the same
	 * column names SaveNewTT writes, so a load followed by a save round-trips every field.
	 */
	public void RefreshScreen() {
		SQLiteDatabase dbSQL = events.getWritableDatabase();

		Cursor Cursor2 = dbSQL.rawQuery(
				"select * from Schet_NewClient where SchetID=" + Id_Doc + ";",
				null);
		// If no row exists the cursor stays empty and the first getString throws, so the row must
		// exist before this screen opens.
		Cursor2.moveToFirst();
		EditText text = (EditText) findViewById(R.id.Client_Name_EditText);
		text.setText(Cursor2.getString(
				Cursor2.getColumnIndexOrThrow("Client_Name")));

		text = (EditText) findViewById(R.id.Client_INN_EditText);
		text.setText(Cursor2.getString(
				Cursor2.getColumnIndexOrThrow("Client_INN")));

		text = (EditText) findViewById(R.id.Client_Passport_EditText);
		text.setText(Cursor2.getString(
				Cursor2.getColumnIndexOrThrow("Client_Passport")));

		text = (EditText) findViewById(R.id.Client_EDRPOU_EditText);
		text.setText(Cursor2.getString(
				Cursor2.getColumnIndexOrThrow("Client_EDRPOU")));

		text = (EditText) findViewById(R.id.Client_NomSvid_EditText);
		text.setText(Cursor2.getString(
				Cursor2.getColumnIndexOrThrow("Client_NomSvid")));

		text = (EditText) findViewById(R.id.Client_NomDog_EditText);
		text.setText(Cursor2.getString(
				Cursor2.getColumnIndexOrThrow("Client_NomDog")));

		text = (EditText) findViewById(R.id.Client_DataDog_EditText);
		text.setText(Cursor2.getString(
				Cursor2.getColumnIndexOrThrow("Client_DataDog")));

		text = (EditText) findViewById(R.id.Client_Adress_EditText);
		text.setText(Cursor2.getString(
				Cursor2.getColumnIndexOrThrow("Client_Adress")));

		text = (EditText) findViewById(R.id.Client_Phone_EditText);
		text.setText(Cursor2.getString(
				Cursor2.getColumnIndexOrThrow("Client_Phone")));

		text = (EditText) findViewById(R.id.Client_Person_EditText);
		text.setText(Cursor2.getString(
				Cursor2.getColumnIndexOrThrow("Client_Person")));

		text = (EditText) findViewById(R.id.TT_NAME_EditText);
		text.setText(Cursor2.getString(
				Cursor2.getColumnIndexOrThrow("TT_NAME")));

		text = (EditText) findViewById(R.id.TT_Adress_EditText);
		text.setText(Cursor2.getString(
				Cursor2.getColumnIndexOrThrow("TT_Adress")));

		text = (EditText) findViewById(R.id.TT_Phone_EditText);
		text.setText(Cursor2.getString(
				Cursor2.getColumnIndexOrThrow("TT_Phone")));

		text = (EditText) findViewById(R.id.TT_Person_EditText);
		text.setText(Cursor2.getString(
				Cursor2.getColumnIndexOrThrow("TT_Person")));

		text = (EditText) findViewById(R.id.Comment_EditText);
		text.setText(Cursor2.getString(
				Cursor2.getColumnIndexOrThrow("Comment")));

        // The PayDayDog field pairs with column TT_PayDays, the same pairing SaveNewTT uses.
        text = (EditText) findViewById(R.id.Client_PayDayDog_EditText);
        text.setText(Cursor2.getString(
				Cursor2.getColumnIndexOrThrow("TT_PayDays")));

        // The checkbox is only set to checked here; a stored value other than 1 leaves it as it
        // already is.
        CheckBox TT_OutCity = (CheckBox) findViewById(R.id.TT_OutCity_EditText);
        if (Cursor2.getInt(
				Cursor2.getColumnIndexOrThrow("TT_OutCity")) == 1) 
			TT_OutCity.setChecked(true);
		Cursor2.close();

	}

	/**
	 * Gathers every form field into one ContentValues and updates the Schet_NewClient row whose
	 * SchetID is Id_Doc; does nothing when DocState exceeds 1.
	 */
	public void SaveNewTT() {
		if (DocState <= 1) {
			ContentValues values = new ContentValues();
			
			EditText text = (EditText) findViewById(R.id.Client_Name_EditText);
			values.put("Client_Name", text.getText().toString());
			
			text = (EditText) findViewById(R.id.Client_INN_EditText);
			values.put("Client_INN", text.getText().toString());
			
			text = (EditText) findViewById(R.id.Client_Passport_EditText);
			values.put("Client_Passport", text.getText().toString());
			
			text = (EditText) findViewById(R.id.Client_EDRPOU_EditText);
			values.put("Client_EDRPOU", text.getText().toString());
			
			text = (EditText) findViewById(R.id.Client_NomSvid_EditText);
			values.put("Client_NomSvid", text.getText().toString());
			
			text = (EditText) findViewById(R.id.Client_NomDog_EditText);
			values.put("Client_NomDog", text.getText().toString());
			
			text = (EditText) findViewById(R.id.Client_DataDog_EditText);
			values.put("Client_DataDog", text.getText().toString());
			
			text = (EditText) findViewById(R.id.Client_Adress_EditText);
			values.put("Client_Adress", text.getText().toString());
			
			text = (EditText) findViewById(R.id.Client_Phone_EditText);
			values.put("Client_Phone", text.getText().toString());
			
			text = (EditText) findViewById(R.id.Client_Person_EditText);
			values.put("Client_Person", text.getText().toString());
			
			text = (EditText) findViewById(R.id.TT_NAME_EditText);
			values.put("TT_NAME", text.getText().toString());
			
			text = (EditText) findViewById(R.id.TT_Adress_EditText);
			values.put("TT_Adress", text.getText().toString());
			
			text = (EditText) findViewById(R.id.TT_Phone_EditText);
			values.put("TT_Phone", text.getText().toString());
			
			text = (EditText) findViewById(R.id.TT_Person_EditText);
			values.put("TT_Person", text.getText().toString());
			
			text = (EditText) findViewById(R.id.Comment_EditText);
			values.put("Comment", text.getText().toString());
            
            text = (EditText) findViewById(R.id.Client_PayDayDog_EditText);
            values.put("TT_PayDays", text.getText().toString());

            CheckBox TT_OutCity = (CheckBox) findViewById(R.id.TT_OutCity_EditText);
            // SQLite stores a Boolean put as 1 or 0, which matches the == 1 test in RefreshScreen.
            values.put("TT_OutCity", TT_OutCity.isChecked());
            
            
            
			SQLiteDatabase dbSQL = events.getWritableDatabase();
			// The id goes in as a bound argument for the ? placeholder rather than being
			// concatenated into the where clause.
			String[] args = { Id_Doc.toString() };
			dbSQL.update("Schet_NewClient", values, "SchetID=?", args);
			
			InputMethodManager imm = (InputMethodManager) getApplicationContext()
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// Any view in the window supplies the token; here it is the last field read, the
			// pay-days field.
			imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
			
			// Focus returns to the first field, so the next edit starts at the top of the form.
			text = (EditText) findViewById(R.id.Client_Name_EditText);
			text.requestFocus();
		}
		;
	}
	public void onChangeData(View view) {
		// View handler that shares the save path used by onPause.
		SaveNewTT();
	};
	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause means leaving or covering the screen keeps typed text while the
		// document is editable.
		SaveNewTT();
	}	


    /**
     * Steps the contract date back one day and saves only that column, so other edited fields wait
     * for the next SaveNewTT.
     */
    public void onChangeArrivalMinus(View view) {
		if (DocState <= 1) {
			EditText text = (EditText) findViewById(R.id.Client_DataDog_EditText);
			
		    Calendar c = Calendar.getInstance();
		    
		    
		    // Expects yyyy-MM-dd at fixed positions. Calendar months start at 0, so "03" becomes 2.
		    // Blank or shorter text, or non-digits there, leave today's date to step from.
		    try {
		    c.set(Integer.parseInt(text.getText().
					toString().substring(0,4)), 
		    		Integer.parseInt(text.getText().
							toString().substring(5,7))-1, 
							Integer.parseInt(text.getText().
									toString().substring(8,10)));
		    } catch (NumberFormatException | IndexOutOfBoundsException e) {}
		    // Number of Days to add
		    c.add(Calendar.DAY_OF_YEAR, -1);  
		    // Calendar.add rolls across month and year ends, so stepping back from day 1 of a
		    // month gives the last day of the previous month.
		    ContentValues values = new ContentValues();
		    values.put("Client_DataDog", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
		    // The field and the database receive the same formatted string, so a later
		    // RefreshScreen shows the value set here.
		    text.setText(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
						SQLiteDatabase dbSQL = events.getWritableDatabase();
						String[] args = { Id_Doc.toString() };
						dbSQL.update("Schet_NewClient", values, "SchetID=?",
								args);
			
			
		 
	 	};
	};
		
    /**
     * Mirrors onChangeArrivalMinus but steps one day forward, with the same DocState check and
     * single-column update.
     */
    public void onChangeArrivalPlus(View view) {
		if (DocState <= 1) {
			EditText text = (EditText) findViewById(R.id.Client_DataDog_EditText);
			
		    Calendar c = Calendar.getInstance();
		    
		    
		    // Same fixed-position parse as the minus handler; if any part fails, set is skipped
		    // and the step starts from today.
		    try {
		    c.set(Integer.parseInt(text.getText().
					toString().substring(0,4)), 
		    		Integer.parseInt(text.getText().
							toString().substring(5,7))-1, 
							Integer.parseInt(text.getText().
									toString().substring(8,10)));
		    } catch (NumberFormatException | IndexOutOfBoundsException e) {}
		    // Number of Days to add
		    c.add(Calendar.DAY_OF_YEAR, +1);  
		    ContentValues values = new ContentValues();
		    values.put("Client_DataDog", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
		    text.setText(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
						SQLiteDatabase dbSQL = events.getWritableDatabase();
						String[] args = { Id_Doc.toString() };
						dbSQL.update("Schet_NewClient", values, "SchetID=?",
								args);
			
			
		 
	 	};
	};
}
