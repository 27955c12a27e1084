/*
 * Builds sales and stock reports from a local SQLite database and shows them as an Android list
 * with a total line above the rows. A spinner picks one of three report kinds. Its listener stores
 * the SQL head (the SELECT, FROM and JOIN part) in ReportQuery and the kind in reportType, then
 * calls the matching refresh method. That method appends the WHERE and GROUP BY tail, runs the
 * query, sums SaledSumma and SaledCount into TotalLine and binds the cursor to the list. Two
 * yyyy-MM-dd fields bound the period; the date picker writes to the field chosen by DateNumber and
 * then reruns the refresh for the current reportType.
 */
package com.PeldaVex;

import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ReportSales extends ListActivity {
	  /**
	   * Opened in onCreate; every spinner choice and date change queries through it, so both need
	   * onCreate to have run.
	   */
	  private SQLiteDatabase dbSQL;	
	  /**
	   * Holds only the SELECT, FROM and JOIN head of the current report; the refresh methods
	   * append the rest, and they return at once while it is still empty, before any report is
	   * picked.
	   */
	  private String ReportQuery = "";	
	  /**
	   * Shared by the date buttons and the picker: onFromChangePlus and onToChangePlus load a
	   * field's date into it, setDate seeds the dialog from it, and onDateSet writes the chosen
	   * day back into it.
	   */
	  private Calendar dateAndTime = Calendar.getInstance();
	  /**
	   * Set true by onChangeFormType before the spinner is refilled; the listener flips it on
	   * every selection, so the selection that follows the refill is ignored.
	   */
	  boolean FirstTimeSpinner;    
	  /**
	   * 1 sends the picked date to the From field, 2 to the To field; the two date buttons set it
	   * before opening the picker.
	   */
	  int DateNumber = 1;  
	  /**
	   * 1 is the item report, 2 the stock report and 3 the brand report; spinner position 1 maps
	   * to 3 and position 2 maps to 2, so the value does not follow the position.
	   */
	  int reportType = 1;
	
	  public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {	    	
	    	/**
	    	 * Positions follow the entry order built in onChangeFormType: items, brands, stocks,
	    	 * then the Cancel entry.
	    	 */
	    	@Override
	    	 public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {	    		    		    	
	    		if (!FirstTimeSpinner) {    			
	    			EditText textForm = (EditText)findViewById(R.id.FormType);
	    			
		    		switch (pos) {
		    		case 0:
		    			reportType = 1;
		    	    	textForm.setText(getString(R.string.SalesByItems));
		    			// Joins each sale line to its document so that RefreshScreen can filter on
		    			// Schet.DocType and Schet.DocDateFilter; the quantity and sum columns add
		    			// the Upr amounts to the plain ones.
		    			ReportQuery = "select 0 as _id, Schet_Nomenklatura.NomenklaturaID, Schet_Nomenklatura.NomenklaturaName, "
                                    + "SUM(Schet_Nomenklatura.Kolichestvo + Schet_Nomenklatura.KolichestvoUpr) as SaledCount,  "
                                    + "SUM(Schet_Nomenklatura.Summa + Schet_Nomenklatura.SummaUpr) as SaledSumma from Schet_Nomenklatura " 
								    + "LEFT JOIN Schet ON (Schet_Nomenklatura.SchetID = Schet._id) ";
   		    			RefreshScreen();
		    			break;
		    		case 1:
		    			reportType = 3;
		    	    	textForm.setText(getString(R.string.SalesByBrands));
		    			// Also joins Nomenklatura to reach the brand, which is aliased as
		    			// NomenklaturaName so the shared row layout and totals code can read it;
		    			// ActiveTTs counts the distinct KontragentID values per brand.
		    			ReportQuery = "select 0 as _id,  Nomenklatura.Brand AS NomenklaturaName, "                                        
								    + "SUM(Schet_Nomenklatura.Kolichestvo + Schet_Nomenklatura.KolichestvoUpr) as SaledCount,   "
								    + "SUM(Schet_Nomenklatura.Summa + Schet_Nomenklatura.SummaUpr) as SaledSumma, count(distinct Schet.KontragentID) as ActiveTTs from Schet_Nomenklatura " 
								    + "LEFT JOIN Schet ON (Schet_Nomenklatura.SchetID = Schet._id) "
								    + "LEFT JOIN Nomenklatura ON (Schet_Nomenklatura.NomenklaturaID = Nomenklatura._id) ";
   		    			RefreshScreen3();
    		    		break;
		    		case 2:
		    			reportType = 2;
		    	    	textForm.setText(getString(R.string.StocksConsideringSales));
		    	    	
                        // Takes the _id of the first Project_PriceType row as the price type, so
                        // this report needs at least one row in that table.
                        Cursor Cursor3 = dbSQL.rawQuery("select * from Project_PriceType ;", null);
                        Cursor3.moveToFirst();
                        String PriceID = Cursor3.getString(Cursor3.getColumnIndexOrThrow("_id"));
                        Cursor3.close();
                        Cursor CursorW = dbSQL.rawQuery("select * from Warehouses ;", null);
                        // Stays "0" when Warehouses is empty, and the Stocks join then matches
                        // only rows whose WarehouseID is '0'.
                        String WarehouseID="0";
                        if (CursorW.getCount()> 0){
                          CursorW.moveToFirst();
                          WarehouseID = CursorW.getString(CursorW.getColumnIndexOrThrow("_id"));
                        }
                        CursorW.close();
		    	    	
                        // Sales net of returns (DocType 4) per item, not yet processed by the operator
                        String QuerySales=" select 0 as _id, Schet_Nomenklatura.NomenklaturaID as NomenklaturaID, "
                                        + "SUM( CASE WHEN Schet.DocType = 1 THEN Schet_Nomenklatura.Kolichestvo + Schet_Nomenklatura.KolichestvoUpr ELSE "
                                        + "CASE WHEN Schet.DocType = 4 THEN -Schet_Nomenklatura.Kolichestvo - Schet_Nomenklatura.KolichestvoUpr ELSE 0 END "
                                        + " END  ) as SaledCount " 
                                        + "from Schet_Nomenklatura LEFT JOIN Schet ON (Schet_Nomenklatura.SchetID = Schet._id) where (Schet.DocState <> 2) and (Schet.DocState <> 1) and Schet.OperatorProcessing = 0 GROUP BY  NomenklaturaID ";
		    	    	// Remaining stock per item is the warehouse Stocks.Stock, or
		    	    	// Nomenklatura.Ostatok when there is no Stocks row, minus the net
		    	    	// unprocessed sales, taken as 0 when absent. Example: stock 10, sold 3,
		    	    	// returned 1 gives 10 - 2 = 8, and at PriceValue 5 SaledSumma is 40. Only
		    	    	// rows with a remainder above 0 and a nonzero price are kept; a null price
		    	    	// also drops the row.
		    	    	ReportQuery = " select 0 as _id, Nomenklatura._id as NomenklaturaID, Nomenklatura.Name as NomenklaturaName, "                   		    	    	     
                                    + "CASE WHEN Stocks.Stock IS null THEN "
                                    + "        Nomenklatura.Ostatok - CASE WHEN Sales.SaledCount IS null THEN  0  ELSE Sales.SaledCount END"
                                    + " ELSE Stocks.Stock - CASE WHEN Sales.SaledCount IS null THEN  0  ELSE Sales.SaledCount END END as SaledCount, "

                                    + "CASE WHEN Stocks.Stock IS null THEN"
                                    + "        Nomenklatura.Ostatok - CASE WHEN Sales.SaledCount IS null THEN  0  ELSE Sales.SaledCount END"
                                    + " ELSE Stocks.Stock - CASE WHEN Sales.SaledCount IS null THEN  0  ELSE Sales.SaledCount END END * Prices.PriceValue  as SaledSumma "

                                    + "from Nomenklatura "
                                    + "LEFT JOIN Prices ON ((Nomenklatura._id = Prices.NomenklaturaID) AND (Prices.PriceTypeID = '" + PriceID + "')) "
                                    + "LEFT JOIN Stocks ON ((Nomenklatura._id = Stocks.NomenklaturaID) AND (Stocks.WarehouseID = '" + WarehouseID + "')) "
                                    + "LEFT JOIN ( " + QuerySales + " ) as Sales  ON (Nomenklatura._id = Sales.NomenklaturaID) "                                       
                                    + "where (CASE WHEN Stocks.Stock IS null THEN "
                                    + "        Nomenklatura.Ostatok - CASE WHEN Sales.SaledCount IS null THEN  0  ELSE Sales.SaledCount END "
                                    + "    ELSE Stocks.Stock - CASE WHEN Sales.SaledCount IS null THEN  0  ELSE Sales.SaledCount END "
                                    + "        END  > 0) and (Prices.PriceValue <> 0) ";
		    	    	// RefreshScreen2 adds no date or DocType filter, so the period fields do
		    	    	// not affect this report.
		    	    	RefreshScreen2();
		    			break;
		    		// The Cancel entry leaves ReportQuery, reportType and the list as they were.
		    		case 3:
		    			break;
		    		}
	    		   	
	    		}
	    		// The first selection after the spinner is (re)filled is the programmatic one and is skipped
	    		FirstTimeSpinner = FirstTimeSpinner?false:true;			
	    	}
	    	/**
	    	 * Required by the interface; nothing happens when the selection is cleared.
	    	 */
	    	@Override
	    	public void onNothingSelected(AdapterView<?> parent) {
	    	}
	     }
	   
	    /**
	     * Receives the date picked in the dialog opened by setDate.
	     */
	    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
	    	
	    	@Override
	    	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	    	// Calendar months start at 0, and the dialog returns the month in that same form, so
	    	// it is stored as given.
	    	dateAndTime.set(Calendar.YEAR, year);
	    	dateAndTime.set(Calendar.MONTH, monthOfYear);
	    	dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		    // DateNumber decides which field takes the yyyy-MM-dd text, the format the refresh
		    // methods later read by fixed character positions.
		    if (DateNumber == 1){
		    	EditText text = (EditText)findViewById(R.id.DateFromEditText);
		    	text.setText(new SimpleDateFormat("yyyy-MM-dd").format(dateAndTime.getTime()));
		    }
	        if (DateNumber == 2){
	        	EditText text = (EditText)findViewById(R.id.DateToEditText);
	        	text.setText(new SimpleDateFormat("yyyy-MM-dd").format(dateAndTime.getTime()));
	        }
	        // Reruns the report last chosen. Before any choice reportType is 1, but RefreshScreen
	        // returns at once because ReportQuery is still empty.
	        switch (reportType) {
	        case 1:
	        		RefreshScreen();
	        		break;
	        case 2:
	        		RefreshScreen2();
	        		break;
	        case 3:
	        		RefreshScreen3();
	        		break;
	        default:
	        		
	        }
	    	}
    
	    };
	    
	   
	    
	    private void setInitialDateTime() {
	    	
	    	}	
	    
	    /**
	     * Opens the picker on the day held in dateAndTime; the result arrives in dateListener.
	     */
	    public void setDate(View v) {
	    	new DatePickerDialog(this, dateListener,
	    	dateAndTime.get(Calendar.YEAR),
	    	dateAndTime.get(Calendar.MONTH),
	    	dateAndTime.get(Calendar.DAY_OF_MONTH))
	    	.show();
	    	}   
    
  	  @Override
      public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);      
          
          setContentView(R.layout.report_sales);
          // Both fields start at today's date in yyyy-MM-dd form, which every parser in this class
          // expects: year in characters 0-3, month in 5-6, day in 8-9.
          EditText textFrom = (EditText)findViewById(R.id.DateFromEditText);
          textFrom.setText(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
          EditText textTo = (EditText)findViewById(R.id.DateToEditText);
          textTo.setText(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
                 
          // The helper comes from DataAdapter; dbSQL must be set here before any spinner choice or
          // date change runs a query.
          EventsData events = DataAdapter.ConnectDataBase(this);
          dbSQL = events.getWritableDatabase();
     }
  	  
  	public void onChangeFormType(View view) {
  	                // Set before the adapter and selection change; the listener below skips one
  	                // selection while this is true and then clears it.
  	                FirstTimeSpinner = true;			
  	                Spinner spinner = (Spinner) findViewById(R.id.Spinner01);
  	                ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
  	                                this, android.R.layout.simple_spinner_dropdown_item, new String[]{
  	                                                getString(R.string.SalesByItems), 
  	                                                getString(R.string.SalesByBrands),
  	                                                getString(R.string.StocksConsideringSales),
                                                    getString(R.string.Cancel)
  	                                });
  	                spinner.setAdapter(adapter);	                
  	                // Preselects the Cancel entry, position 3, so the dropdown opens with no
  	                // report chosen.
  	                spinner.setSelection(3);
  	                spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
  	                // Opens the dropdown at once, without the user tapping the spinner.
  	                spinner.performClick();
  	}
  	
  	
    /**
     * Runs the item report for the From-To period. It rejects a period whose From date is later
     * than its To date.
     */
    public void RefreshScreen(){
    	if (ReportQuery.equals("")) return; 
        String Query1 = "";
        // When the StocksWithoutSales constant is set, only documents with OperatorProcessing = 0
        // are counted; Query1 starts with " and " so it can follow the date terms directly.
        if (DataAdapter.GetConstant(this,"StocksWithoutSales")) {
        	Query1 = " and Schet.OperatorProcessing = 0 ";
        }
        EditText textFrom = (EditText)findViewById(R.id.DateFromEditText);
        String DateStr = textFrom.getText().toString();
        Calendar DateFrom=Calendar.getInstance();
        // Subtracting one converts the text month to the 0-based Calendar month; this Calendar is
        // stepped day by day below.
        DateFrom.set(Integer.parseInt(DateStr.substring(0,4)), Integer.parseInt(DateStr.substring(5,7))-1, Integer.parseInt(DateStr.substring(8,10)));
        EditText textTo = (EditText)findViewById(R.id.DateToEditText);
        String DageStrTo=textTo.getText().toString();
        
        // Compares the year, then the month, then the day. A From date later than To shows a long
        // toast and runs no query, leaving the list as it was.
        if (Integer.parseInt(DateStr.substring(0,4))>Integer.parseInt(DageStrTo.substring(0,4))){
        	Toast.makeText(this, "Период указан не коректно!!!", Toast.LENGTH_LONG).show();
        } else if (Integer.parseInt(DateStr.substring(0,4))==Integer.parseInt(DageStrTo.substring(0,4))
        		&& Integer.parseInt(DateStr.substring(5,7))>Integer.parseInt(DageStrTo.substring(5,7))){
              Toast.makeText(this, "Период указан не коректно!!!", Toast.LENGTH_LONG).show();
        } else if (Integer.parseInt(DateStr.substring(0,4))==Integer.parseInt(DageStrTo.substring(0,4))
        		&& Integer.parseInt(DateStr.substring(5,7))==Integer.parseInt(DageStrTo.substring(5,7))
        		&& Integer.parseInt(DateStr.substring(8,10))>Integer.parseInt(DageStrTo.substring(8,10))){
                 Toast.makeText(this, "Период указан не коректно!!!", Toast.LENGTH_LONG).show();
        } else { 
        	         // One condition per day of the period
        	         String Dates="((Schet.DocDateFilter = '"+DateStr+"') ";
        	         // From is not after To on this branch, so stepping one day at a time reaches
        	         // To exactly; a three-day period gives three OR'ed equality terms.
        	         while (!DateStr.equals(DageStrTo)){
        	        	 DateFrom.add(Calendar.DAY_OF_YEAR, 1);
        	        	 DateStr = new SimpleDateFormat("yyyy-MM-dd").format(DateFrom.getTime());
        	        	 Dates =  Dates +"or (Schet.DocDateFilter = '"+DateStr+"') ";
        	         }
        	         Dates =  Dates +") ";        	        
                     // Counts only DocType 1 documents in the period and groups the rows per item
                     // name.
                     Cursor Cursor1 = dbSQL.rawQuery(ReportQuery + "where (Schet.DocType = 1) and " + Dates +Query1+ "GROUP BY  NomenklaturaName ORDER BY NomenklaturaName;", null);
                     // Lets the activity handle the cursor along with its own lifecycle.
                     startManagingCursor(Cursor1);
                     float SummaAll=0;
                     int ItemsAll=0;
                     while(Cursor1.moveToNext()){
                      	try {
                      	   // A row with a null or non-numeric value is skipped from that field on.
                      	   SummaAll=SummaAll+Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("SaledSumma")));
                           // Each row's count is rounded before it is added, so two rows of 2.4
                           // total 4, not 5.
                           ItemsAll=ItemsAll+Math.round(Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("SaledCount"))));
                      	} catch (Exception IgnorType) {  }              	                 
                     }
                     EditText textSumma = (EditText)findViewById(R.id.TotalLine);
                     // The sum is shown with two decimals; the count is the rounded integer total.
                     textSumma.setText("Общая сумма = "+ new DecimalFormat("0.00").format(SummaAll) +". Количество = "+String.valueOf(ItemsAll));
                     // Rewinds the cursor that the totals loop left past its last row before the
                     // adapter takes it.
                     Cursor1.moveToFirst();
                     try {
                            // SimpleCursorAdapter needs an _id column, which the "0 as _id" in
                            // every query head supplies; the three columns fill text2, text3 and
                            // text4 of each row.
                            ListAdapter adapter = new SimpleCursorAdapter(this,
                                    R.layout.report_sales_row, Cursor1, new String[] { 
                            			"NomenklaturaName", 
                                        "SaledCount",
                                        "SaledSumma"                                        
                                        }, 
                                             new int[] { R.id.text2, R.id.text3, R.id.text4 });    
                                            setListAdapter(adapter);
            				} catch (Exception IgnorType) {  }
        }
    }
    

    
    /**
     * Runs the stock report. It has no period or DocType filter, so it uses only ReportQuery.
     */
    public void RefreshScreen2(){
    	if (ReportQuery.equals("")) return; 

                     // The head already yields one row per item, so grouping by name here mainly
                     // orders the list.
                     Cursor Cursor1 = dbSQL.rawQuery(ReportQuery + "GROUP BY  NomenklaturaName ORDER BY NomenklaturaName;", null);
                     startManagingCursor(Cursor1);
                     float SummaAll=0;
                     int ItemsAll=0;
                     while(Cursor1.moveToNext()){
                      	try {
                      	   SummaAll=SummaAll+Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("SaledSumma")));
                           ItemsAll=ItemsAll+Math.round(Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("SaledCount"))));
                      	} catch (Exception IgnorType) {  }              	                 
                     }
                     EditText textSumma = (EditText)findViewById(R.id.TotalLine);
                     textSumma.setText("Общая сумма = "+ new DecimalFormat("0.00").format(SummaAll) +". Количество = "+String.valueOf(ItemsAll));
                     Cursor1.moveToFirst();
                     try {
                            ListAdapter adapter = new SimpleCursorAdapter(this,
                                    R.layout.report_sales_row, Cursor1, new String[] { 
                            			"NomenklaturaName", 
                                        "SaledCount",
                                        "SaledSumma"                                        
                                        }, 
                                             new int[] { R.id.text2, R.id.text3, R.id.text4 });    
                                            setListAdapter(adapter);
            				} catch (Exception IgnorType) {  }
    }
    

    
    /**
     * Runs the brand report for the period. Unlike RefreshScreen it shows no toast when From is
     * after To.
     */
    public void RefreshScreen3(){
    	if (ReportQuery.equals("")) return; 
        String Query1 = "";
        if (DataAdapter.GetConstant(this,"StocksWithoutSales")) {
        	Query1 = " and Schet.OperatorProcessing = 0 ";
        }
        EditText textFrom = (EditText)findViewById(R.id.DateFromEditText);
        String DateStr = textFrom.getText().toString();
        Calendar DateFrom=Calendar.getInstance();
        DateFrom.set(Integer.parseInt(DateStr.substring(0,4)), Integer.parseInt(DateStr.substring(5,7))-1, Integer.parseInt(DateStr.substring(8,10)));
        EditText textTo = (EditText)findViewById(R.id.DateToEditText);
        String DageStrTo=textTo.getText().toString();
   	        String Dates="((Schet.DocDateFilter = '"+DateStr+"') ";
 	       	// Steps up to the To text; yyyy-MM-dd text orders like the dates, so a From after To
 	       	// gives the From day alone.
 	       	while (DateStr.compareTo(DageStrTo) < 0){
 	       		DateFrom.add(Calendar.DAY_OF_YEAR, 1);
 	       		DateStr = new SimpleDateFormat("yyyy-MM-dd").format(DateFrom.getTime());
 	       		Dates =  Dates +"or (Schet.DocDateFilter = '"+DateStr+"') ";
 	        }
 	        Dates =  Dates +") ";        	        
            // Groups by Nomenklatura.Brand; ORDER BY NomenklaturaName sorts by the brand alias.
            Cursor Cursor1 = dbSQL.rawQuery(ReportQuery + "where (Schet.DocType = 1) and " + Dates +Query1+ "GROUP BY Nomenklatura.Brand ORDER BY NomenklaturaName;", null);
            startManagingCursor(Cursor1);
            float SummaAll=0;
            int ItemsAll=0;
            while(Cursor1.moveToNext()){
                try {
              	   SummaAll=SummaAll+Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("SaledSumma")));
                   ItemsAll=ItemsAll+Math.round(Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("SaledCount"))));
                } catch (Exception IgnorType) {  }              	                 
            }
            EditText textSumma = (EditText)findViewById(R.id.TotalLine);
            textSumma.setText("Общая сумма = "+ new DecimalFormat("0.00").format(SummaAll) +". Количество = "+String.valueOf(ItemsAll));
            Cursor1.moveToFirst();
            try {
                   // Adds the ActiveTTs column into text5, which the other two reports leave
                   // unbound.
                   ListAdapter adapter = new SimpleCursorAdapter(this,
                           R.layout.report_sales_row, Cursor1, new String[] { 
                   			"NomenklaturaName", 
                   			"SaledCount", 
                   			"SaledSumma",
                   			"ActiveTTs" 
                            }, 
                                new int[] { R.id.text2, R.id.text3, R.id.text4, R.id.text5 });    
                               setListAdapter(adapter);
                    } catch (Exception IgnorType) {  }
   }
   /**
    * Loads the From field into dateAndTime so the picker opens on that day, and sets DateNumber to
    * 1 so the result goes back to From.
    */
   public void onFromChangePlus(View view) {
  	 EditText text = (EditText)findViewById(R.id.DateFromEditText);
  	 
  	 DateNumber = 1;
  	 dateAndTime.set(Integer.parseInt(text.getText().toString().substring(0,4)), Integer.parseInt(text.getText().toString().substring(5,7))-1, Integer.parseInt(text.getText().toString().substring(8,10)));
  	 setDate(view);
   }
   /**
    * Same as onFromChangePlus but for the To field, with DateNumber set to 2.
    */
   public void onToChangePlus(View view) {
  	 EditText text = (EditText)findViewById(R.id.DateToEditText);
  	 
  	 DateNumber = 2;
  	 dateAndTime.set(Integer.parseInt(text.getText().toString().substring(0,4)), Integer.parseInt(text.getText().toString().substring(5,7))-1, Integer.parseInt(text.getText().toString().substring(8,10)));
  	 setDate(view);
   }	 
   
   /**
    * Closes this screen.
    */
   public void onClose(View view) {
   	finish();
   }
	    
   
}
