/*
 * An Android tab activity that shows and edits one delivery document, a row of the Schet table.
 * onCreate opens the database, reads the row's DocState once into a field, builds a single tab and
 * fills the screen through RefreshScreen. Unless the Const row 'UnUseGPS' holds "true", it then
 * asks whether to store the last known coordinates as a visit point in NewOrderPointsGPS. The
 * click handlers and onActivityResult write single columns back to the same row, and nearly all of
 * them act only while the cached DocState is at most 1. The five payment and delivery checkboxes
 * are kept mutually exclusive: ticking one clears all five, then sets that one again.
 */
package com.PeldaVex;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DocDataDelivery extends TabActivity   {
	/**
	 * Database helper from DataAdapter.ConnectDataBase; every method takes its writable database
	 * from it.
	 */
	private EventsData events;
	/**
	 * Primary key of the Schet row this screen edits, taken from the launching intent's "Id_Doc"
	 * extra; every query and update here is keyed on it.
	 */
	private Integer Id_Doc;
	/**
	 * Copied from the row once in onCreate and not reread afterwards; a value of 0 or 1 lets the
	 * handlers write, and a higher value makes them do nothing.
	 */
	private Integer DocState=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
		events=DataAdapter.ConnectDataBase(this);
		SQLiteDatabase dbSQL;
		dbSQL=events.getWritableDatabase();
		Cursor Cursor2;
		Cursor Cursor1;
		setContentView(R.layout.doc_delivery);
		
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws.
		Id_Doc=	this.getIntent().getExtras().getInt("Id_Doc");
	  
	  TabHost mTabHost = getTabHost();

		// moveToFirst is not checked, so if no row has this id, the getInt below throws.
		Cursor2 = dbSQL.rawQuery("select * from Schet where _id=" + Id_Doc + ";", null); 
		Cursor2.moveToFirst();
	
	    DocState=Cursor2.getInt(Cursor2.getColumnIndexOrThrow("DocState"));
	    Cursor2.close();
	    
	  mTabHost.addTab(mTabHost.newTabSpec("tab_test1").setIndicator("Основні").setContent(R.id.textview4));
	    
	    mTabHost.setCurrentTab(0);
	    
	    mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
	        
			@Override
			public void onTabChanged(String tabName) {
				
			    if (tabName.equals("tab_test1")){
				
			    }
			    
			    if (tabName.equals("tab_test2")){
				
			    }		    
			    if (tabName.equals("tab_test3")){
			
			    }		    
			    if (tabName.equals("tab_test4")){
				
			    }		    
			}
		});
	    
	    // onResume runs after onCreate and calls RefreshScreen again; this is harmless because
	    // RefreshScreen only ever ticks boxes and overwrites text.
	    RefreshScreen();
	    // Visit fixing is skipped when GPS use is turned off.
	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='UnUseGPS';", null);
		// With no 'UnUseGPS' row, or any value other than "true", the visit dialog is shown.
		if (Cursor1.getCount() != 0){
			Cursor1.moveToFirst();
			if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("true")){

				Cursor1.close();
				return;
			}
		}
		Cursor1.close();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle("Фіксація візиту");
	        builder.setMessage("Зафіксувати поточне місцезнаходження як місце візиту в торгову точку?");
	        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

	            @Override
	            public void onClick(DialogInterface dialogInterface, int i) { 
        			// Coordinates are the Value strings of the Const rows 'LastLongitude' and
        			// 'LastLatitude'; unless each exists exactly once, nothing is inserted and the
        			// dialog simply closes.
        			SQLiteDatabase dbSQL = events.getWritableDatabase();
        			Cursor Cursor1,Cursor2,Cursor3,Cursor4;
        			
        			Cursor1 = dbSQL.rawQuery("select * from Const where _id='LastLongitude';", null);
        			if (Cursor1.getCount()==1){ 
        				Cursor1.moveToFirst();
        			Cursor3 = dbSQL.rawQuery("select * from Const where _id='LastLatitude';", null);
        			if (Cursor3.getCount()==1){
        				Cursor3.moveToFirst();
        			// The document's KontragentID is used, quoted as text, as the _id of the
        			// outlet row whose Adress is stored as TTNAme.
        			Cursor2 = dbSQL.rawQuery("select * from Schet where _id="	+ String.valueOf( Id_Doc )+";", null); 
        			Cursor2.moveToFirst();
        			String Id_TT = Cursor2.getString(Cursor2.getColumnIndexOrThrow("KontragentID"));
        			Cursor4 = dbSQL.rawQuery("select * from TorgTochkiKontragenta where _id='"	+ Id_TT+"';", null); 
        			Cursor4.moveToFirst();
        			
        				ContentValues values = new ContentValues();
        				
        				values.put("Longitude", Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));	
        				values.put("Latitude", Cursor3.getString(Cursor3.getColumnIndexOrThrow("Value")));	
        				// Time and Date come from two separate reads of the device's local clock,
        				// formatted as "yyyy-MM-dd HH:mm:ss" and "yyyy-MM-dd".
        				values.put("Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));	
        				values.put("TTNAme", Cursor4.getString(Cursor4.getColumnIndexOrThrow("Adress")));	
        				values.put("TT_ID", Id_TT);
        				values.put("Date", new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
                		// insertOrThrow throws SQLException on failure, which escapes this click
                		// handler.
                		dbSQL.insertOrThrow("NewOrderPointsGPS", null, values);        				
        			
        			}
        			}
        			
	                dialogInterface.dismiss();
	            }
	        });
	        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();

	            }
	        });
	        AlertDialog dialog = builder.create();
	        dialog.show();	    
    }
	
    /**
     * Reloads the document row and copies it onto the screen. A checkbox is ticked when its column
     * equals 1 and is never unticked here. The outlet address is looked up through KontragentID.
     */
    public void RefreshScreen(){
		Cursor Cursor2,Cursor4;

		SQLiteDatabase dbSQL;
		dbSQL=events.getWritableDatabase();

		Cursor2 = dbSQL.rawQuery("select * from Schet where _id=" + Id_Doc + ";", null); 
		Cursor2.moveToFirst();

		CheckBox PayNow = (CheckBox) findViewById(R.id.PayNow); 
     	if (Cursor2.getInt(Cursor2.getColumnIndexOrThrow("PayNow"))==1){ 
     		PayNow.setChecked(true);
     	} 
		CheckBox PayWithDiscountNow = (CheckBox) findViewById(R.id.PayWithDiscountNow); 
     	if (Cursor2.getInt(Cursor2.getColumnIndexOrThrow("PayWithDiscountNow"))==1){ 
     		PayWithDiscountNow.setChecked(true);
     	}  
		CheckBox Deleted = (CheckBox) findViewById(R.id.Deleted); 
     	// The Deleted box reflects DocState == 1 only; a state of 2 or more leaves it unticked.
     	if (Cursor2.getInt(Cursor2.getColumnIndexOrThrow("DocState"))==1){ 
     		Deleted.setChecked(true);
     	} 
		CheckBox PayWithPrint = (CheckBox) findViewById(R.id.PayWithPrint); 
     	if (Cursor2.getInt(Cursor2.getColumnIndexOrThrow("PayWithPrint"))==1){ 
     		PayWithPrint.setChecked(true);
     	} 
		CheckBox IgnoreDebt = (CheckBox) findViewById(R.id.IgnoreDebt); 
     	if (Cursor2.getInt(Cursor2.getColumnIndexOrThrow("IgnoreDebt"))==1){ 
     		IgnoreDebt.setChecked(true);
     	} 
		CheckBox SelfDelivery = (CheckBox) findViewById(R.id.SelfDelivery); 
     	if (Cursor2.getInt(Cursor2.getColumnIndexOrThrow("SelfDelivery"))==1){ 
     		SelfDelivery.setChecked(true);
     	}     	
		
    	 EditText text = (EditText) findViewById(R.id.CommentEditText); 
     	 text.setText(Cursor2.getString(Cursor2.getColumnIndexOrThrow("Comment"))); 

    	 text = (EditText) findViewById(R.id.OrderNumEditText); 
     	 text.setText(Cursor2.getString(Cursor2.getColumnIndexOrThrow("OrderNum")));  
     	 
    	 text = (EditText) findViewById(R.id.ArrivalDateEditText); 
     	 text.setText(Cursor2.getString(Cursor2.getColumnIndexOrThrow("ArrivalDate")));   
     	
    	 text = (EditText) findViewById(R.id.SummaPay); 
     	 text.setText(Cursor2.getString(Cursor2.getColumnIndexOrThrow("SummaPay")));   
     	 String Id_TT = Cursor2.getString(Cursor2.getColumnIndexOrThrow("KontragentID"));
     	 Cursor4 = dbSQL.rawQuery("select * from TorgTochkiKontragenta where _id='"	+ Id_TT+"';", null); 
     	 Cursor4.moveToFirst();
  
     	 text = (EditText) findViewById(R.id.TT_NAME); 
     	 // Shows the outlet address, a newline, DataAdapter.GetDayOfWeek(), two spaces and today's
     	 // date in dd-MM-yyyy form.
     	 text.setText(Cursor4.getString(Cursor4.getColumnIndexOrThrow("Adress"))+"\n"+DataAdapter.GetDayOfWeek()+"  "+new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime()));
     	 Cursor2.close();
     	 Cursor4.close();
	}
	
	
	@Override
     protected void onResume() {
       super.onResume();
       // Refreshing on resume picks up changes made while a child activity such as Keys or
       // PriceTypes was open.
       RefreshScreen();
	}
	@Override
  protected void onPause() {
    super.onPause();
	// Only the comment is saved on pause, and only while the document is still editable.
	if (DocState<=1){
		EditText text = (EditText) findViewById(R.id.CommentEditText); 
		ContentValues values = new ContentValues();
		values.put("Comment", text.getText().toString());	
		SQLiteDatabase db;
		db=events.getWritableDatabase();
		String[] args1 = {Id_Doc.toString()};
		db.update("Schet", values, "_id=?" , args1);
	}
	
 } 	
public void onClose(View view){
	finish();
}
	
/**
 * While DocState is 0 or 1, saves the comment and the order number in two separate updates of the
 * same row, then closes the screen.
 */
public void onCloseDocument(View view){
	
	SQLiteDatabase dbSQL;
	dbSQL=events.getWritableDatabase();
	
	if (DocState==0 || DocState==1)
	{
  		EditText text = (EditText) findViewById(R.id.CommentEditText); 
		ContentValues values = new ContentValues();
		values.put("Comment", text.getText().toString());	
		String[] args1 = {Id_Doc.toString()};
		dbSQL.update("Schet", values, "_id=?" , args1);
	
		text = (EditText) findViewById(R.id.OrderNumEditText); 
		values = new ContentValues();
		values.put("OrderNum", text.getText().toString());	
		args1 = new String[] {Id_Doc.toString()};
		dbSQL.update("Schet", values, "_id=?" , args1);
    }
	// UserID is 1 when Const has no 'UserID' row; otherwise Value is parsed, and a non-numeric
	// value throws NumberFormatException before finish is reached.
	Integer UserID=0;
	Cursor cUsersData;
	
	cUsersData = dbSQL.rawQuery("select * from Const where _id='UserID';", null);
	if (cUsersData.getCount()==0) {UserID=1;} else {  
		cUsersData.moveToFirst();
		UserID = Integer.parseInt(cUsersData.getString(cUsersData.getColumnIndexOrThrow("Value")));
	}
	finish();
}
/**
 * Opens Keys with the current amount as "old_value"; the answer arrives in onActivityResult under
 * request code 3, where the DocState check is applied.
 */
public void onChangeSummaPay(View view){
		
		EditText SummaPayEditText = (EditText) findViewById(R.id.SummaPay); 
		Intent i = new Intent(this, Keys.class); 
		i.putExtra("old_value",(SummaPayEditText.getText().toString())); 
		startActivityForResult(i, 3);	
}
/**
 * Saves the comment, hides the soft keyboard and moves focus to the arrival date field.
 */
public void onChangeComment(View view){
	if (DocState<=1){
		EditText text = (EditText) findViewById(R.id.CommentEditText); 
		ContentValues values = new ContentValues();
		values.put("Comment", text.getText().toString());	
		SQLiteDatabase db;
		db=events.getWritableDatabase();
		String[] args1 = {Id_Doc.toString()};
		db.update("Schet", values, "_id=?" , args1);
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(text.getWindowToken(),
			0);
			text = (EditText) findViewById(R.id.ArrivalDateEditText); 
			text.requestFocus();
	}	
}

/**
 * Request code 1; the chosen "PriceID" is stored as PriceTypeID in onActivityResult.
 */
public void onChangePriceType(View view){
	if (DocState<=1){
		Intent i = new Intent(this, PriceTypes.class); 
		startActivityForResult(i, 1);
		}
}

/**
 * Request code 2; the chosen "WarehouseID" is stored in onActivityResult.
 */
public void onChangeWarehouse (View view){
	if (DocState<=1){
		Intent i = new Intent(this, Warehouses.class); 
		startActivityForResult(i, 2);
	}
}
/**
 * Clears the five payment and delivery flags both in the row and on screen; DocState and the
 * Deleted box are left alone. Boolean false is stored as 0.
 */
public void DropAllMarks(){ 
	ContentValues values = new ContentValues();
	values.put("PayWithDiscountNow", false);	
	values.put("PayNow", false);	
	values.put("PayWithPrint", false);
	values.put("IgnoreDebt", false);	
	values.put("SelfDelivery", false);	

	SQLiteDatabase db;
	db=events.getWritableDatabase();
	String[] args1 = {Id_Doc.toString()};
	db.update("Schet", values, "_id=?" , args1);
	CheckBox PayWithDiscountNow = (CheckBox) findViewById(R.id.PayWithDiscountNow); 
	PayWithDiscountNow.setChecked(false);
	CheckBox PayWithPrint = (CheckBox) findViewById(R.id.PayWithPrint); 
	PayWithPrint.setChecked(false);
	CheckBox PayNow = (CheckBox) findViewById(R.id.PayNow); 
	PayNow.setChecked(false);
	CheckBox IgnoreDebt = (CheckBox) findViewById(R.id.IgnoreDebt); 
	IgnoreDebt.setChecked(false);
	CheckBox SelfDelivery = (CheckBox) findViewById(R.id.SelfDelivery); 
	SelfDelivery.setChecked(false);
	return;
}
/**
 * The column name goes straight into the update, so it must match a Schet column; true is stored
 * as 1, which RefreshScreen reads as ticked.
 */
public void SetBoolenAtribute(String AtributeName,Boolean AttributeValue){
	ContentValues values = new ContentValues();
	values.put(AtributeName, AttributeValue);	
 
	SQLiteDatabase db;
	db=events.getWritableDatabase();
	String[] args1 = {Id_Doc.toString()};
	db.update("Schet", values, "_id=?" , args1);
	return;
}
/**
 * Ticking clears every flag, then sets this one again; unticking writes nothing, so the stored
 * column keeps its value.
 */
public void onChangeIgnoreDebt (View view){
	if (DocState<=1){
		CheckBox IgnoreDebt = (CheckBox) findViewById(R.id.IgnoreDebt);
		if (IgnoreDebt.isChecked()){
			DropAllMarks();
			// DropAllMarks has just unticked this box too, so it is ticked again here.
			IgnoreDebt.setChecked(true);
			SetBoolenAtribute("IgnoreDebt",true);
	}
	}
}
public void onChangeSelfDelivery (View view){
	if (DocState<=1){
		CheckBox SelfDelivery = (CheckBox) findViewById(R.id.SelfDelivery);
		if (SelfDelivery.isChecked()){
			DropAllMarks();
			SelfDelivery.setChecked(true);
			SetBoolenAtribute("SelfDelivery",true);
	}
	}
}
public void onChangePayNow (View view){
	if (DocState<=1){
		CheckBox PayNow = (CheckBox) findViewById(R.id.PayNow);
		if (PayNow.isChecked()){
			DropAllMarks();
			PayNow.setChecked(true);
			SetBoolenAtribute("PayNow",true);
	}
	}
}

public void onChangePayWithDiscountNow(View view){
	if (DocState<=1){
		CheckBox PayWithDiscountNow = (CheckBox) findViewById(R.id.PayWithDiscountNow); 
		if (PayWithDiscountNow.isChecked()){
			DropAllMarks();
			PayWithDiscountNow.setChecked(true);
			SetBoolenAtribute("PayWithDiscountNow",true);
		}
	}        		
}

public void onPayWithPrint (View view){
	if (DocState<=1){
		CheckBox PayWithPrint = (CheckBox) findViewById(R.id.PayWithPrint); 
		if (PayWithPrint.isChecked()){
			DropAllMarks();
			PayWithPrint.setChecked(true);
			SetBoolenAtribute("PayWithPrint",true);
		}
		
	}
        		
}
/**
 * Stores the tick as DocState 1 or 0. The DocState field keeps its onCreate value, so the edit
 * checks here are unchanged until the activity is created again.
 */
public void onChangeDeleted(View view){
	if (DocState<=1){
		CheckBox Deleted = (CheckBox) findViewById(R.id.Deleted); 
		ContentValues values = new ContentValues();
		values.put("DocState", Deleted.isChecked());	
		SQLiteDatabase db;
		db=events.getWritableDatabase();
		String[] args1 = {Id_Doc.toString()};
		db.update("Schet", values, "_id=?" , args1);
	}	
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// The guard covers all three request codes, so a new SummaPay is also dropped once the
	// document is not editable.
	if (DocState<=1){
		SQLiteDatabase db;
		if (requestCode == 1) {
			if(resultCode == RESULT_OK){      
		       ContentValues values = new ContentValues();
		       values.put("PriceTypeID", data.getStringExtra("PriceID"));	
		       db=events.getWritableDatabase();
				String[] args1 = {Id_Doc.toString()};
				db.update("Schet", values, "_id=?" , args1);
				RefreshScreen();
		  } 
	  }
	if (requestCode == 2) {
		if(resultCode == RESULT_OK){      
			ContentValues values = new ContentValues();
		    values.put("WarehouseID", data.getStringExtra("WarehouseID"));	
		    db=events.getWritableDatabase();
		    String[] args1 = {Id_Doc.toString()};
		    db.update("Schet", values, "_id=?" , args1);
			RefreshScreen();
	  } 
  }
	if (requestCode == 3) {
	   if(resultCode == RESULT_OK){      
	       ContentValues values = new ContentValues();
	       // Keys returns the amount under "mytext"; it is stored as text and written to the field
	       // directly, without a full refresh.
	       values.put("SummaPay", data.getStringExtra("mytext"));	
		   db=events.getWritableDatabase();
		   String[] args1 = {Id_Doc.toString()};
		   db.update("Schet", values, "_id=?" , args1);
		   EditText text = (EditText) findViewById(R.id.SummaPay); 
		   text.setText(data.getStringExtra("mytext")); 
	    	 } 
	      }
 	   }

	}
}
