/*
 * Lists the outstanding documents of one trade point from TorgTochkiMoney, reducing each amount by
 * the Schet_Pay payments recorded today, and lets the user enter a payment against a row. onCreate
 * picks the screen and row layouts from the ScreenType setting, builds the list query and keeps
 * the list cursor in the Cursor1 field. onListItemClick reads the tapped row into the Doc* fields
 * and, when opened from a document, asks Keys for an amount. onActivityResult then writes a
 * Schet_Pay row tied to Id_Doc, or first asks PaymentFailerTypes for a reason when a personal ПРН
 * amount was changed and failure reasons exist.
 */
package com.PeldaVex;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Dolgy extends ListActivity  {
	
   /**
    * List cursor; it stays open under startManagingCursor so onListItemClick can read the tapped
    * row.
    */
   private Cursor Cursor1;
   SQLiteDatabase dbSQL;
   public String DocNumber;	
   public String DocDate;	
   public String DocType;	
   public Integer Id_Doc;	
   public String id_TT;
   /**
    * Remaining amount of the tapped row; after a changed ПРН amount it is overwritten with the
    * entered amount, which request 2 then stores.
    */
   float old_value; 
   
   /**
    * Only when FromDoc is true is the list filtered by Personal and does a tap open amount entry.
    */
   boolean FromDoc; 
   boolean Personal;
 
   @Override
   public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
    	EventsData events = DataAdapter.ConnectDataBase(this);
    	dbSQL = events.getWritableDatabase();
    	
        // Local cursor with the screen type setting; the field keeps the list data
        Cursor Cursor1 = dbSQL.rawQuery("select * from Const where _id='ScreenType';",null);
        // With no ScreenType row the layout falls back to p_dolgy.
        if (Cursor1.getCount() == 0){ setContentView(R.layout.p_dolgy); }
        else {
            Cursor1.moveToFirst();
            if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("Планшет")) { setContentView(R.layout.p_dolgy); }  else{ setContentView(R.layout.dolgy); }
        }
 
        // getExtras returns null for an Intent without extras and the reads below would then
        // throw, so the caller must pass them; a missing Id_Doc reads as 0.
        Bundle extras = getIntent().getExtras(); 
        Id_Doc = extras.getInt("Id_Doc");
    	id_TT = extras.getString("id_TT");  
        FromDoc =  extras.getBoolean("FromDoc"); 
        Personal =  extras.getBoolean("Personal");
     
        // Filter stays empty when FromDoc is false; Personal true also accepts NULL, while
        // Personal false accepts only 'false' or ''.
        String Filter="";
        if ((Personal==true) & (FromDoc==true)) {Filter =         " and ((TorgTochkiMoney.Personal = 'true') or (TorgTochkiMoney.Personal = '')  or (TorgTochkiMoney.Personal IS NULL))"; }
    	if ((Personal==false) & (FromDoc==true)) {Filter =        " and ((TorgTochkiMoney.Personal = 'false') or (TorgTochkiMoney.Personal = ''))";  }
    	

 
        // Sums payments per document number, counting only those whose Schet has DocDateFilter
        // equal to today's date formatted as yyyy-MM-dd.
        String QueryPays = " select 0 as _id, Schet_Pay.DocNumber as DocNumberPayed, SUM(  Schet_Pay.Summa  ) as Summa from Schet_Pay LEFT JOIN Schet ON (Schet_Pay.SchetID = Schet._id) where   "+
        		           " (Schet.DocDateFilter = '"+(new SimpleDateFormat("yyyy-MM-dd")).format(Calendar.getInstance().getTime())+"') GROUP BY  DocNumberPayed "; 
        
        // Remaining debt, e.g. Summa 100 with today's payments 30 and 20 gives 50; with no
        // payments the LEFT JOIN yields NULL and the full 100 stays.
        String QuerySumma = " CASE WHEN Pays.Summa IS null THEN                  TorgTochkiMoney.Summa  ELSE TorgTochkiMoney.Summa - Pays.Summa END "; 
        
        
        // SummaA, SummaB and SummaC repeat the remaining amount in the one column matching DocType
        // and hold '' in the other two, giving each type its own view.
        this.Cursor1 = dbSQL.rawQuery("select TorgTochkiMoney._id as  _id, TorgTochkiMoney.DocType as DocType, TorgTochkiMoney.DocNumber as DocNumber,"+
        		 "                TorgTochkiMoney.DocDate as DocDate,                "+QuerySumma+" AS Summa,                TorgTochkiMoney.SummaDoc as SummaDoc, TorgTochkiMoney.DocPayDate as DocPayDate, TorgTochkiMoney.DaysLost as DaysLost,                 "+
                 "CASE WHEN (TorgTochkiMoney.DocType = 'РН') THEN "+QuerySumma+" ELSE '' END AS SummaA,"+
                 "                 CASE WHEN (TorgTochkiMoney.DocType = 'ПРН') THEN "+QuerySumma+" ELSE '' END AS SummaB,                 CASE WHEN (TorgTochkiMoney.DocType = 'ТРН') THEN "+QuerySumma+" ELSE '' END AS SummaC from TorgTochkiMoney"+
                 " LEFT JOIN ( "+QueryPays+" ) as Pays  ON (TorgTochkiMoney.DocNumber = Pays.DocNumberPayed)"+
                 " where TorgTochkiMoney.TorgTochka_ID=?"+Filter+";", new String[] { String.valueOf(id_TT) });
        startManagingCursor(this.Cursor1); 
        
	// Cursor1 here is still the local settings cursor, not the list, so the row layout follows the
	// same ScreenType rule: no setting or Планшет gives p_dolgy_row, anything else dolgy_row.
	// Every branch maps the same eight columns.
	if (Cursor1.getCount() == 0) {       
           SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, 
       				   
        		   R.layout.p_dolgy_row, 
        		   this.Cursor1, 
        		   new String[] {"SummaA","SummaB","SummaC","DocNumber","DocDate","SummaDoc","DocPayDate","DaysLost"}, 
        		   new int[] {  R.id.text1a, R.id.text1b,R.id.text1c, R.id.text2, R.id.text3, R.id.text5, R.id.text4, R.id.text6 }
        	  );
           setListAdapter(adapter); 
    	   }
	else {
	      Cursor1.moveToFirst();
	      if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("Планшет")) {  
	               SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, 
	           				   
	            		   R.layout.p_dolgy_row, 
	            		   this.Cursor1, 
	            		   new String[] {"SummaA","SummaB","SummaC","DocNumber","DocDate","SummaDoc","DocPayDate","DaysLost"}, 
	            		   new int[] {  R.id.text1a, R.id.text1b,R.id.text1c, R.id.text2, R.id.text3, R.id.text5, R.id.text4, R.id.text6 }
	            	  );
	         setListAdapter(adapter); 
          } else {
	    	   SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, 
				   
					   R.layout.dolgy_row, 
					   this.Cursor1, 
					   new String[] {"SummaA","SummaB","SummaC","DocNumber","DocDate","SummaDoc","DocPayDate","DaysLost"}, 
					   new int[] {  R.id.text1a, R.id.text1b,R.id.text1c, R.id.text2, R.id.text3, R.id.text5, R.id.text4, R.id.text6 }
					  );
	           setListAdapter(adapter); 
    	   }
    }

        // Closes only the local settings cursor; the list cursor stays open.
        Cursor1.close();

     }
  
    
   public void onListItemClick(ListView parent, View v, int position, long id) {
    	
	   // position indexes the same field cursor the adapter displays.
	   Cursor1.moveToPosition(position);
	   
       DocNumber= Cursor1.getString(Cursor1.getColumnIndexOrThrow("DocNumber"));
	   DocDate   = Cursor1.getString(Cursor1.getColumnIndexOrThrow("DocDate"));
	   DocType   = Cursor1.getString(Cursor1.getColumnIndexOrThrow("DocType"));
	   
	    
	   if (FromDoc == true) {
		   Intent i  = new Intent(this, Keys.class);
		   // Keys receives the remaining amount as text; the float copy lets onActivityResult tell
		   // whether the user changed it.
		   i.putExtra("old_value", Cursor1.getString(Cursor1.getColumnIndexOrThrow("Summa")));  
		   old_value = Cursor1.getFloat(Cursor1.getColumnIndexOrThrow("Summa"));
	       startActivityForResult(i, 1);
	   }
	    
  } 
   
   
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   float f;
	   Boolean ReadyForInsert = true;
	   
	   if ((requestCode == 1) && (resultCode == RESULT_OK)) {
		  
		  // parseFloat throws NumberFormatException if the returned text is not a number.
		  f =   Float.parseFloat(data.getStringExtra("mytext"));	 
			 
              // The reason prompt applies only to a personal ПРН row opened from a document whose
              // amount differs from the shown one.
              if ((old_value!=f) && (Personal==true) && (FromDoc==true) && (DocType.equals("ПРН"))) { 
	           
	            	   Cursor Cursor3 = dbSQL.rawQuery("select PaymentFailures._id from PaymentFailures ;",null);
				   
					    // f is local and would be lost, so the entered amount is kept in old_value
					    // and the insert waits for request 2.
					    if (Cursor3.getCount() > 0){
					    	 old_value =   Float.parseFloat(data.getStringExtra("mytext"));			 
					    	 Intent i  = new Intent(this, PaymentFailerTypes.class);
						     startActivityForResult(i, 2);
						     ReadyForInsert = false;
					    }		    
					    
					    Cursor3.close();
				  }
				   
			  if (ReadyForInsert) {
				 ContentValues values = new ContentValues();  	
			     values.put("SchetID", Id_Doc );
			   
			     values.put("DocNumber", DocNumber);
		         values.put("DocDate", DocDate);
		   
		         // DecimalFormat uses the default locale separator, so 12.5 may format as "12,50";
		         // replacing the comma stores "12.50".
		         values.put("Summa", new DecimalFormat("0.00").format(f).replaceAll(",", "."));
		       
		         dbSQL.insertOrThrow("Schet_Pay", null, values); 
			  }
		   
	   };
	   
	   // Reached after PaymentFailerTypes; stores the entered amount with the chosen
	   // PaymentFailureID, and a cancelled choice writes nothing.
	   if ((requestCode == 2) && (resultCode == RESULT_OK)) {

			 ContentValues values = new ContentValues();  	
		     values.put("SchetID", Id_Doc );
		   
		     values.put("DocNumber", DocNumber);
	         values.put("DocDate", DocDate);
	   
	         values.put("Summa", new DecimalFormat("0.00").format(old_value).replaceAll(",", "."));
	         values.put("PaymentFailureID", data.getStringExtra("PaymentFailureID"));
	       
	         dbSQL.insertOrThrow("Schet_Pay", null, values); 
	
	   };
	   
  	    
   }

  
}
