package com.PeldaVex;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

/**
 * Lists the rows of the DataBases table and lets the user mark one row as primary by writing "Так"
 * into IsPrimary.
 */
public class DatabasesManager extends ListActivity {
	private GlobalDB GDB;
    boolean FirstTimeSpinner;
    Cursor Cursor1;
    Integer CurPos;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.databases);
        
        RefreshScreen();
    }
    public void RefreshScreen(){
        // The first call builds the GlobalDB, each call a new query; startManagingCursor ties the
        // cursor to the activity lifecycle.
        if (GDB == null) GDB = new GlobalDB(this);
        Cursor1 = GDB.getReadableDatabase().rawQuery("select * from DataBases;", null);
        startManagingCursor(Cursor1);
        ListAdapter adapter = new SimpleCursorAdapter(
                this, // Context.
                R.layout.databases_row, // Specify the row template to use.
                Cursor1, // Pass in the query result as the data source.
                new String[] {"FileName", "Description", "IsPrimary" }, // Specify the result columns to display.
                new int[] {  R.id.text1a,R.id.text1b, R.id.text1c }  ); // Specify the corresponding layout elements where we want the columns to go.
        setListAdapter(adapter);
        // No databases registered yet: add the main one as primary.
        if (Cursor1.getCount() == 0){
        	ContentValues values = new ContentValues();
        	values.put("FileName", "MobileTrade.db");
        	values.put("Description", "Основна база даних");
        	values.put("IsPrimary", "Так");
        	GDB.getWritableDatabase().insertOrThrow("DataBases", null, values);
            // Query again after the insert so the list shows the row just added.
            GDB = new GlobalDB(this);
            Cursor1 = GDB.getReadableDatabase().rawQuery("select * from DataBases;", null);
            startManagingCursor(Cursor1);
            ListAdapter adapter1 = new SimpleCursorAdapter(
                    this, // Context.
                    R.layout.databases_row, // Specify the row template to use.
                    Cursor1, // Pass in the query result as the data source.
                    new String[] {"FileName", "Description", "IsPrimary" }, // Specify the result columns to display.
                    new int[] {  R.id.text1a,R.id.text1b, R.id.text1c }  ); // Specify the corresponding layout elements where we want the columns to go.
            setListAdapter(adapter1);        	
        }
    	
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    }
   
    public void onTextView_NewDB(View view){
		Intent i = new Intent(this, Password.class); 
		i.putExtra("old_value",""); 
		i.putExtra("Descr","Пароль!");
		startActivityForResult(i, 4);    	
    	
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Request code 4 is the Password activity started in onTextView_NewDB.
       if (requestCode == 4) {
           if(resultCode == RESULT_OK){      
        	   // Only text equal to the NewDatabasePassword setting opens NewDatabase; any other
        	   // text shows a toast. A RESULT_OK reply must carry "mytext", because it is read
        	   // without a null check.
        	   if (data.getStringExtra("mytext").equals(getString(R.string.NewDatabasePassword))){
    			   Intent i = new Intent(this, NewDatabase.class); 
    			   startActivity(i);
        	   } else{
        		   Toast.makeText(this, "Ви не адміністратор!!!", Toast.LENGTH_SHORT).show();
        	   }        	   
           } 
       }
   }    
    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
    	
		// Set before each menu opens, so the selection made by setSelection below is not treated
		// as a user choice.
		FirstTimeSpinner=true;
		CurPos=position;
    	Spinner spinner = (Spinner) findViewById(R.id.Spinner01);
    	ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,new String[] { "Встановити, як робочу","Відміна" });
    	spinner.setAdapter(spinnerArrayAdapter);
    	// Index 1 is "Відміна", so cancel is the default.
    	spinner.setSelection(1);
    	spinner.setOnItemSelectedListener(new MyOnItemSelectedListener()); 
    	spinner.performClick();
    }    
    public void onPressOK(View view){
          Intent data = new Intent();
          setResult(RESULT_OK, data);            
          finish();
    }
	
	 public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

		    	SQLiteDatabase dbSQL;
		        // The first call comes from the initial selection, not from the user.
		        if (!FirstTimeSpinner){
		        	dbSQL=GDB.getReadableDatabase();
		        	switch (pos) {
		            case 0: // Встановити, як робочу. 
		            	{
		            		// First clear every row marked "Так", then mark the clicked row.
		            		// Afterwards only rows with the chosen FileName hold the flag.
		            		ContentValues values = new ContentValues();
		            		values.put("IsPrimary", "");       	
		            		String[] args = {"Так"};
		            		dbSQL.update("DataBases", values, "IsPrimary=?", args);
		            		values.put("IsPrimary", "Так");       	
		            		// CurPos is a position in the list's cursor. Cursor1 must still be
		            		// that cursor, which holds until RefreshScreen replaces it.
		            		Cursor1.moveToPosition(CurPos);
		            		String[] args1 = {Cursor1.getString(Cursor1.getColumnIndexOrThrow("FileName"))};
		            		dbSQL.update("DataBases", values, "FileName=?", args1);
		            		RefreshScreen();
		            	}
		            break;		
		            
		        	}
		        }
		        // The flag flips on every call, so calls alternate between skipped and handled.
		        FirstTimeSpinner=FirstTimeSpinner?false:true;
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {
		    }
		}	    
}
