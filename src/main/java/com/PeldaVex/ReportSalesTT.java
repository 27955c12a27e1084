/*
 * Shows per-item sales for one counterparty, whose id comes from the "ID_TT" intent extra, over a
 * date range held in two text fields. onCreate sets the range from two months ago to today, opens
 * the database and calls RefreshScreen. The From and To buttons load their field's date into the
 * shared dateAndTime and set DateNumber, so the single dateSetListener knows which field to write
 * back before it refreshes. RefreshScreen checks the range order, lists every day in it, runs a
 * grouped query, writes the totals line and binds the rows to the list.
 */
package com.PeldaVex;

import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ReportSalesTT extends ListActivity {
	
	private SQLiteDatabase dbSQL;
	/**
	 * Helper from DataAdapter.ConnectDataBase; dbSQL is opened from it once in onCreate and reused
	 * by every refresh.
	 */
	private EventsData events;
    private String ReportQuery = "";
	public String Id_TT;
	boolean FirstTimeSpinner;
	// Date variables
	private Calendar dateAndTime = Calendar.getInstance();
	/**
	 * 1 means the From field and 2 the To field; the listener reads it to choose which field to
	 * update.
	 */
	int DateNumber = 1; //---- Number of Date Field ---
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_tt_sales);
        
    	//---- Filling dates in Calendar
    	Calendar CalendarDate;
    	CalendarDate = Calendar.getInstance();
    	CalendarDate.add(Calendar.MONTH, -2);
        EditText DateFromEditText = (EditText) findViewById(R.id.DateFromEditText);
        // The yyyy-MM-dd layout matters, because every other method reads year, month and day back
        // by fixed substring positions 0-4, 5-7 and 8-10.
        DateFromEditText.setText (new SimpleDateFormat("yyyy-MM-dd").format(CalendarDate.getTime()));
        EditText DateToEditText = (EditText) findViewById(R.id.DateToEditText);
        DateToEditText.setText (new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
		
		//----General Settings 	
		events = DataAdapter.ConnectDataBase(this);
        dbSQL = events.getWritableDatabase();
        
		//---- Getting Info from Previous activity
		Bundle extras = getIntent().getExtras(); 
		// The extra must be present; its value is bound as the KontragentID parameter of each
		// report query.
		Id_TT = extras.getString("ID_TT");
		
		//--- Initializing first query
		RefreshScreen();
    }
    
    private void setInitialDateTime() {
    }
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        // monthOfYear is zero-based, like Calendar.MONTH, so it is stored without adjustment.
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            if(DateNumber == 1){
            	EditText DateFromEditText = (EditText) findViewById(R.id.DateFromEditText);
                DateFromEditText.setText (new SimpleDateFormat("yyyy-MM-dd").format(dateAndTime.getTime()));
            }
            if(DateNumber == 2){
            	EditText DateToEditText = (EditText) findViewById(R.id.DateToEditText);
                DateToEditText.setText (new SimpleDateFormat("yyyy-MM-dd").format(dateAndTime.getTime()));
            }
            // Each picked date rebuilds the report at once.
            RefreshScreen();
        }
    };
    
    public void setDate(View v) {
        // The dialog opens on dateAndTime, which the calling handler has just set to the field's
        // current date.
        new DatePickerDialog(ReportSalesTT.this, dateSetListener,
        dateAndTime.get(Calendar.YEAR),
        dateAndTime.get(Calendar.MONTH),
        dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
    }
    
    //--- REFRESH 
    public void RefreshScreen (){
    	
    	//--- Select Rang
    	ReportQuery = "select 0 as _id, " +
    			"Schet_Nomenklatura.NomenklaturaID, " +
    			"Schet_Nomenklatura.NomenklaturaName, " +
    			"SUM(Schet_Nomenklatura.Kolichestvo ) as SaledCount, " +
    			"SUM(Schet_Nomenklatura.KolichestvoUpr) as SaledCountUpr, " +
    			"SUM(Schet_Nomenklatura.Summa + Schet_Nomenklatura.SummaUpr) as SaledSumma, " +
    			"CenaWithDiscount as CenaWithDiscount from Schet_Nomenklatura " +
    			"LEFT JOIN Schet ON (Schet_Nomenklatura.SchetID = Schet._id) ";
    			
    	
    	//---Setting filter conditions by days
    	//Defining start date 
    	String DateFrom =  ((EditText) findViewById(R.id.DateFromEditText)).getText().toString();
    	Calendar StartDate = Calendar.getInstance();
    	// The month is decreased by one because Calendar months are zero-based; this calendar is
    	// then stepped a day at a time to list the range.
    	StartDate.set(Integer.parseInt(DateFrom.substring(0, 4)), Integer.parseInt(DateFrom.substring(5, 7))-1, Integer.parseInt(DateFrom.substring(8, 10)));
      	//Defining Final date 
    	String DateTo = ((EditText) findViewById(R.id.DateToEditText)).getText().toString();
    	// Year, then month, then day are compared; the first one that differs decides the order,
    	// and equal dates pass. A reversed range only shows a toast, and the list keeps whatever
    	// it showed before.
    	if(Integer.parseInt(DateFrom.substring(0, 4)) > Integer.parseInt(DateTo.substring(0, 4))){
  		  Toast.makeText(this, "Період вказано не коректно!!!", Toast.LENGTH_LONG).show();
    	}else if((Integer.parseInt(DateFrom.substring(0, 4)) == Integer.parseInt(DateTo.substring(0, 4))) && (Integer.parseInt(DateFrom.substring(5, 7)) > Integer.parseInt(DateTo.substring(5, 7)))){
  		  Toast.makeText(this, "Період вказано не коректно!!!", Toast.LENGTH_LONG).show();
    	}else if((Integer.parseInt(DateFrom.substring(0, 4)) == Integer.parseInt(DateTo.substring(0, 4))) && (Integer.parseInt(DateFrom.substring(5, 7)) == Integer.parseInt(DateTo.substring(5, 7))) && (Integer.parseInt(DateFrom.substring(8, 10)) > Integer.parseInt(DateTo.substring(8, 10)))){
  		  Toast.makeText(this, "Період вказано не коректно!!!", Toast.LENGTH_LONG).show();	
    	}else{
    		//Defining filter string for SQL select with all days
    		String strDAte = DateFrom;
        	// One equality test per day, joined by "or". For example, a range from day 1 to day 3
        	// of a month gives three tests.
        	String Dates = "((Schet.DocDateFilter = '"+strDAte+"') ";
        	// Stops when the formatted day string equals the To text exactly.
        	while(!strDAte.equals(DateTo)){
        		StartDate.add(Calendar.DAY_OF_YEAR, 1);
        		strDAte = new SimpleDateFormat("yyyy-MM-dd").format(StartDate.getTime());
        		Dates = Dates + "or (Schet.DocDateFilter = '"+strDAte+"') ";
        	}
        	// Closes the group opened above, so the "or" tests stay together under the preceding
        	// "and".
        	Dates = Dates+") ";
        	
        	// Rows are grouped by name and price, so an item sold at two prices gives two rows.
        	// The constant _id column is there because SimpleCursorAdapter needs one.
        	Cursor Cursor1 = dbSQL.rawQuery(ReportQuery +"where ((Schet.KontragentID=?) AND (Schet.DocType = '"+"9"+"')) and " + Dates + "GROUP BY " +" NomenklaturaName, CenaWithDiscount ORDER BY NomenklaturaName;", new String[] { String.valueOf(Id_TT) });
        	startManagingCursor(Cursor1);
        	
        	//--- Calculating total summa and count ---
        	float SummaAll = 0;
        	int ItemsAll = 0;
        	// Rows whose sum or count fails to parse are left out of the totals.
        	while (Cursor1.moveToNext()) {
 			   try{
 				SummaAll = SummaAll + Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("SaledSumma")));
 				// Each row's count is rounded before it is added, so 2.6 counts as 3.
 				ItemsAll = ItemsAll + Math.round(Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("SaledCount"))));
 				} catch (Exception e) {
 					}
 			   }
 			
 			EditText NameTotal = (EditText) findViewById(R.id.TotalLine);
 			NameTotal.setText("Загальна сума = "+ new DecimalFormat("0.00").format(SummaAll)+". Кількість = "+String.valueOf(ItemsAll));
 			
        	// The totals loop left the cursor past the last row, so it is moved back before
        	// binding.
        	Cursor1.moveToFirst();
        	try{
        	// Name, price, SaledCountUpr and SaledCount fill text2 to text5; SaledSumma appears
        	// only in the totals line.
        	ListAdapter adapter = new SimpleCursorAdapter(this, R.layout.report_tt_sales_row, Cursor1, 
    				new String[] { "NomenklaturaName", "CenaWithDiscount", "SaledCountUpr", "SaledCount"}, 
    				new int[] { R.id.text2, R.id.text3, R.id.text4, R.id.text5});
    				setListAdapter(adapter);
        	}catch (Exception e) {}
        	
    	}
        	
    }
    
    //--- Choosing start date
    public void onFromChangePlus(View v){
    	EditText DateFromEditText = (EditText) findViewById(R.id.DateFromEditText);
    	DateNumber = 1;
    	// Reads the field by the same fixed positions, so the text must stay in yyyy-MM-dd form.
    	dateAndTime.set(Integer.parseInt (DateFromEditText.getText().toString().substring(0, 4)), Integer.parseInt (DateFromEditText.getText().toString().substring(5, 7))-1, Integer.parseInt (DateFromEditText.getText().toString().substring(8, 10)));
    	setDate(v);
    }
    
    public void onToChangePlus(View v){
    	EditText DateToEditText = (EditText) findViewById(R.id.DateToEditText);
    	DateNumber=2;
    	// Same as the From handler, but DateNumber 2 sends the picked date to the To field.
    	dateAndTime.set(Integer.parseInt (DateToEditText.getText().toString().substring(0, 4)), Integer.parseInt (DateToEditText.getText().toString().substring(5, 7))-1, Integer.parseInt (DateToEditText.getText().toString().substring(8, 10)));
    	setDate(v);
    }
    
    public void onClose(View v){
    	finish();
    }
    
}
