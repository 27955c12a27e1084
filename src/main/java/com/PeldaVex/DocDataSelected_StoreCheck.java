/*
 * Shows the lines of one document from Schet_Nomenklatura, chosen by the Id_Doc extra, totals
 * their sums and quantities, and lets the user change a line's KolichestvoUpr while the document
 * is open. The screen and row layouts come from the ScreenType entry of Const: no entry or
 * "Планшет" gives the p_ layouts, any other value the s_ layouts. RefreshScreen rebuilds the
 * totals, the list, the open or closed state and the header text, and it runs on create, on resume
 * and after each saved edit. A list click stores the row's _id and opens Keys with request code 3,
 * and onActivityResult writes the returned number back to that row.
 */
package com.PeldaVex;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DocDataSelected_StoreCheck  extends ListActivity {
	
	  /**
	   * Reassigned in RefreshScreen and on each click; onActivityResult uses whichever helper was
	   * set last.
	   */
	  private EventsData events;
	  Integer Kolichestvo;
	  Integer KolichestvoUpr;
	  /**
	   * List cursor over the current document lines. Click handlers position it by list index,
	   * which matches because the adapter is built over this same cursor.
	   */
	  private Cursor Cursor1;
	  /**
	   * _id of the row being edited, set before Keys opens and read back in onActivityResult, so
	   * the result always lands on the last row opened.
	   */
	  String StrID,NomenklaturaVAT;
      public Integer Id_Doc;
      int counter;
	BluetoothAdapter mBluetoothAdapter;
	BluetoothSocket mmSocket;
	BluetoothDevice mmDevice;
	OutputStream mmOutputStream;
	InputStream mmInputStream;
	Thread workerThread;
	byte[] readBuffer;
	int readBufferPosition;
	volatile boolean stopWorker;
	float Discount,PriceValue;
	/**
	 * True when Schet.DocState is anything but "0". RefreshScreen sets it, and it blocks editing
	 * on click.
	 */
	boolean IsClosed;
	Integer CurPos;
	/**
	 * Set true on each click; the listener flips it on every call, so the next selection after a
	 * click is ignored.
	 */
	boolean FirstTimeSpinner;
	
    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);   
        
    	events = DataAdapter.ConnectDataBase(DocDataSelected_StoreCheck.this);
    	SQLiteDatabase dbSQL = events.getReadableDatabase();
    	Cursor Cursor1 = dbSQL.rawQuery("select * from Const where _id='"+"ScreenType"+"';", null);
    	if (Cursor1.getCount()==0)
    	{
    		setContentView(R.layout.p_doc_data_selected_storecheck);
    	}else
    	{
    		Cursor1.moveToFirst();
    		if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("Планшет"))
    		{
    			setContentView(R.layout.p_doc_data_selected_storecheck);    			
    		}else
    		{
    			setContentView(R.layout.s_doc_data_selected_storecheck);    			    			
    		}
    	}    	
         // The intent must carry extras. If the Id_Doc key is missing, getInt returns 0.
         Id_Doc = getIntent().getExtras().getInt("Id_Doc");
        // onResume follows onCreate, so the screen loads twice on start.
        RefreshScreen();
         
    }
    
	@Override
	protected void onResume() {
	    super.onResume();
	    RefreshScreen();
	}

	
	public void RefreshScreen()
	{
        events = DataAdapter.ConnectDataBase(DocDataSelected_StoreCheck.this);
    	SQLiteDatabase dbSQL = events.getWritableDatabase();
    	Cursor CursorT = dbSQL.rawQuery("select * from Schet_Nomenklatura where SchetID="+ Id_Doc +";",null);
    	float SummaAll = 0;
    	float SummaAllWithout = 0;
    	float SummaReal = 0;
    	while(CursorT.moveToNext())
    	{
    		// Columns are read as text and parsed. Null or non-numeric text throws. A line with
    		// Summa "10.5" and SummaUpr "2" adds 12.5.
    		SummaAll = SummaAll +  Float.parseFloat(CursorT.getString(CursorT.getColumnIndexOrThrow("Summa"))) + Float.parseFloat(CursorT.getString(CursorT.getColumnIndexOrThrow("SummaUpr")));
    		// Adds quantities, not money. Kolichestvo 3 and KolichestvoUpr 1 add 4.
    		SummaAllWithout = SummaAllWithout +  Float.parseFloat(CursorT.getString(CursorT.getColumnIndexOrThrow("Kolichestvo"))) + Float.parseFloat(CursorT.getString(CursorT.getColumnIndexOrThrow("KolichestvoUpr")));
    		
    		if (CursorT.getString(CursorT.getColumnIndexOrThrow("Valid")).equals("1")){
    			SummaReal	= SummaReal + Float.parseFloat(CursorT.getString(CursorT.getColumnIndexOrThrow("Summa")))+Float.parseFloat(CursorT.getString(CursorT.getColumnIndexOrThrow("SummaUpr")));
    		}
    	}
    	EditText text2 = (EditText)findViewById(R.id.PaySummaEditText);
    	// Always two decimals, so 12.5 shows as "12.50".
    	text2.setText(new DecimalFormat("0.00").format(SummaAll)); 
    	EditText text3 = (EditText)findViewById(R.id.PaySummaWithoutEditText);
    	text3.setText(new DecimalFormat("0.00").format(SummaAllWithout)); 
    	
    	// A second query over the same lines feeds the adapter. startManagingCursor ties its
    	// lifecycle to the activity.
    	this.Cursor1 = dbSQL.rawQuery("select * from Schet_Nomenklatura where SchetID="+ Id_Doc +";",null);
    	startManagingCursor(this.Cursor1);
    	
    	// screen type only picks the row layout; the list itself shows the document lines
    	Cursor Cursor1 = dbSQL.rawQuery("select * from Const where _id='"+"ScreenType"+"';", null);
    	if (Cursor1.getCount()==0)
    	{
            // SimpleCursorAdapter needs an _id column, which select * supplies. The name goes to
            // text1 and the edited quantity to text2.
            ListAdapter adapter = new SimpleCursorAdapter(this, R.layout.p_doc_data_selected_row_storecheck,
                    this.Cursor1,
                    new String[] { "NomenklaturaName", "KolichestvoUpr" },
                    new int[] { R.id.text1, R.id.text2 });
            setListAdapter(adapter);
    	}else
    	{
    		Cursor1.moveToFirst();
    		if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("Планшет"))
    		{
                ListAdapter adapter = new SimpleCursorAdapter(this, R.layout.p_doc_data_selected_row_storecheck,
                        this.Cursor1,
                        new String[] { "NomenklaturaName", "KolichestvoUpr" },
                        new int[] { R.id.text1, R.id.text2 });
                setListAdapter(adapter);
    			
    		}else
    		{
    			ListAdapter adapter = new SimpleCursorAdapter(this, R.layout.s_doc_data_selected_row_storecheck,
                        this.Cursor1,
                        new String[] { "NomenklaturaName", "KolichestvoUpr" },
                        new int[] { R.id.text1, R.id.text2 });
                setListAdapter(adapter);    			    			
    		}
        	}


    	Cursor Cursor2 = dbSQL.rawQuery("select * from Schet where _id="+ Id_Doc +";",null);
    	Cursor2.moveToFirst();
    	// A Schet row with this _id must exist, or getString on the empty cursor throws.
    	if (Cursor2.getString(Cursor2.getColumnIndexOrThrow("DocState")).equals("0"))
    	{
    	IsClosed = false;	
    	}else
    	{
    	IsClosed = true;
    	}
    	    	
     	// The document's KontragentID is matched against the _id of a trade point, whose address
     	// is shown.
     	Cursor Cursor4 = dbSQL.rawQuery("select * from TorgTochkiKontragenta where _id='"+  Cursor2.getString(Cursor2.getColumnIndexOrThrow("KontragentID")) +"';",null);
    	Cursor4.moveToFirst();		        	 
        EditText text = (EditText)findViewById(R.id.TT_NAME);
    	// The header shows the address, then on a new line the day of week and today's date as
    	// dd-MM-yyyy, not the document's own date.
    	text.setText(Cursor4.getString(Cursor4.getColumnIndexOrThrow("Adress"))+"\n"+DataAdapter.GetDayOfWeek()+"  "+new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime()));  
	}
	
    @Override 
    public void onListItemClick(ListView parent, View v, int position, long id) { 
  
    	// Clicks on a closed document do nothing.
    	if (IsClosed!=true)
    	{
        	FirstTimeSpinner = true;
        	CurPos = position;  
        	Cursor1.moveToPosition(position);
            events = DataAdapter.ConnectDataBase(DocDataSelected_StoreCheck.this);
          	events.getReadableDatabase();
          	Cursor1.moveToPosition(CurPos);
            StrID = Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id"));
            KolichestvoUpr = Cursor1.getInt(Cursor1.getColumnIndexOrThrow("KolichestvoUpr"));     		
    		
            Intent i = new Intent(parent.getContext(), Keys.class);
        	i.putExtra("old_value", KolichestvoUpr.toString());
            // Request code 3 is the case onActivityResult handles; Keys receives the current value
            // as old_value.
            startActivityForResult(i, 3);    		
    	}
          
    	} 
 
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
     
        switch (requestCode) {
        case 3: {
 
            if (resultCode == RESULT_OK) {
 
                // new quantity entered on the keypad screen
                KolichestvoUpr  = Integer.parseInt(data.getStringExtra("mytext"));
                
                // Only KolichestvoUpr is written. Summa and SummaUpr stay as stored, so after
                // RefreshScreen the quantity total changes but the sum total does not. A
                // non-integer "mytext" throws in parseInt before this point.
                ContentValues values = new ContentValues();
             	values.put("KolichestvoUpr",KolichestvoUpr);
          		SQLiteDatabase dbSQL = events.getWritableDatabase(); 
          	    String[] args = {StrID};
          		dbSQL.update("Schet_Nomenklatura",values,"_id=?",args);   		
          		RefreshScreen();
 
               }
 
            break;
 
          }


        }
     }
    
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			if (!FirstTimeSpinner){
				
			
			switch (pos) { 
			// Reopens the keypad for the row at CurPos, as a list click does. CurPos must already
			// be set by a click, or unboxing it throws.
			case 0:
	        	Cursor1.moveToPosition(CurPos);
	          	StrID = Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id"));
	          	KolichestvoUpr = Cursor1.getInt(Cursor1.getColumnIndexOrThrow("KolichestvoUpr"));     		
	      		
		        Intent i = new Intent(parent.getContext(), Keys.class);
		    	i.putExtra("old_value", KolichestvoUpr.toString());
		        startActivityForResult(i, 3);    		
		        break;
				
			// Only shows a toast; positions other than 0 and 5 do nothing.
			case 5:
				Toast.makeText(parent.getContext(),
						"Отмена", Toast.LENGTH_LONG).show();

				break;
			} 
			}
			// Runs on every call. After a click sets true: call 1 is skipped and sets false, call
			// 2 is handled and sets true, call 3 is skipped again, so calls alternate.
			FirstTimeSpinner = !FirstTimeSpinner;
		}
		

		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}	
    
  }
