/*
 * Shows the planned deliveries for one day from a local SQLite database as a list, with a date
 * field that can be stepped a day at a time and an optional document-number filter. RefreshScreen
 * rebuilds the list query and reads the device ID from the Const table. A list tap opens a spinner
 * whose choice starts a new delivery or opens the outlet's documents. A new delivery may be
 * refused when GPS is off or the NMEA listener has not reported a fix, and may need a password
 * that comes back through onActivityResult. The fields carry the tapped row, the device ID and the
 * GPS fix flag between these callbacks.
 */
package com.PeldaVex;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PlanDelivery extends ListActivity {

	/**
	 * Set again on each RefreshScreen; the spinner listener and onActivityResult use it to open
	 * the database.
	 */
	private EventsData events;
	/**
	 * List cursor behind the adapter; CurPos indexes into it when a spinner choice or password
	 * result needs the tapped row's values.
	 */
	Cursor Cursor1; 
	/**
	 * isGPS holds the latest GGA fix state from parseNMEA. FirstTimeSpinner lets the spinner
	 * listener skip the selection callback caused by setSelection in onListItemClick.
	 */
	boolean isGPS,FirstTimeSpinner;
	/**
	 * CurPos is the tapped list position; ID_Pocket is the device ID passed to the password check,
	 * 1 when Const has no UserID row.
	 */
	Integer CurPos,ID_Pocket;
	private OnNmeaMessageListener nmeaMessageListener;
	private GpsStatus.NmeaListener nmeaListener;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_delivery);
      	EditText et = (EditText) findViewById(R.id.DateEditText);
    	// The yyyy-MM-dd text is compared to DataPlan in the query and is cut at fixed offsets by
    	// the day-step buttons.
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    	Calendar cal = Calendar.getInstance();
    	et.setText(formatter.format(cal.getTime()));
    	this.RefreshScreen();
    }
	/**
	 * Reruns the list query for the date and search text currently shown, so every date or filter
	 * change ends here.
	 */
	public void RefreshScreen() {
		
		EditText et = (EditText) findViewById(R.id.DateEditText);     	
    	String CurDate = et.getText().toString();
    	
    	String QueryText = "";
    	String[] QueryArgs = new String[] {CurDate};
    	EditText SearchТТ = (EditText) findViewById(R.id.SearchТТEditText);
    	
    	// A non-empty search adds a LIKE on DocNumber with wildcards at both ends, so typing 12
    	// matches DocNumber A-123 and the query then takes two arguments.
    	if (! SearchТТ.getText().toString().equals("")) {
    		QueryText =" AND (PlanDelivery.DocNumber Like ?) ";
    		QueryArgs = new String[] {CurDate, "%"+SearchТТ.getText()+"%"};
    	}
		this.events    = DataAdapter.ConnectDataBase(this);
		SQLiteDatabase dbSQL = this.events.getReadableDatabase();
       	try {
    		// The LEFT JOIN finds a Schet row for the same outlet and order number; the outlet
    		// name then goes to ComentarGreen when one exists, else to ComentarWhite, so each row
    		// fills one of the two views. GROUP BY folds the rows a multi-match join would repeat.
    		this.Cursor1 = dbSQL.rawQuery("select PlanDelivery._id as _id, PlanDelivery.Comentar AS Comentar, PlanDelivery.TorgTochkaID AS TorgTochka,PlanDelivery.ListNumber, PlanDelivery.DocNumber, PlanDelivery.DocData, PlanDelivery.DataPlan, CASE WHEN ((Schet._id > 0) )  THEN '' "+
	         		" ELSE PlanDelivery.TorgTochkaName END AS ComentarWhite, CASE WHEN ((Schet._id > 0))  THEN PlanDelivery.TorgTochkaName "+ 
	         		" ELSE '' END AS ComentarGreen from PlanDelivery LEFT JOIN Schet ON ((PlanDelivery.TorgTochkaID = Schet.KontragentID) AND (PlanDelivery.DocNumber = Schet.OrderNum) ) where (PlanDelivery.DataPlan = ?) "+QueryText+
	         		"GROUP BY PlanDelivery._id, PlanDelivery.Comentar, PlanDelivery.TorgTochkaID, ComentarGreen, ComentarWhite,PlanDelivery.ListNumber, PlanDelivery.DocNumber, PlanDelivery.DocData Order BY PlanDelivery.ListNumber, PlanDelivery.TorgTochkaName;",QueryArgs);
	         

	    	} 
	   	   	catch (Exception e) {
	    		Toast.makeText(this, "Помилка!!!", Toast.LENGTH_SHORT).show();
	        }   

           	
    	startManagingCursor(Cursor1);
   	

    	
    	// The five column names pair in order with the five view IDs of the row layout.
    	ListAdapter adapter = new SimpleCursorAdapter(this, R.layout.plan_delivery_row, Cursor1, new String[] {"ComentarWhite","ComentarGreen","ListNumber","DocData","DocNumber"}, new int[] {R.id.text1a,R.id.text1b,R.id.textA1,R.id.textA2,R.id.textA3}); 
    	setListAdapter(adapter);
		// This local cursor reads the Const table only; the field Cursor1 still backs the list.
		Cursor  Cursor1 = dbSQL.rawQuery("select * from Const where _id='UserID';",null);
        if (Cursor1.getCount()==0)
        	ID_Pocket=1;
        else{
    		Cursor1.moveToFirst();
            ID_Pocket=Integer.parseInt(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
        }
		 
		  // When the GPS provider is on, the NMEA listener is attached so isGPS starts following
		  // the fix before a delivery is chosen.
		  LocationManager locManager =(LocationManager)getSystemService(Context.LOCATION_SERVICE);      		            
  		boolean gps_enabled = false;
  		try{
  		gps_enabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
  		}catch(Exception e){};

  		if (gps_enabled)
  		{
  	  	addNmeaListener(locManager);
  		}
    }
    
    protected void onResume() {
    	super.onResume();
    }
    public void onTextView_NewTT(View v) {
        
       	Intent i = new Intent(this, TorgoviTochki.class);
        startActivity(i);
    	}
	public void onTextView_AllDocs(View v) {
	    
       	Intent i2 = new Intent(this, AllDocuments.class);
    	i2.putExtra("AllDocs", true);
        startActivity(i2);
	}	 
	
    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
       	
   
    	// setSelection below fires onItemSelected once with FirstTimeSpinner true; that call is
    	// skipped and flips the flag to false, so only the user's later pick is acted on.
    	FirstTimeSpinner = true;     
    	CurPos=position;        

 	    Spinner spinner = (Spinner) findViewById(R.id.Spinner01);

 	    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,new String[]
 	              {
 	    			"Нова доставка",
 	    			"Документи торгової точки",
 	    			"Відміна"
 	              });

 	    spinner.setAdapter(spinnerArrayAdapter);

 	    // Preselecting the last item keeps the cancel entry shown when the dropdown opens.
 	    spinner.setSelection(2);
 	    spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
        spinner.performClick();
    }

 	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
 		 /**
 		  * Ends by flipping FirstTimeSpinner, so after handling a real pick the flag is true again
 		  * until the next list tap resets it.
 		  */
 		 public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
 			if (!FirstTimeSpinner)
 			 {  
 				SQLiteDatabase dbSQL = events.getReadableDatabase();  
 			
 			 Intent i ;
 			 switch (pos) {
 				 case 0: 

 	 				Cursor1.moveToPosition(CurPos);
 					
 					

 					Cursor  Cursor2;
 					// Only a Const row UnWorkWithoutGPS with value "true" demands GPS; a missing
 					// row or other value sets isGPS true, so the fix check below passes.
 					Cursor2 = dbSQL.rawQuery("select * from Const where _id='UnWorkWithoutGPS';",null);
 					if (Cursor2.getCount()!=0)
 					{
 				 		Cursor2.moveToFirst(); 				 		
 				 		if(Cursor2.getString(Cursor2.getColumnIndexOrThrow("Value")).equals("true"))
 					{  
 							LocationManager locManager =(LocationManager)parent.getContext().getSystemService(Context.LOCATION_SERVICE);      		            
 					  		boolean gps_enabled = false;
 					  		try{
 					  		gps_enabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
 					  		}catch(Exception e){};         		
 					  		if (!gps_enabled) 			
 					  		{
 				    			Toast.makeText(parent.getContext(),"Заборонено створювати замовлення при виключеному GPS!", Toast.LENGTH_SHORT).show();
 				    			break;
 					  		}
 					  		else{
 					  	    	addNmeaListener(locManager);
 					  			
 					  		}
 					  	      
 					}else{
 							isGPS=true;
 						}
 					}else{
 							isGPS=true;
 						}
 					// With GPS required, this refuses the delivery when the last GGA sentence did
 					// not report a fix quality of 1.
 					if (!isGPS){
     				    Toast.makeText(PlanDelivery.this, "Заборонено створювати доставки при відсутності сигналу GPS!", Toast.LENGTH_SHORT).show();

 						break;
 					}
 		    		// Passes the tapped row's outlet, document number, document date, list number
 		    		// and plan date; the result chooses between a password prompt (0) and opening
 		    		// the new document (1).
 		    		int NewOrderResult = DataAdapter.NewDelivery(PlanDelivery.this.events,Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka")),Cursor1.getString(Cursor1.getColumnIndexOrThrow("DocNumber")),Cursor1.getString(Cursor1.getColumnIndexOrThrow("DocData")),Cursor1.getString(Cursor1.getColumnIndexOrThrow("ListNumber")),Cursor1.getString(Cursor1.getColumnIndexOrThrow("DataPlan")));
 		            
 		    		switch (NewOrderResult) {
 					case 0: 
 				    		Intent i1 = new Intent(parent.getContext(), com.PeldaVex.Keys.class);
 				    		i1.putExtra("old_value",""); 	
 				    		i1.putExtra("Descr","Пароль замовлення!");
 				    		// Request code 4 is the one onActivityResult checks against the
 				    		// password.
 				    		startActivityForResult(i1, 4);
 		    			break;
 		    		case 1: 
 		    			// Opens the _id from the last row this unordered query returns.
 		    			Cursor CursorM = dbSQL.rawQuery("select _id from Schet ;",null);
 		    			CursorM.moveToLast();
 		    			Intent i3 = new Intent(parent.getContext(), DocDataDelivery.class);
 		    			i3.putExtra("Id_Doc", CursorM.getInt(CursorM.getColumnIndexOrThrow("_id"))); 
 		    		    
 		    			startActivity(i3);
 		    			break;
 		    		}
 					
                   break;
 				case 1:
 					// Opens the document list filtered to the tapped row's outlet.
 					Cursor1.moveToPosition(CurPos);
 					i = new Intent(parent.getContext(), AllDocuments.class);
 					i.putExtra("Id_TT", Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka")));
 					startActivity(i);

 				break;
 			}
 			}
 			FirstTimeSpinner=!FirstTimeSpinner;
 		 }

 		 public void onNothingSelected(AdapterView<?> parent) {
 		 } 
 		}

 	/**
 	 * Code 4 returns the typed password from the Keys screen; code 1 opens DocData for the last
 	 * Schet row.
 	 */
 	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 		SQLiteDatabase dbSQL = this.events.getReadableDatabase();  
     	if (requestCode == 4 && resultCode == RESULT_OK) 
     	{
     			String text = data.getStringExtra("mytext");


     			// The password is compared with one derived from ID_Pocket; only a match creates
     			// the delivery.
     			if (text.equals(FileTransfer.GetPasswordForZakaz(ID_Pocket)))
     			{
     		    	// RefreshScreen replaces Cursor1, so it is positioned again on CurPos before
     		    	// the row values are read.
     		    	this.RefreshScreen();
     		    	Cursor1.moveToPosition(CurPos);
     		    	
     		    	// Unlike the spinner path, the result is ignored here and DocData is opened,
     		    	// not DocDataDelivery.
     		    	DataAdapter.NewDelivery(this.events,Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka")),
     		    			Cursor1.getString(Cursor1.getColumnIndexOrThrow("DocNumber")),Cursor1.getString(Cursor1.getColumnIndexOrThrow("DocData")),
     		    			Cursor1.getString(Cursor1.getColumnIndexOrThrow("ListNumber")),Cursor1.getString(Cursor1.getColumnIndexOrThrow("DataPlan")));
     				
    				Cursor CursorM = dbSQL.rawQuery("select _id from Schet ;",null);
    				CursorM.moveToLast();
    				Intent i3 = new Intent(this, DocData.class);
    				
    					i3.putExtra("Id_Doc", CursorM.getInt(CursorM.getColumnIndexOrThrow("_id"))); 
    					startActivity(i3);

    		
    				}else{
    	                 Toast.makeText(this, "Пароль не правильний! Відправте замовлення в офіс!!!" , Toast.LENGTH_LONG).show();

    		}

     	}
     	
      	if (requestCode == 1 && resultCode == RESULT_OK) 
      	{

			Cursor CursorM = dbSQL.rawQuery("select _id from Schet ;",null);
			CursorM.moveToLast();
			Intent i3 = new Intent(this, DocData.class);
			
				i3.putExtra("Id_Doc", CursorM.getInt(CursorM.getColumnIndexOrThrow("_id"))); 
				startActivity(i3);
      	}
     	
 	}    

	
   /**
    * Asks the media store for external images newest first by DATE_ADDED and returns the file path
    * of the first, or null when there is none.
    */
   private File getLatestSavedImage() {
	    File res = null;
	    String[] projection = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DISPLAY_NAME};
	    Cursor c=managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
	    if (c!=null && c.moveToFirst()) res=new File(c.getString(0));
	    return res;
	  }

	// From SDK 24 the sentences come to an OnNmeaMessageListener; SDK 35 no longer calls a
	// GpsStatus.NmeaListener, which older SDKs still need. The listener is made once, and adding
	// it again leaves the LocationManager with one registration.
	private void addNmeaListener(LocationManager locManager) {
		if (Build.VERSION.SDK_INT >= 24) {
			if (nmeaMessageListener == null) nmeaMessageListener = new OnNmeaMessageListener() {
				public void onNmeaMessage(String nmea, long timestamp) {
					parseNMEA(nmea);
				}
			};
			locManager.addNmeaListener(nmeaMessageListener, null);
		} else {
			if (nmeaListener == null) nmeaListener = new GpsStatus.NmeaListener() {
				public void onNmeaReceived(long timestamp, String nmea) {
					parseNMEA(nmea);
				}
			};
			locManager.addNmeaListener(nmeaListener);
		}
	}

	// Reads the fix quality field (after the sixth comma) of a GGA sentence from any standard
	// talker ($GPGGA, $GNGGA, ...); "1" means a GPS fix.
	public void parseNMEA(String nmea) {

		// The first six characters must be a dollar sign, a two-letter talker and GGA; other
		// sentences leave isGPS unchanged.
		if (nmea.substring(0, 6).matches("\\$(GP|GL|GA|GB|BD|GQ|GI|GN)GGA")) {
			String s;


			// Each step drops text up to and including the next comma; after six, s starts at the
			// fix quality field. For $GPGGA,123519,4807.038,N,01131.000,E,1,08 the fields dropped
			// are the tag, time, latitude, N, longitude and E, leaving 1,08 so isGPS becomes true.
			s=nmea.substring(nmea.indexOf(",") + 1);
			
			s=s.substring(s.indexOf(",") + 1);
			s=s.substring(s.indexOf(",") + 1);
			
			s=s.substring(s.indexOf(",") + 1);
			s=s.substring(s.indexOf(",") + 1);
			

			s=s.substring(s.indexOf(",") + 1);
			
			// A fix quality of 0 or anything other than 1 clears isGPS, so a lost fix blocks new
			// deliveries again.
			if (s.substring(0,1).equals("1"))
				isGPS=true;
			else	
				isGPS=false;
		}

	}
    public void onChangeArrivalMinus(View v) 
    {
		EditText et = (EditText) findViewById(R.id.DateEditText);     	
    	Calendar cal = Calendar.getInstance();


    	// The month is reduced by one because Calendar months count from zero.
    	cal.set(Integer.parseInt(et.getText().toString().substring(0, 4)),Integer.parseInt(et.getText().toString().substring(5, 7))-1,Integer.parseInt(et.getText().toString().substring(8, 10)));
    	// Calendar.add rolls over month and year, so stepping back from day 01 lands on the last
    	// day of the previous month.
    	cal.add(Calendar.DAY_OF_YEAR, -1);   
       	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    	
		   
		  
        et.setText(formatter.format(cal.getTime()));
        this.RefreshScreen();
    }        
    public void onChangeArrivalPlus(View v) 
    {
		EditText et = (EditText) findViewById(R.id.DateEditText);     	
    	Calendar cal = Calendar.getInstance();
       	cal.set(Integer.parseInt(et.getText().toString().substring(0, 4)),Integer.parseInt(et.getText().toString().substring(5, 7))-1,Integer.parseInt(et.getText().toString().substring(8, 10)));
    	// Same parsing as the minus button; stepping past a month's last day moves to day 01 of
    	// the next month.
    	cal.add(Calendar.DAY_OF_YEAR, 1);   
       	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        	et.setText(formatter.format(cal.getTime()));
        	this.RefreshScreen();
    }                  

    public void onSearchTT(View v) 
    {
		this.RefreshScreen();
    }  
	public void onClearTT(View v) 
    {
		// Clearing the search text removes the DocNumber filter on the refresh below.
		EditText et = (EditText) findViewById(R.id.SearchТТEditText);     	
		et.setText("");
    	this.RefreshScreen();
       	
    }       
}
