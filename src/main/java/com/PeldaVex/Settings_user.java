/*
 * Android settings screen that copies per-user values from the Const key/value table (rows keyed
 * by _id, text in Value) into form fields, and writes them back when saved. onCreate reads each
 * key and falls back to a built-in default when the row is missing. onSaveSettings first makes
 * sure every key has a row, then updates each one; checkboxes are stored as the strings "true" and
 * "false". The other handlers write a license request file, zip it and upload it, wipe the order
 * tables, and open a screen-type spinner or a date picker. The date picker and DateEditText share
 * dateAndTime and the yyyy-MM-dd layout.
 */
package com.PeldaVex;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Settings_user extends Activity {
	
	/**
	 * Fallback for both ServerIPLocal and ServerIPInternet in onButtonClick_AskLicense when Const
	 * has no row for that key.
	 */
	String DefaultIP = "192.168.1.1";
	/**
	 * Set in onCreate and used by every handler, so no handler may run before onCreate has
	 * connected.
	 */
	private EventsData events;
	/**
	 * Set to true each time the spinner is rebuilt, so the listener skips the selection event
	 * caused by setSelection; the listener flips it on every call.
	 */
	boolean FirstTimeSpinner;
	/**
	 * Shared by onDateChange, setDate and dateSetListener; holds the last parsed or picked date,
	 * and starts at the moment the activity object was built.
	 */
	private Calendar dateAndTime=Calendar.getInstance();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_settings_user);

		events = DataAdapter.ConnectDataBase(this);
		SQLiteDatabase dbSQL = events.getReadableDatabase();
		
		// Filled from FileTransfer on every open rather than from Const; onSaveSettings never
		// stores this field.
		EditText IMEIEditText = (EditText) findViewById(R.id.IMEIEditText);
		IMEIEditText.setText(FileTransfer.getIMEI(this));
		
		// A missing Const row only sets a default in the form; onSaveSettings creates the row
		// before its update.
		Cursor Cursor1 = dbSQL.rawQuery("select * from Const where _id='UserID';", null);		
		EditText UserIDEditText = (EditText) findViewById(R.id.UserIDEditText);		
		if (Cursor1.getCount() == 0) {
			UserIDEditText.setText("1");
		} else {
			Cursor1.moveToFirst();
			UserIDEditText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
		}	

		Cursor1.close();
		Cursor1 = dbSQL.rawQuery("select * from Const where _id='UserName';", null);		
		EditText UserNameEditText = (EditText) findViewById(R.id.UserNameEditText);		
		if (Cursor1.getCount() == 0) {
			UserNameEditText.setText("User");
		} else {
			Cursor1.moveToFirst();
			UserNameEditText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
		}	

		Cursor1.close();
		Cursor1 = dbSQL.rawQuery("select * from Const where _id='PayNowTypeOrder';", null);		
		CheckBox PayNowTypeOrder = (CheckBox) findViewById(R.id.PayNowTypeOrder);		
		if (Cursor1.getCount() == 0) {
			PayNowTypeOrder.setChecked(false);
		} else {
			Cursor1.moveToFirst();
			if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("true")) {
				PayNowTypeOrder.setChecked(true);
			} else {
				PayNowTypeOrder.setChecked(false);
			}
		}	

		Cursor1.close();
		Cursor1 = dbSQL.rawQuery("select * from Const where _id='OrderNomenklaturaByCode';", null);		
		CheckBox OrderNomenklaturaByCode = (CheckBox) findViewById(R.id.OrderNomenklaturaByCode);		
		if (Cursor1.getCount() == 0) {
			OrderNomenklaturaByCode.setChecked(false);
		} else {
			Cursor1.moveToFirst();
			if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("true")) {
				OrderNomenklaturaByCode.setChecked(true);
			} else {
				OrderNomenklaturaByCode.setChecked(false);
			}
		}
		
		Cursor1.close();
		Cursor1 = dbSQL.rawQuery("select * from Const where _id='StocksWithoutSales';", null);		
		CheckBox StocksWithoutSales = (CheckBox) findViewById(R.id.StocksWithoutSales);		
		if (Cursor1.getCount() == 0) {
			StocksWithoutSales.setChecked(false);
		} else {
			Cursor1.moveToFirst();
			if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("true")) {
				StocksWithoutSales.setChecked(true);
			} else {
				StocksWithoutSales.setChecked(false);
			}
		}
		
		Cursor1.close();
		Cursor1 = dbSQL.rawQuery("select * from Const where _id='HideWithoutStocks';", null);		
		CheckBox HideWithoutStocks = (CheckBox) findViewById(R.id.HideWithoutStocks);		
		if (Cursor1.getCount() == 0) {
			HideWithoutStocks.setChecked(false);
		} else {
			Cursor1.moveToFirst();
			if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("true")) {
				HideWithoutStocks.setChecked(true);
			} else {
				HideWithoutStocks.setChecked(false);
			}
		}	
		
		Cursor1.close();
		Cursor1 = dbSQL.rawQuery("select * from Const where _id='ScreenType';", null);		
		EditText ScreenTypeEditText = (EditText) findViewById(R.id.ScreenTypeEditText);		
		if (Cursor1.getCount() == 0) {
			ScreenTypeEditText.setText("Планшет");
		} else {
			Cursor1.moveToFirst();
			ScreenTypeEditText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
		}	
		
		Cursor1.close();
		Cursor1 = dbSQL.rawQuery("select * from Const where _id='ActiveDate';", null);
		EditText  text = (EditText)findViewById(R.id.DateEditText);
		if (Cursor1.getCount() == 0) {
			// Uses the same fixed yyyy-MM-dd layout that onDateChange later slices by character
			// position.
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			text.setText(dateFormat.format(Calendar.getInstance().getTime()));
		} else {
			Cursor1.moveToFirst();
			text.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
			// stored dates before 2016 are replaced with today
			if (Integer.parseInt(text.getText().toString().substring(0, 4))< 2016){
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				text.setText(dateFormat.format(Calendar.getInstance().getTime()));}
				// Despite the indentation, this runs whenever an ActiveDate row exists, whether or
				// not the year was replaced.
				text.requestFocus();
		}
		
		Cursor1.close();
	}

	/**
	 * Rebuilds the three-item spinner on each click and opens its dropdown with performClick,
	 * preselecting item 2 (the cancel entry). FirstTimeSpinner must be true before setSelection so
	 * the listener ignores the event that call produces.
	 */
	public void onChangePasswordScreenType(View view) {
		FirstTimeSpinner = true;
		Spinner spinner = (Spinner) findViewById(R.id.Spinner01);
	    ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item,new String[] { "Планшет","Смартфон","Відміна" });
	    spinner.setAdapter(spinnerArrayAdapter);	        
	    spinner.setSelection(2);
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
		spinner.performClick();
	}

	public void onSaveSettings(View view) {
		SQLiteDatabase dbSQL = events.getWritableDatabase();
		// insert or ignore creates any missing key with an empty Value and leaves existing rows as
		// they are. The updates below match by _id only, so without this step they would silently
		// change nothing for keys that have never been saved.
		for (String Key : new String[] { "UserID", "ScreenType", "UserName", "PayNowTypeOrder", "OrderNomenklaturaByCode",
				"StocksWithoutSales", "HideWithoutStocks", "LastLongitude", "LastLatitude", "ActiveDate" }) {
			dbSQL.execSQL("insert or ignore into Const (_id, Value) values (?, '')", new Object[] { Key });
		}

		EditText UserIDEditText = (EditText) findViewById(R.id.UserIDEditText);
		ContentValues values = new ContentValues();
		values.put("Value", UserIDEditText.getText().toString());
		String[] whereArgs = { "UserID" };
		dbSQL.update("Const", values, "_id=?", whereArgs);

		EditText ScreenTypeEditText = (EditText) findViewById(R.id.ScreenTypeEditText);
		ContentValues values1 = new ContentValues();
		values1.put("Value", ScreenTypeEditText.getText().toString());
		String[] whereArgs1 = { "ScreenType" };
		dbSQL.update("Const", values1, "_id=?", whereArgs1);
		
		EditText UserNameEditText = (EditText) findViewById(R.id.UserNameEditText);
		ContentValues values2 = new ContentValues();
		values2.put("Value", UserNameEditText.getText().toString());
		String[] whereArgs2 = { "UserName" };
		dbSQL.update("Const", values2, "_id=?", whereArgs2);

		CheckBox PayNowTypeOrder = (CheckBox) findViewById(R.id.PayNowTypeOrder);
		ContentValues values3 = new ContentValues();
		// Writing _id here sets the key to its own value, so the row keeps its identity.
		values3.put("_id", "PayNowTypeOrder");
		if (PayNowTypeOrder.isChecked()) {
			values3.put("Value", "true");
		} else {
			values3.put("Value", "false");
		}
		String[] whereArgs3 = { "PayNowTypeOrder" };
		dbSQL.update("Const", values3, "_id=?", whereArgs3);

		CheckBox OrderNomenklaturaByCode = (CheckBox) findViewById(R.id.OrderNomenklaturaByCode);
		values3 = new ContentValues();
		if (OrderNomenklaturaByCode.isChecked()) {
			values3.put("Value", "true");
		} else {
			values3.put("Value", "false");
		}
		String[] whereArgs4 = { "OrderNomenklaturaByCode" };
		dbSQL.update("Const", values3, "_id=?", whereArgs4);		

		CheckBox StocksWithoutSales = (CheckBox) findViewById(R.id.StocksWithoutSales);
		values3 = new ContentValues();
		if (StocksWithoutSales.isChecked()) {
			values3.put("Value", "true");
		} else {
			values3.put("Value", "false");
		}
		String[] whereArgs5 = { "StocksWithoutSales" };
		dbSQL.update("Const", values3, "_id=?", whereArgs5);	
		
		CheckBox HideWithoutStocks = (CheckBox) findViewById(R.id.HideWithoutStocks);
		values3 = new ContentValues();
		if (HideWithoutStocks.isChecked()) {
			values3.put("Value", "true");
		} else {
			values3.put("Value", "false");
		}
		String[] whereArgs6 = { "HideWithoutStocks" };
		dbSQL.update("Const", values3, "_id=?", whereArgs6);
		
		// Every save resets LastLongitude and LastLatitude to empty strings, whatever they held
		// before.
		ContentValues values4 = new ContentValues();
		values4.put("Value", "");
		String[] whereArgs7 = { "LastLongitude" };
		dbSQL.update("Const", values4, "_id=?", whereArgs7);	
		
		ContentValues values5 = new ContentValues();
		values5.put("Value", "");
		String[] whereArgs8 = { "LastLatitude" };
		dbSQL.update("Const", values5, "_id=?", whereArgs8);	

		EditText DateEditText = (EditText) findViewById(R.id.DateEditText);
		values3 = new ContentValues();
		// The date is stored exactly as typed; onCreate reads its first four characters back as
		// the year.
		values3.put("Value", DateEditText.getText().toString());
		String[] whereArgs9 = { "ActiveDate" };
		dbSQL.update("Const", values3, "_id=?", whereArgs9);

		// Closes the screen only after all updates have run.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}


	/**
	 * Reads UserID and the server settings from Const, writes the FileTransfer.getIMEI value to
	 * license_<UserID>.xml in external storage, then zips and uploads that file. The toast shown
	 * depends on the upload's boolean result.
	 */
	public void onButtonClick_AskLicense(View view) {

		Integer ID_Pocket;
		SQLiteDatabase dbSQL = events.getWritableDatabase();
		Cursor Cursor1 = dbSQL.rawQuery("select * from Const where _id='UserID';", null);
		if (Cursor1.getCount() == 0) {
			// With no UserID row the file becomes license_1.xml, matching the "1" default shown by
			// onCreate.
			ID_Pocket = 1;
		} else {
			Cursor1.moveToFirst();
			ID_Pocket = Integer.parseInt(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
		}

		String ServerIPLocal;
		Cursor1 = dbSQL.rawQuery("select * from Const where _id='ServerIPLocal';", null);
		if (Cursor1.getCount() == 0) {
			ServerIPLocal=DefaultIP;
		} 
		else {
			Cursor1.moveToFirst();
			ServerIPLocal=Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
		}
		String ServerIPInternet;
		Cursor1 = dbSQL.rawQuery("select * from Const where _id='ServerIPInternet';", null);
		if (Cursor1.getCount() == 0) {
			ServerIPInternet=DefaultIP;
		} 
		else {
			Cursor1.moveToFirst();
			ServerIPInternet=Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
		}
		// ServerPort stays 0 when Const has no ServerPort row.
		int ServerPort=0;
		Cursor1 = dbSQL.rawQuery("select * from Const where _id='ServerPort';", null);
		if (Cursor1.getCount() > 0) {
			Cursor1.moveToFirst();
			ServerPort=Cursor1.getInt(Cursor1.getColumnIndexOrThrow("Value"));
		}


		try {
			// For a UserID of 7 this gives <external storage>/license_7.xml; any existing content
			// is overwritten by the FileWriter below.
			File file = new File(Environment.getExternalStorageDirectory().getPath() + "/license_" + ID_Pocket.toString() + ".xml");

			if (!file.exists()) {
				// A false return only shows a toast; the write is still attempted, and any
				// exception it throws lands in the catch below.
				if (!file.createNewFile()) {
					Toast.makeText(this, "Немає карти памяті!!!", Toast.LENGTH_SHORT).show();
				}
			}				

			BufferedWriter outFile = new BufferedWriter(new FileWriter(file));
			outFile.write(FileTransfer.getIMEI(this));
			outFile.flush();
			outFile.close();
		}
		catch (Exception e) {
			Toast.makeText(this, "Помилка запиту пароля!!!", Toast.LENGTH_SHORT).show();
		}

		// The upload runs on the main thread, so network access there is allowed first.
		if(android.os.Build.VERSION.SDK_INT>9)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// ZipFile takes the base name and the extension separately; UploadDataZip gets both
		// addresses, the same base name and the port.
		FileTransfer.ZipFile("license_" + ID_Pocket.toString(),".xml");
		if (FileTransfer.UploadDataZip(ServerIPLocal,ServerIPInternet,"license_" + ID_Pocket.toString(),ServerPort)){
			Toast.makeText(this, "Файл успішно відправлений!!!", Toast.LENGTH_SHORT).show();
		}
		else{
			Toast.makeText(this, getString(R.string.NoConnection), Toast.LENGTH_SHORT).show();
		}
		Cursor1.close();
	}

	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

	    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
	    	EditText ScreenTypeEditText = (EditText) findViewById(R.id.ScreenTypeEditText);
	    	// the first call comes from setSelection and is ignored
	        if (!FirstTimeSpinner)
	        	switch(pos) {
	        		case 0:
	        			ScreenTypeEditText.setText("Планшет");
	        		    break;
	        		case 1:
	        			ScreenTypeEditText.setText("Смартфон");
	        			break;
	        		case 2:
	        			// The cancel entry only shows a toast and leaves ScreenTypeEditText
	        			// unchanged.
	        			Toast.makeText(parent.getContext(), "Відміна", Toast.LENGTH_LONG).show();
	        			break;
	        	}
	        // Trace: the call triggered by setSelection arrives with the flag true, is skipped and
	        // sets it false; the user's pick is then applied and sets it back to true.
	        FirstTimeSpinner = FirstTimeSpinner?false:true;
	    }

	    public void onNothingSelected(AdapterView<?> parent) {
		}
	}	

	/**
	 * Deletes every row of eight tables, with no where clause and no confirmation. Const is not
	 * touched, so the settings survive.
	 */
	public void onButtonClick_DeleteAllOrders(View view) {

		SQLiteDatabase dbSQL = events.getWritableDatabase();
		dbSQL.delete("PositionGPS", null, null);
		dbSQL.delete("NewOrderPointsGPS", null, null);
		dbSQL.delete("Messages", null, null);
		dbSQL.delete("PlanVisitov", null, null);
		dbSQL.delete("Schet", null, null);
		dbSQL.delete("Schet_Nomenklatura", null, null);
		dbSQL.delete("Schet_NewClient", null, null);
		dbSQL.delete("Schet_Pay", null, null);
		Toast.makeText(this, "Замовлення видалено!!!", Toast.LENGTH_LONG).show();
	}

	/**
	 * Loads dateAndTime from the text field when it matches yyyy-MM-dd, then opens the picker
	 * through setDate.
	 */
	public void onDateChange(View v) {
		EditText  text = (EditText)findViewById(R.id.DateEditText);
		try {
			dateAndTime.set(Calendar.YEAR, Integer.parseInt(text.getText().toString().substring(0, 4)));
			// Calendar months are zero-based, so the text "07" at positions 5–7 becomes month 6.
			dateAndTime.set(Calendar.MONTH, Integer.parseInt(text.getText().toString().substring(5, 7))-1);
			dateAndTime.set(Calendar.DAY_OF_MONTH,Integer.parseInt(text.getText().toString().substring(8,10)));
		} catch (Exception e) {
			// Other text, e.g. "2024-3-5", stops here; the picker opens on what dateAndTime holds.
		}
		setDate(v);
	}

	/**
	 * Opens the picker on whatever dateAndTime holds; the chosen date is delivered to
	 * dateSetListener, not returned here.
	 */
	public void setDate(View v) {
		new DatePickerDialog(this, dateSetListener,dateAndTime.get(Calendar.YEAR),
				dateAndTime.get(Calendar.MONTH),
				dateAndTime.get(Calendar.DAY_OF_MONTH))
		.show();
	}
	/**
	 * Copies the picked date into dateAndTime and formats it back into DateEditText, where
	 * onSaveSettings reads it. The picker's zero-based monthOfYear is stored unchanged and the
	 * formatter adds one, so monthOfYear 6 is written as "07".
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH,dayOfMonth);
			EditText  text = (EditText)findViewById(R.id.DateEditText);
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			text.setText(dateFormat.format(dateAndTime.getTime()));
			text.requestFocus();			
		}
	};
}
