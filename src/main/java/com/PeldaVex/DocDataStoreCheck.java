/*
 * Hosts one document in two tabs: "Основні" holds the header fields and "Товари" embeds
 * DocDataSelected_StoreCheck for the same Id_Doc. onCreate reads DocState once, and that value
 * then decides whether the comment may be saved (0 or 1). Unless the Const value UnUseGPS is
 * "true", it asks whether to record a visit. Confirming copies the last stored LastLongitude and
 * LastLatitude from Const, with the time and the outlet, into NewOrderPointsGPS. The comment is
 * written on pause, on change and on close, DocTimeEnd is stamped on every stop, and the Deleted
 * checkbox writes DocState.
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

public class DocDataStoreCheck extends TabActivity {
	/**
	 * Document id from the "Id_Doc" extra; it goes into raw SQL and into update arguments.
	 */
	private Integer Id_Doc;
	private EventsData events;
	/**
	 * Read only in onCreate; later writes to the DocState column, including from onChangeDeleted,
	 * do not change this field.
	 */
	private Integer DocState = 0;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	events = DataAdapter.ConnectDataBase(DocDataStoreCheck.this);
    	SQLiteDatabase dbSQL = events.getWritableDatabase();
		setContentView(R.layout.doc_data_storecheck);
			// get the values intented to this from the Intent
			
		Id_Doc = getIntent().getExtras().getInt("Id_Doc");
		TabHost mTabHost = getTabHost(); 
		// The goods tab gets the same Id_Doc, so both tabs work on one Schet row.
		Intent i_DocDataSelected = new Intent(DocDataStoreCheck.this, DocDataSelected_StoreCheck.class);
		i_DocDataSelected.putExtra("Id_Doc", Id_Doc);
		Cursor Cursor2 = dbSQL.rawQuery("select * from Schet where _id="+ Id_Doc +";",null);
		Cursor2.moveToFirst();
		// moveToFirst is not checked, so the Schet row must exist or getInt fails.
		DocState = Cursor2.getInt(Cursor2.getColumnIndexOrThrow("DocState"));
		Cursor2.close();
			
        mTabHost.addTab(mTabHost.newTabSpec("tab_test1")
                .setIndicator("Основні")
                .setContent(R.id.textview4));
        mTabHost.addTab(mTabHost.newTabSpec("tab_test2")
                .setIndicator("Товари")
                .setContent(i_DocDataSelected));    	
        
        // Index 1 is the second tab added, so the activity opens on "Товари".
        mTabHost.setCurrentTab(1);
        mTabHost.setOnTabChangedListener (new TabHost.OnTabChangeListener ()
        {
        @Override 
		public void onTabChanged(String tabName) {

				if (tabName.equals("tab_test2"))
				{
				} else if (tabName.equals("tab_test3"))
				{
				} else{
					
				}
			}
        });
        // Fills the header before the visit prompt; onResume fills it again right afterwards.
        RefreshScreen();
    	// Only the exact value "true" skips the visit prompt; a missing UnUseGPS row or any other
    	// value shows the dialog.
    	Cursor Cursor1 = dbSQL.rawQuery("select * from Const where _id='"+"UnUseGPS"+"';", null);
    	  if (Cursor1.getCount()==0){
    	  }else
    	  {
    	  		Cursor1.moveToFirst(); 		        
    	  		if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("true")){
    	  			Cursor1.close();
    	  			return;
    	  		}
    	  }
    	  Cursor1.close();
  	  AlertDialog.Builder builder = new AlertDialog.Builder(
  	  		  DocDataStoreCheck.this);
  	  
  	    builder.setTitle("Фіксація візиту");
  	    builder.setMessage("Зафіксувати поточне місцезнаходження як місце візиту в торгову точку?");
  	    builder.setPositiveButton("OK",
  	  		      new DialogInterface.OnClickListener() {
  	  		        public void onClick(DialogInterface dialog, int which) {
  	  		  	    	// Both LastLongitude and LastLatitude must exist as exactly one Const row
  	  		  	    	// each; otherwise the dialog closes and nothing is inserted.
  	  		  	    	SQLiteDatabase dbSQL = events.getWritableDatabase();
  	  		  	    	Cursor CursorG1 = dbSQL.rawQuery("select * from Const where _id='"+"LastLongitude"+"';", null);
  	  		  	    	if (CursorG1.getCount()==1){
  	  		  	    		CursorG1.moveToFirst();
  	  		  	    	}else{
  	  		  	    		dialog.dismiss();
  	  		  	    		return;
  	  		  	    		
  	  		  	    	}
  	  		  	    	
  	  		  	    	Cursor CursorG2 = dbSQL.rawQuery("select * from Const where _id='"+"LastLatitude"+"';", null);
  	  		  	    	if (CursorG2.getCount()==1){
  	  		  	    		CursorG2.moveToFirst();
  	  		  	    	}else{
  	  		  	    		dialog.dismiss();
  	  		  	    		return;
  	  		  	    	}
  	  		  	    	
  	  		  	    	// The outlet is found through Schet.KontragentID, and its Adress is stored
  	  		  	    	// as TTNAme next to the id.
  	  		  	    	Cursor Cursor2 = dbSQL.rawQuery("select * from Schet where _id="+ String.valueOf(Id_Doc) +";",null);
  	  		  	    	Cursor2.moveToFirst();
  	  		  	    	String Id_TT = Cursor2.getString(Cursor2.getColumnIndexOrThrow("KontragentID"));
  	  		  	    	
  	  		  	      	Cursor Cursor4 = dbSQL.rawQuery("select * from TorgTochkiKontragenta where _id='"+  Id_TT +"';",null);
  	  		  	    	Cursor4.moveToFirst();		        	 
  	  		  	         
  	  		  	    	
  	  		  	    	ContentValues values = new ContentValues();
  	  		  	    	values.put("Longitude",CursorG1.getString(CursorG1.getColumnIndexOrThrow("Value")));
  	  		  	    	values.put("Latitude",CursorG2.getString(CursorG2.getColumnIndexOrThrow("Value")));
  	  		  	    	// Time holds the full timestamp as yyyy-MM-dd HH:mm:ss and Date only
  	  		  	    	// yyyy-MM-dd, both read from the device clock when OK is tapped.
  	  		  	    	values.put("Time",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
  	  		  	    	values.put("TTNAme",Cursor4.getString(Cursor4.getColumnIndexOrThrow("Adress")));
  	  		  	    	values.put("TT_ID",Id_TT);
  	  		  	    	values.put("Date",new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
  	  		  	    	// insertOrThrow throws SQLException if the insert fails, and that
  	  		  	    	// exception leaves onClick before the dialog is dismissed.
  	  		  	    	dbSQL.insertOrThrow("NewOrderPointsGPS",null,values);
  	  		  	    	
  	  		  	    	
  	  		          dialog.dismiss();
  	  		        }
  	  		      });
  	    builder.setNegativeButton("Cancel",
  	  		      new DialogInterface.OnClickListener() {
  	  		        public void onClick(DialogInterface dialog, int which) {
  	  		          // Do nothing
  	  		          dialog.dismiss();
  	  		        }
  	  		      });

  	    AlertDialog alert = builder.create();
  	    alert.show();                    		
	}

	
	public void RefreshScreen()
	{
    	// Refills the Deleted checkbox, the stored comment and the outlet header from the Schet
    	// row; the tab host calls it from onCreate and onResume.
    	SQLiteDatabase dbSQL = events.getWritableDatabase();
    	Cursor Cursor2 = dbSQL.rawQuery("select * from Schet where _id="+ Id_Doc +";",null);
    	Cursor2.moveToFirst();
    	String PriceTypeID = Cursor2.getString(Cursor2.getColumnIndexOrThrow("PriceTypeID"));
    	String WarehouseID = Cursor2.getString(Cursor2.getColumnIndexOrThrow("WarehouseID"));

    	CheckBox Deleted = (CheckBox)findViewById(R.id.Deleted);
    	
    	// Only DocState 1 ticks the box; this method never unticks it, so other values leave the
    	// checkbox as it was.
    	if (Cursor2.getInt(Cursor2.getColumnIndexOrThrow("DocState"))==1)
    	{
    		Deleted.setChecked(true);
    	}

    	EditText text = (EditText)findViewById(R.id.CommentEditText);
    	text.setText(Cursor2.getString(Cursor2.getColumnIndexOrThrow("Comment")));
    	Cursor Cursor3 = dbSQL.rawQuery("select * from Project_PriceType where _id='"+  PriceTypeID +"';",null);
    	if (Cursor3.getCount()>0){
    		Cursor3.moveToFirst();
    	}
    	
    	Cursor CursorW = dbSQL.rawQuery("select * from Warehouses where _id='"+  WarehouseID +"';",null);
    	if (CursorW.getCount()>0){
    		CursorW.moveToFirst();   	
    	}
	  	// Same header format as the goods tab: the outlet address on one line, then the weekday
	  	// and the date.
	  	Cursor Cursor4 = dbSQL.rawQuery("select * from TorgTochkiKontragenta where _id='"+  Cursor2.getString(Cursor2.getColumnIndexOrThrow("KontragentID")) +"';",null);
    	Cursor4.moveToFirst();		        	 
        EditText text2 = (EditText)findViewById(R.id.TT_NAME);
    	text2.setText(Cursor4.getString(Cursor4.getColumnIndexOrThrow("Adress"))+"\n"+DataAdapter.GetDayOfWeek()+"  "+new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime()));        
    	// All four cursors are closed here once their values have been copied into the views.
    	Cursor2.close();
    	Cursor3.close();
    	CursorW.close();
    	Cursor4.close();
        
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    RefreshScreen();
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    // The comment is saved only while the document's state is 0 or 1, and it is passed through
	    // FileTransfer.xmlEscapeText before storing.
	    if (DocState<=1){
	    	EditText text = (EditText)findViewById(R.id.CommentEditText);
	    	String xmlNonCompliantString = text.getText().toString();
	    	String xmlCompliantString = FileTransfer.xmlEscapeText(xmlNonCompliantString);
	    	ContentValues values = new ContentValues();
	    	values.put("Comment",xmlCompliantString);
			SQLiteDatabase dbSQL = events.getWritableDatabase(); 
		    String[] args = {Id_Doc.toString()};
			dbSQL.update("Schet",values,"_id=?",args);      				    
	    }

	}
	
	/**
	 * finish still leads to onPause and onStop, so the comment and DocTimeEnd are written as the
	 * activity closes.
	 */
	public void onClose(View view) {
		finish();
	}
	
	@Override
	protected void onStop() {
	    super.onStop();

    	// Runs on every stop whatever the DocState, overwriting DocTimeEnd with the time of day in
    	// HH:mm:ss.
    	ContentValues values = new ContentValues();
    	values.put("DocTimeEnd",new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime()));
		SQLiteDatabase dbSQL = events.getWritableDatabase(); 
	    String[] args = {Id_Doc.toString()};
		dbSQL.update("Schet",values,"_id=?",args);      				 

	}
	
	
	public void onCloseDocument(View view) {
		SQLiteDatabase dbSQL = events.getWritableDatabase(); 
     	// The single | evaluates both comparisons; the condition is true for DocState 0 or 1, and
     	// the same comment update is then run twice.
     	if (DocState==0 | DocState==1){
			EditText text = (EditText)findViewById(R.id.CommentEditText);
			String xmlNonCompliantString = text.getText().toString();
			String xmlCompliantString = FileTransfer.xmlEscapeText(xmlNonCompliantString);
			ContentValues values = new ContentValues();
			values.put("Comment",xmlCompliantString);
		    String[] args2 = {Id_Doc.toString()};
			dbSQL.update("Schet",values,"_id=?",args2);      		

		    String[] args = {Id_Doc.toString()};
			dbSQL.update("Schet",values,"_id=?",args);      				 
     	}
      	// With no UserID row the value defaults to 1; a Value that is not an integer makes
      	// parseInt throw before finish is reached.
      	Cursor Cursor1 = dbSQL.rawQuery("select * from Const where _id='"+"UserID"+"';", null);
     	Integer UserID;
      	if (Cursor1.getCount()==0)
    	{
      		UserID = 1;
    	}else
    	{
    		Cursor1.moveToFirst(); 
    		UserID = Integer.parseInt(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
    	}
		finish(); 
	}
	
	public void onChangeComment(View view) {
	// Saves the escaped comment at once and hides the soft keyboard from the comment field's
	// window.
	if (DocState<=1){
		EditText text = (EditText)findViewById(R.id.CommentEditText);
		String xmlNonCompliantString = text.getText().toString();
		String xmlCompliantString = FileTransfer.xmlEscapeText(xmlNonCompliantString);
		ContentValues values = new ContentValues();
		values.put("Comment",xmlCompliantString);
		SQLiteDatabase dbSQL = events.getWritableDatabase(); 
	    String[] args = {Id_Doc.toString()};
		dbSQL.update("Schet",values,"_id=?",args);      				    
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
	}
    }
	
	public void onChangeDeleted(View view) {
	if (DocState<=1){
		CheckBox Deleted = (CheckBox)findViewById(R.id.Deleted); 
		ContentValues values = new ContentValues();
		// ContentValues stores the Boolean as 1 when ticked and 0 when not, which are the DocState
		// values the goods tab treats as closed and open.
		values.put("DocState",Deleted.isChecked());
		SQLiteDatabase dbSQL = events.getWritableDatabase(); 
	    String[] args = {Id_Doc.toString()};
		dbSQL.update("Schet",values,"_id=?",args);      				    
	}
    }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         
    	if (DocState>1)
	    	{
	    
	    	}
    	
    }
        
}
