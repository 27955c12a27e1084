/*
 * Shows, for each trading point, the totals of its TorgTochkiMoney amounts for each of three
 * document types, optionally limited to one group whose name sits in GroupsEditText. RefreshScreen
 * builds the query, stores the cursor in Cursor1 and binds it to the list. Tapping a row stores
 * its index in CurPos and opens a spinner. The spinner listener reads that shared cursor and index
 * to open Dolgy or, after a photo check and creating a payment, DocDataPay. onChangeGroups and
 * onActivityResult exchange request code 5 to swap the group filter and refresh the list.
 */
package com.PeldaVex;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

public class ReportDebts extends ListActivity {
	
	/**
	 * Row index of the last tapped list item, set in onListItemClick and read by the spinner
	 * listener to move Cursor1 back to that row before reading its _id.
	 */
	Integer CurPos;
	boolean FirstTimeSpinner;
	private EventsData events;
	private SQLiteDatabase dbSQL;
	/**
	 * Cursor of the current report, replaced on each RefreshScreen call; it also backs the list
	 * adapter, so its position moves as rows are drawn.
	 */
	private Cursor Cursor1;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_debt);
		EditText GroupsEditText = (EditText) findViewById(R.id.GroupsEditText);
		GroupsEditText.setText("Всі точки");
		events = DataAdapter.ConnectDataBase(this);
		dbSQL = events.getWritableDatabase();
		FirstTimeSpinner = true;
		RefreshScreen();
    }
    public void RefreshScreen() {
		EditText GroupsEditText = (EditText) findViewById(R.id.GroupsEditText);
		String AddWhere = "";   
		String[] WhereArgs = null;
		// Any text other than the AllTT string adds a filter on the info column, with the group
		// passed as a bound argument; otherwise WhereArgs stays null and every point is listed.
		if (!GroupsEditText.getText().toString().equals(this.getString(R.string.AllTT))) {
			AddWhere = " and (info = ?) ";
			WhereArgs = new String[] {GroupsEditText.getText().toString()};
		}
		// Each SUM(CASE ...) adds only the amounts of one document type, so a point with an РН row
		// of 100 and a ПРН row of 30 yields SumG 100, SumR 30 and SumY 0; rows are grouped per
		// point and sorted by address.
		String ReportQuery = "select TorgTochkiKontragenta._id as _id, TorgTochkiKontragenta.Adress as Adress, " +
				"SUM(CASE TorgTochkiMoney.DocType WHEN 'РН' THEN TorgTochkiMoney.Summa  ELSE 0 END) AS SumG, " +
				"SUM(CASE TorgTochkiMoney.DocType WHEN 'ПРН' THEN TorgTochkiMoney.Summa  ELSE 0 END) AS SumR, " +
				"SUM(CASE TorgTochkiMoney.DocType WHEN 'ТРН' THEN TorgTochkiMoney.Summa  ELSE 0 END) AS SumY " +
				"from TorgTochkiKontragenta " +
				"LEFT JOIN TorgTochkiMoney ON (TorgTochkiMoney.TorgTochka_ID = TorgTochkiKontragenta._id) " +
				"WHERE (TorgTochkiMoney.Summa <> '0') "+ AddWhere +
				"GROUP BY TorgTochkiKontragenta._id, TorgTochkiKontragenta.Adress ORDER BY TorgTochkiKontragenta.Adress;";
		Cursor1 = dbSQL.rawQuery(ReportQuery, WhereArgs);
		startManagingCursor(Cursor1);
		try {
			// Columns bind as SumG to text2, SumY to text3 and SumR to text4, which is not their
			// order in the SELECT.
			ListAdapter adapter = new SimpleCursorAdapter(
						this, 
						R.layout.report_debt_row, 
						Cursor1, 
						new String[] {"Adress","SumG","SumY","SumR"}, 
						new int[] {R.id.text1,R.id.text2,R.id.text3,R.id.text4});
			setListAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The flag alternates on each event, so only every second selection is acted on.
	 */
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
	    public void onItemSelected(AdapterView<?> parent,
	        View view, int pos, long id) {
	    		// the first selection comes from setSelection() and is ignored
	    		if (!FirstTimeSpinner) {
	    		switch(pos) {
	    		case 0:
	    		     // The list adapter moves this cursor while drawing rows, so it is
	    		     // repositioned to the tapped row before its _id is read.
	    		     Cursor1.moveToPosition(CurPos);
	    			 Intent dolgy = new Intent(parent.getContext(), Dolgy.class);
	    			 dolgy.putExtra("id_TT", Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id")));
	    			 dolgy.putExtra("FromDoc", false);
	    			 startActivity(dolgy);
	    			break;
	    		case 1:
	    		     Cursor1.moveToPosition(CurPos);
	    			 // A payment is created only when AllPhotosDone returns true for this point
	    			 // and NewPay then succeeds; in either other case the listener opens nothing.
	    			 if (AdditionalFunctions.AllPhotosDone(dbSQL, Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id")), ReportDebts.this)) {
	    				if (DataAdapter.NewPay(events, Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id")))) {
	    					// the newly created payment document is the last row of Schet
	    					Cursor Cursor2 = dbSQL.rawQuery("select _id from Schet ;", null);
	    					Cursor2.moveToLast();
	    					Intent docpay = new Intent(parent.getContext(), DocDataPay.class);
	    					docpay.putExtra("Id_Doc", (Cursor2.getInt(Cursor2.getColumnIndexOrThrow("_id"))));
	    					docpay.putExtra("id_TT", Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id")));
	    					startActivity(docpay);
		    	    		Cursor2.close();
	    				}
	    			 } else {
	    				 break;
	    			 }
	    			break;
	    		default:
	    			break;
	    		}};
	    		FirstTimeSpinner = !FirstTimeSpinner; 
	    }
	    public void onNothingSelected(AdapterView<?> parent) {
	      // Do nothing.
	    }
	}
    /**
     * Keeps the tapped row, rebuilds the three-entry spinner, preselects index 2, attaches the
     * listener and opens the dropdown; entries 0 and 1 match the listener's two cases, and index 2
     * falls to its default branch.
     */
    public void onListItemClick(ListView parent, View v, int position, long id) {
    	Cursor1.moveToPosition(position);
    	CurPos = position;
    	Spinner spinner = (Spinner) findViewById(R.id.Spinner01);
    	ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
    	    android.R.layout.simple_spinner_dropdown_item,
    	    new String[]{"Борги по документах","Нова оплата","Відміна"});
    	spinner.setAdapter(spinnerArrayAdapter);
    	spinner.setSelection(2);
    	spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
    	spinner.performClick();
    }
    
    public void onClose(View view) {
		finish();
    }
    public void onChangeGroups(View view) {
		Intent TorgTochkiGroups = new Intent(ReportDebts.this, TorgTochkiGroups.class);
		// Request code 5 is the one onActivityResult checks to pick up the chosen group.
		startActivityForResult(TorgTochkiGroups, 5);
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// returning from the group selection: apply the chosen group
    	if(requestCode == 5 && resultCode == RESULT_OK)
    	{
			EditText GroupsEditText = (EditText) findViewById(R.id.GroupsEditText);
			// The result intent must carry a Group extra; its text becomes the filter the
			// following RefreshScreen applies.
			GroupsEditText.setText(data.getStringExtra("Group"));
			RefreshScreen();
      	}            	
    }
}
