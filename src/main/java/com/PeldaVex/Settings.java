/*
 * Shows and edits the app's settings, which are kept as key/value rows in a Const table, with the
 * key in _id and the text in Value. onCreate reads each key, fills an EditText or CheckBox with
 * the stored text or a built-in default, and then calls UpdateConnetionType to show the rows for
 * the chosen connection type. Numeric fields are edited in the Keys activity and come back through
 * onActivityResult by request code. Three choice fields use spinners whose listeners share the
 * FirstTimeSpinner flag, and the date field uses a DatePickerDialog that shares the dateAndTime
 * calendar. onSaveSettings empties Const, writes every field back and closes the screen, while
 * onButtonClick_DeleteAllOrders clears the order, visit, GPS and message tables.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Widgets are looked up by id each time they are used rather than held in fields, so the only
 * state kept between callbacks is dateAndTime, events and FirstTimeSpinner.
 */
public class Settings  extends Activity {

	/**
	 * Calendar shared by onDateChange, setDate and dateSetListener. It starts at the moment the
	 * activity object is built and keeps whatever date was last parsed or picked, so when parsing
	 * fails the picker opens on that earlier date.
	 */
	private Calendar dateAndTime=Calendar.getInstance();
	
	// создаем обработчик результата установки даты
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
      // Called by the DatePickerDialog that setDate opens. The picker's month is zero-based like
      // Calendar.MONTH, so it is stored unchanged: picking 9 March 2017 gives monthOfYear 2, and
      // the field then reads "2017-03-09".
      public void onDateSet(DatePicker view, int year, int monthOfYear,
                            int dayOfMonth) {
        dateAndTime.set(Calendar.YEAR, year);
        dateAndTime.set(Calendar.MONTH, monthOfYear);
        dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        EditText DateEditText = (EditText)findViewById(R.id.DateEditText);
        // Uses the same yyyy-MM-dd pattern that onCreate writes and onDateChange parses by fixed
        // character offsets, so the three must stay in step.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        DateEditText.setText(df.format(dateAndTime.getTime()));
        DateEditText.requestFocus(); 
      }
    };

	/**
	 * Database helper returned by DataAdapter.ConnectDataBase in onCreate. onSaveSettings and
	 * onButtonClick_DeleteAllOrders take writable databases from it, so neither can work before
	 * onCreate has run.
	 */
	private EventsData events;

	/**
	 * Builds the whole form from Const before any button handler can run, running one query per
	 * key against a single readable database.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The layout must contain every id looked up below, because findViewById returns null for
	    // a missing id and the setText that follows would then throw.
	    setContentView(R.layout.project_settings);
	    
        //Подключение к БД
  	    events = DataAdapter.ConnectDataBase(Settings.this);
  		  	    
  	    // Открываем базу данных
  	    SQLiteDatabase dbSQL = events.getReadableDatabase();
	    
	    EditText IMEIEditText = (EditText)findViewById(R.id.IMEIEditText);
	    // The IMEI field is only filled for display: onSaveSettings never writes it to Const.
	    IMEIEditText.setText(FileTransfer.getIMEI(this));

	    // Собираем последние данные по ID
	    Cursor Cursor1;  
 	    // Each key below follows the same pattern. The code selects the row whose _id is the key
 	    // and uses a default when no row comes back; otherwise it takes the Value column of the
 	    // first row. With no UserID row, for example, the field shows "1".
 	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='UserID';", null);
 	   
 	    EditText UserIDEditText = (EditText)findViewById(R.id.UserIDEditText);
	    if (Cursor1.getCount() == 0) UserIDEditText.setText("1");
	    else {
	    	Cursor1.moveToFirst();
	    	// getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no Value
	    	// column, instead of returning -1.
	    	UserIDEditText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
	    }
	    
	    // Each cursor is closed before the variable is reassigned to the next query, so only one
	    // cursor is open at a time.
	    Cursor1.close();
	    // Собираем последние данные 
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='MaxCount';", null);
  	   
 	    EditText ChangeMaxEditText = (EditText)findViewById(R.id.MaxCountEditText);
	    // MaxCount defaults to "0". Its value is edited through Keys with request code 2.
	    if (Cursor1.getCount() == 0) ChangeMaxEditText.setText("0");
	    else {
	    	Cursor1.moveToFirst();
	    	ChangeMaxEditText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
	    }
	    
	    Cursor1.close();
	    // Собираем последние данные 
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='MinSum';", null);
  	   
 	    EditText MinSumEditText = (EditText)findViewById(R.id.MinSumEditText);
	    // MinSum defaults to "0", and its Keys request code is 5.
	    if (Cursor1.getCount() == 0) MinSumEditText.setText("0");
	    else {
	    	Cursor1.moveToFirst();
	    	MinSumEditText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
	    }
	    
	    Cursor1.close();
	    // Собираем последние данные 
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='KeepDocs';", null);
  	   
 	    EditText KeepDocsEditText = (EditText)findViewById(R.id.KeepDocsEditText);
	    // KeepDocs defaults to "60" when the row is absent, and its Keys request code is 4.
	    if (Cursor1.getCount() == 0) KeepDocsEditText.setText("60");	    
	    else {
	    	Cursor1.moveToFirst();
	    	KeepDocsEditText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
	    }
 	    	    
	    Cursor1.close();
 	    // Собираем последние данные
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='MaxCountUnUsed';", null);
  	   
 	    EditText ChangeMaxUnUsedEditText = (EditText)findViewById(R.id.MaxCountUnUsedEditText);
	    // MaxCountUnUsed defaults to "0", and its Keys request code is 3.
	    if (Cursor1.getCount() == 0) ChangeMaxUnUsedEditText.setText("0");
	    else {
	    	Cursor1.moveToFirst();
	    	ChangeMaxUnUsedEditText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
	    }
	    	    
	    Cursor1.close();
 	    // Собираем последние данные по UserName
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='UserName';", null);
  	   
 	    EditText UserNameEditText = (EditText)findViewById(R.id.UserNameEditText);
	    // UserName defaults to "User".
	    if (Cursor1.getCount() == 0) UserNameEditText.setText("User");
	    else {
	    	Cursor1.moveToFirst();
	    	UserNameEditText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
	    }
	    
	    Cursor1.close();
  	    // Собираем последние данные по License
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='License';", null);
  	   
 	    EditText LicenseEditText = (EditText)findViewById(R.id.LicenseEditText);
	    // An absent License row shows an empty field, and a later save then stores an empty string
	    // under License instead of leaving the key out.
	    if (Cursor1.getCount() == 0) LicenseEditText.setText("");
	    else {
	    	Cursor1.moveToFirst();
	    	LicenseEditText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
	    }
	    
	    Cursor1.close();
  	    // Собираем последние данные по LicenseCorp
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='LicenseCorp';", null);
  	   
 	    EditText LicenseCorpEditText = (EditText)findViewById(R.id.LicenseCorpEditText);
	    if (Cursor1.getCount() == 0) LicenseCorpEditText.setText("");
	    else {
	    	Cursor1.moveToFirst();
	    	LicenseCorpEditText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
	    }	    

	    Cursor1.close();
  	    // Собираем последние данные 
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='PictureHeight';", null);
  	   
 	    EditText PictureHeight = (EditText)findViewById(R.id.PictureHeight);
	    // PictureHeight and PictureWeight both default to "100". They stay as text here, and
	    // nothing checks that they are numbers, either here or on save.
	    if (Cursor1.getCount() == 0) PictureHeight.setText("100");
	    else {
	    	Cursor1.moveToFirst();
	    	PictureHeight.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
	    }
	    
	    Cursor1.close();
  	    // Собираем последние данные 
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='PictureWeight';", null);
  	   
 	    EditText PictureWeight = (EditText)findViewById(R.id.PictureWeight);
	    if (Cursor1.getCount() == 0) PictureWeight.setText("100");
	    else {
	    	Cursor1.moveToFirst();
	    	PictureWeight.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
	    }
	    
	    Cursor1.close();
  	    // Собираем последние данные по Password
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='Password';", null);
  	   
 	    EditText PasswordEditText = (EditText)findViewById(R.id.PasswordEditText);
	    // When there is no Password row the field gets a fixed default, and onSaveSettings stores
	    // whatever text the field holds at save time.
	    if (Cursor1.getCount() == 0) PasswordEditText.setText("4826");
	    else {
	    	Cursor1.moveToFirst();
	    	PasswordEditText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
	    }
	    
	    Cursor1.close();
  	    // Собираем последние данные по ServerIPInternet
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='ServerIPInternet';", null);
  	   
 	    EditText ServerIPInternetEditText = (EditText)findViewById(R.id.ServerIPInternetEditText);
	    // Server address fields show "..." when absent. If the user leaves that text unchanged it
	    // is saved back as is, because onSaveSettings copies the field text without checks.
	    if (Cursor1.getCount() == 0) ServerIPInternetEditText.setText("...");
	    else {
	    	Cursor1.moveToFirst();
	    	ServerIPInternetEditText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
	    }
	    
	    Cursor1.close();
  	    // Собираем последние данные по ServerIPLocal
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='ServerIPLocal';", null);
  	   
 	    EditText ServerIPLocalEditText = (EditText)findViewById(R.id.ServerIPLocalEditText);
	    if (Cursor1.getCount() == 0) ServerIPLocalEditText.setText("...");
	    else {
	    	Cursor1.moveToFirst();
	    	ServerIPLocalEditText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
	    }
	    
	    Cursor1.close();
  	    // Собираем данные по UserLocalPhoto
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='UserLocalPhoto';", null);
  	   
 	    EditText UserLocalPhotoEditText = (EditText)findViewById(R.id.UserLocalPhotoEditText);
	    // The photo user and photo password fields start empty when their rows are missing.
	    if (Cursor1.getCount() == 0) UserLocalPhotoEditText.setText("");
	    else {
	    	Cursor1.moveToFirst();
	    	UserLocalPhotoEditText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
	    }

	    Cursor1.close();
	    // Собираем данные по PasswordLocalPhoto
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='PasswordLocalPhoto';", null);
  	   
 	    EditText PasswordLocalPhotoEditText = (EditText)findViewById(R.id.PasswordLocalPhotoEditText);
	    if (Cursor1.getCount() == 0) PasswordLocalPhotoEditText.setText("");
	    else {
	    	Cursor1.moveToFirst();
	    	PasswordLocalPhotoEditText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
	    }
	    
	    Cursor1.close();
  	    // Собираем данные по ServerIPLocalPhoto
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='ServerIPLocalPhoto';", null);
  	   
 	    EditText ServerIPLocalPhotoEditText = (EditText)findViewById(R.id.ServerIPLocalPhotoEditText);
	    // The photo server address defaults to "..." like the other addresses.
	    if (Cursor1.getCount() == 0) ServerIPLocalPhotoEditText.setText("...");
	    else {
	    	Cursor1.moveToFirst();
	    	ServerIPLocalPhotoEditText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
	    }
	    
	    Cursor1.close();
  	    // Собираем данные по ServerIPLocalPhotoPort
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='ServerIPLocalPhotoPort';", null);
  	   
 	    EditText ServerIPLocalPortPhotoEditText = (EditText)findViewById(R.id.ServerIPLocalPortPhotoEditText);
	    // The photo port is read from key ServerIPLocalPhotoPort, the same key onSaveSettings
	    // writes for this field, and it defaults to "21".
	    if (Cursor1.getCount() == 0) ServerIPLocalPortPhotoEditText.setText("21");
	    else {
	    	Cursor1.moveToFirst();
	    	ServerIPLocalPortPhotoEditText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
	    }
	    
	    Cursor1.close();
  	    // Собираем последние данные по ServerPort
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='ServerPort';", null);
  	   
 	    EditText ServerPortEditText = (EditText)findViewById(R.id.ServerPortEditText);
	    // ServerPort defaults to "13002" and is kept as text.
	    if (Cursor1.getCount() == 0) ServerPortEditText.setText("13002");
	    else {
	    	Cursor1.moveToFirst();
	    	ServerPortEditText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
	    }
	    
	    Cursor1.close();
  	    // Собираем данные по OrderNomenklaturaByCode
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='OrderNomenklaturaByCode';", null);
  	   
 	    CheckBox OrderNomenklaturaByCode = (CheckBox)findViewById(R.id.OrderNomenklaturaByCode);
	    if (Cursor1.getCount() == 0) OrderNomenklaturaByCode.setChecked(false);
	    else {
	    	Cursor1.moveToFirst();
	    	// The box is ticked only when Value is exactly "true". Any other text, including
	    	// "True" or "1", leaves it clear, which matches the "true" and "false" strings that
	    	// onSaveSettings writes.
	    	if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("true")) OrderNomenklaturaByCode.setChecked(true);
	    	else OrderNomenklaturaByCode.setChecked(false);
	    }
	    
	    Cursor1.close();
  	    // Собираем данные по TwoTypeOrder
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='TwoTypeOrder';", null);
  	   
 	    CheckBox TwoTypeOrder = (CheckBox)findViewById(R.id.TwoTypeOrder);
	    if (Cursor1.getCount() == 0) TwoTypeOrder.setChecked(false);
	    else {
	    	Cursor1.moveToFirst();
	    	if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("true")) TwoTypeOrder.setChecked(true);
	    	else TwoTypeOrder.setChecked(false);
	    }
	    
	    Cursor1.close();
  	    // Собираем данные по UprTypeOrder
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='UprTypeOrder';", null);
  	   
 	    CheckBox UprTypeOrder = (CheckBox)findViewById(R.id.UprTypeOrder);
	    if (Cursor1.getCount() == 0) UprTypeOrder.setChecked(false);
	    else {
	    	Cursor1.moveToFirst();
	    	if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("true")) UprTypeOrder.setChecked(true);
	    	else UprTypeOrder.setChecked(false);
	    }
	    	    
	    Cursor1.close();
  	    // Собираем данные по PayNowTypeOrder
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='PayNowTypeOrder';", null);
  	   
 	    CheckBox PayNowTypeOrder = (CheckBox)findViewById(R.id.PayNowTypeOrder);
	    if (Cursor1.getCount() == 0) PayNowTypeOrder.setChecked(false);
	    else {
	    	Cursor1.moveToFirst();
	    	if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("true")) PayNowTypeOrder.setChecked(true);
	    	else PayNowTypeOrder.setChecked(false);
	    }
	    
	    Cursor1.close();
  	    // Собираем данные по MakeOrderToday
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='MakeOrderToday';", null);
  	   
 	    CheckBox MakeOrderToday = (CheckBox)findViewById(R.id.MakeOrderToday);
	    if (Cursor1.getCount() == 0) MakeOrderToday.setChecked(false);
	    else {
	    	Cursor1.moveToFirst();
	    	if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("true")) MakeOrderToday.setChecked(true);
	    	else MakeOrderToday.setChecked(false);
	    }
	    	    
	    Cursor1.close();
  	    // Собираем данные по AlloveBlocked
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='AlloveBlocked';", null);
  	   
 	    CheckBox AlloveBlocked = (CheckBox)findViewById(R.id.AlloveBlocked);
	    if (Cursor1.getCount() == 0) AlloveBlocked.setChecked(false);
	    else {
	    	Cursor1.moveToFirst();
	    	if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("true")) AlloveBlocked.setChecked(true);
	    	else AlloveBlocked.setChecked(false);
	    }
	    
	    Cursor1.close();
  	    // Собираем данные по UnUseGPS
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='UnUseGPS';", null);
  	   
 	    CheckBox UnUseGPS = (CheckBox)findViewById(R.id.UnUseGPS);
	    if (Cursor1.getCount() == 0) UnUseGPS.setChecked(false);
	    else {
	    	Cursor1.moveToFirst();
	    	if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("true")) UnUseGPS.setChecked(true);
	    	else UnUseGPS.setChecked(false);
	    }
	    
	    Cursor1.close();
  	    // Собираем данные по UnWorkWithoutGPS
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='UnWorkWithoutGPS';", null);
  	   
 	    CheckBox UnWorkWithoutGPS = (CheckBox)findViewById(R.id.UnWorkWithoutGPS);
	    if (Cursor1.getCount() == 0) UnWorkWithoutGPS.setChecked(false);
	    else {
	    	Cursor1.moveToFirst();
	    	if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("true")) UnWorkWithoutGPS.setChecked(true);
	    	else UnWorkWithoutGPS.setChecked(false);
	    }
	    	    
	    Cursor1.close();
  	    // Собираем данные по UseFotoOrder
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='UseFotoOrder';", null);
  	   
 	    // UseFotoOrder is read like the other boxes. On save, though, a ticked box also creates
 	    // the catalog folder on external storage.
 	    CheckBox UseFotoOrder = (CheckBox)findViewById(R.id.UseFotoOrder);
	    if (Cursor1.getCount() == 0) UseFotoOrder.setChecked(false);
	    else {
	    	Cursor1.moveToFirst();
	    	if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("true")) UseFotoOrder.setChecked(true);
	    	else UseFotoOrder.setChecked(false);
	    }

	    Cursor1.close();
  	    // Собираем данные по StocksWithoutSales
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='StocksWithoutSales';", null);
  	   
 	    CheckBox StocksWithoutSales = (CheckBox)findViewById(R.id.StocksWithoutSales);
	    if (Cursor1.getCount() == 0) StocksWithoutSales.setChecked(false);
	    else {
	    	Cursor1.moveToFirst();
	    	if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("true")) StocksWithoutSales.setChecked(true);
	    	else StocksWithoutSales.setChecked(false);
	    }

	    Cursor1.close();
  	    // Собираем данные по HideWithoutStocks
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='HideWithoutStocks';", null);
  	   
 	    CheckBox HideWithoutStocks = (CheckBox)findViewById(R.id.HideWithoutStocks);
	    if (Cursor1.getCount() == 0) HideWithoutStocks.setChecked(false);
	    else {
	    	Cursor1.moveToFirst();
	    	if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("true")) HideWithoutStocks.setChecked(true);
	    	else HideWithoutStocks.setChecked(false);
	    }

	    Cursor1.close();
  	    // Собираем данные по AskPrice
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='AskPrice';", null);
  	   
 	    CheckBox AskPrice = (CheckBox)findViewById(R.id.AskPrice);
	    if (Cursor1.getCount() == 0) AskPrice.setChecked(false);
	    else {
	    	Cursor1.moveToFirst();
	    	if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("true")) AskPrice.setChecked(true);
	    	else AskPrice.setChecked(false);
	    }
	    
	    Cursor1.close();
	    // Собираем последние данные по ScreenType
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='ScreenType';", null);
  	   
 	    EditText ScreenTypeEditText = (EditText)findViewById(R.id.ScreenTypeEditText);
	    // The default ScreenType is the first entry of the Spinner01 list, so the initial text
	    // matches one of the spinner choices.
	    if (Cursor1.getCount() == 0) ScreenTypeEditText.setText("Планшет");
	    else {
	    	Cursor1.moveToFirst();
	    	ScreenTypeEditText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
	    }
	    
	    Cursor1.close();
	    // Собираем последнюю дату
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='ActiveDate';", null);
  	   
 	    EditText DateEditText = (EditText)findViewById(R.id.DateEditText);
	    if (Cursor1.getCount() == 0) { 	    	
	    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	        // Without an ActiveDate row, the field starts at today's date in yyyy-MM-dd form.
	        DateEditText.setText(df.format(Calendar.getInstance().getTime()));
	    } else {
	    	Cursor1.moveToFirst();
	    	DateEditText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));	    	
	    	// The first four characters are read as the year. A stored "2015-12-31" gives 2015,
	    	// which is below 2016, so the field is replaced by today's date. A stored value
	    	// shorter than four characters, or one not starting with digits, makes substring or
	    	// parseInt throw here, outside any try block.
	    	int year = Integer.parseInt(DateEditText.getText().toString().substring(0, 4));
	    	if (year<2016) {
		    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		        DateEditText.setText(df.format(Calendar.getInstance().getTime()));
	    	}	    	
	    }
	    
	    Cursor1.close();
	    // Собираем последние данные по ConnectionType
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='ConnectionType';", null);
  	   
 	    EditText ConnectionTypeEditText = (EditText)findViewById(R.id.ConnectionTypeEditText);
	    // ConnectionType defaults to the FileTransfer string resource, which is also the text
	    // UpdateConnetionType compares against, so a fresh install shows the rows for that mode.
	    if (Cursor1.getCount() == 0) ConnectionTypeEditText.setText(getString(R.string.FileTransfer));
	    else {
	    	Cursor1.moveToFirst();
	    	ConnectionTypeEditText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
	    }
	    
	    Cursor1.close();
	    // Собираем последние данные по CodePageType
  	    Cursor1 = dbSQL.rawQuery("select * from Const where _id='CodePageType';", null);
  	   
 	    EditText CodePageTypeEditText = (EditText)findViewById(R.id.CodePageTypeEditText);
	    // CodePageType defaults to "UTF-8", the first entry of the Spinner03 list.
	    if (Cursor1.getCount() == 0) CodePageTypeEditText.setText("UTF-8");
	    else {
	    	Cursor1.moveToFirst();
	    	CodePageTypeEditText.setText(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
	    }
	    
	    // Обновим данные формы
	    UpdateConnetionType();

	    // Closed after UpdateConnetionType runs; that call reads only the ConnectionType field,
	    // not this cursor.
	    Cursor1.close();
  	}	
	
	
	/**
	 * Shows one of two groups of table rows depending on the connection type text. The
	 * FileTransfer string shows Connection12 to Connection14 and hides Connection22 to
	 * Connection25; any other text, such as "FTP-server", does the reverse. It reads the field,
	 * not Const, so it must run after the field is filled: at the end of onCreate and after each
	 * pick in MyOnItemSelectedListener2.
	 */
	public void UpdateConnetionType(){
		EditText ConnectionTypeEditText = (EditText)findViewById(R.id.ConnectionTypeEditText);
		
		// The match is exact, so text that differs from the resource string even by case or
		// spacing selects the second group of rows.
		if (ConnectionTypeEditText.getText().toString().equals(getString(R.string.FileTransfer))==true) {
			TableRow TableRow12 = (TableRow) findViewById(R.id.Connection12);
			TableRow12.setVisibility(View.VISIBLE);
			
			TableRow TableRow13 = (TableRow) findViewById(R.id.Connection13);
			TableRow13.setVisibility(View.VISIBLE);

			TableRow TableRow14 = (TableRow) findViewById(R.id.Connection14);
			TableRow14.setVisibility(View.VISIBLE);

			TableRow TableRow22 = (TableRow) findViewById(R.id.Connection22);
			// GONE removes the row from the layout, so the table closes up with no blank space
			// where the hidden rows were.
			TableRow22.setVisibility(View.GONE);
			
			TableRow TableRow23 = (TableRow) findViewById(R.id.Connection23);
			TableRow23.setVisibility(View.GONE);

			TableRow TableRow24 = (TableRow) findViewById(R.id.Connection24);
			TableRow24.setVisibility(View.GONE);
			
			TableRow TableRow25 = (TableRow) findViewById(R.id.Connection25);
			TableRow25.setVisibility(View.GONE);

		} else	{
			TableRow TableRow12 = (TableRow) findViewById(R.id.Connection12);
			TableRow12.setVisibility(View.GONE);
			
			TableRow TableRow13 = (TableRow) findViewById(R.id.Connection13);
			TableRow13.setVisibility(View.GONE);			

			TableRow TableRow14 = (TableRow) findViewById(R.id.Connection14);
			TableRow14.setVisibility(View.GONE);						
			
			TableRow TableRow22 = (TableRow) findViewById(R.id.Connection22);
			TableRow22.setVisibility(View.VISIBLE);
			
			TableRow TableRow23 = (TableRow) findViewById(R.id.Connection23);
			TableRow23.setVisibility(View.VISIBLE);

			TableRow TableRow24 = (TableRow) findViewById(R.id.Connection24);
			TableRow24.setVisibility(View.VISIBLE);
			
			TableRow TableRow25 = (TableRow) findViewById(R.id.Connection25);
			TableRow25.setVisibility(View.VISIBLE);
		}
		
		
	}

	/**
	 * Shared by all three spinner listeners. Each onChange handler sets it to true before
	 * attaching its listener. The listener skips its call while the flag is true and then flips
	 * it, so the call fired for the preset selection is ignored and the next pick is applied.
	 */
	boolean FirstTimeSpinner;
	
	/**
	 * Rebuilds Spinner01 on every press with a new adapter and listener, preselects index 2, and
	 * opens the dropdown through performClick, so the list appears without the user touching the
	 * spinner itself.
	 */
	public void onChangePasswordScreenType(View view) {
		FirstTimeSpinner = true;
		
		Spinner spinner = (Spinner) findViewById(R.id.Spinner01);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, new String[] { "Планшет", "Смартфон", "Відміна" });
		spinner.setAdapter(spinnerArrayAdapter);
	
		
		// default is <Відміна>
		spinner.setSelection(2);
		
		// The listener is attached after the preset index is chosen. Its first callback reports
		// that index, and the FirstTimeSpinner flag discards it.
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
		spinner.performClick();
		
	}
	
	/**
	 * Same flow as onChangePasswordScreenType, but for Spinner02. Index 0 is the FileTransfer
	 * string itself, so picking it matches the comparison in UpdateConnetionType.
	 */
	public void onChangeConnectionType(View view) {
		FirstTimeSpinner = true;
		
		Spinner spinner = (Spinner) findViewById(R.id.Spinner02);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, 
				new String[] { getString(R.string.FileTransfer), "FTP-server", "Відміна" });
		spinner.setAdapter(spinnerArrayAdapter);
	
		
		// default is <Відміна>
		spinner.setSelection(2);
		
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener2());
		spinner.performClick();
		
	}	

	/**
	 * Same flow again for Spinner03. The two encoding names are the exact texts stored in
	 * CodePageType.
	 */
	public void onChangeCodePageType(View view) {
		FirstTimeSpinner = true;
		
		Spinner spinner = (Spinner) findViewById(R.id.Spinner03);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, 
				new String[] { "UTF-8", "windows-1251", "Відміна" });
		spinner.setAdapter(spinnerArrayAdapter);
	
		
		// default is <Відміна>
		spinner.setSelection(2);
		
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener3());
		spinner.performClick();
	}

	
	/**
	 * Maps Spinner01 positions to the ScreenType text: positions 0 and 1 write their entry's text,
	 * and position 2 only shows a toast and leaves the field as it was. The flag flips on every
	 * call. After the skipped first call it is false, a pick is applied and it becomes true, so a
	 * second pick on the same spinner without pressing the button again is skipped.
	 */
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		 
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			final EditText ScreenTypeEditText = (EditText)findViewById(R.id.ScreenTypeEditText);
			
			if (FirstTimeSpinner==false) {
				switch (pos) {
		        case 0:
		            ScreenTypeEditText.setText("Планшет");
		            break;
		        case 1:
		        	ScreenTypeEditText.setText("Смартфон");
		            break;
		        case 2:
		            Toast.makeText(parent.getContext(), "Відміна", Toast.LENGTH_LONG).show();
		            break;
		        default:
		            break;
				}
			}
			
			// для того что бы пропустить первый вызов обработчика - это срабатывает при самом открытии формы
			FirstTimeSpinner = FirstTimeSpinner ? false : true;   
		}
	 
		/**
		 * Nothing to do here; the field keeps its current text when the selection is cleared.
		 */
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
	
	/**
	 * Maps Spinner02 positions. Positions 0 and 1 set the ConnectionType text and then call
	 * UpdateConnetionType so the visible rows change at once; position 2 only shows a toast. The
	 * new text reaches Const only when onSaveSettings runs.
	 */
	public class MyOnItemSelectedListener2 implements AdapterView.OnItemSelectedListener {
		 
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			final EditText ConnectionTypeEditText = (EditText)findViewById(R.id.ConnectionTypeEditText);
			
			if (FirstTimeSpinner==false) {
				switch (pos) {
		        case 0:
		            ConnectionTypeEditText.setText(getString(R.string.FileTransfer));
		            // Must follow setText, because UpdateConnetionType decides from the field's
		            // current text.
		            UpdateConnetionType();
		            break;
		        case 1:
		        	ConnectionTypeEditText.setText("FTP-server");
		        	UpdateConnetionType();
		            break;
		        case 2:
		            Toast.makeText(parent.getContext(), "Відміна", Toast.LENGTH_LONG).show();
		            break;
		        default:
		            break;
				}
			}
			
			// для того что бы пропустить первый вызов обработчика - это срабатывает при самом открытии формы
			FirstTimeSpinner = FirstTimeSpinner ? false : true;   
		}
	 
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
	
	/**
	 * Maps Spinner03 positions to the CodePageType text "UTF-8" or "windows-1251"; position 2 only
	 * shows a toast. The flag behaves as in the other two listeners.
	 */
	public class MyOnItemSelectedListener3 implements AdapterView.OnItemSelectedListener {
		 
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			final EditText CodePageTypeEditText = (EditText)findViewById(R.id.CodePageTypeEditText);
			
			if (FirstTimeSpinner==false) {
				switch (pos) {
		        case 0:
		            CodePageTypeEditText.setText("UTF-8");
		            break;
		        case 1:
		        	CodePageTypeEditText.setText("windows-1251");
		        	break;
		        case 2:
		            Toast.makeText(parent.getContext(), "Відміна", Toast.LENGTH_LONG).show();
		            break;
		        default:
		            break;
				}
			}
			
			// для того что бы пропустить первый вызов обработчика - это срабатывает при самом открытии формы
			FirstTimeSpinner = FirstTimeSpinner ? false : true;   
		}
	 
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
	
	/**
	 * Opens Keys with the current UserID text as "old_value" and request code 1. The reply comes
	 * back to onActivityResult as the "mytext" extra, and nothing is stored until onSaveSettings.
	 */
	public void onChangePasswordID(View view) {
		EditText UserIDEditText = (EditText)findViewById(R.id.UserIDEditText);
	    Intent i = new Intent(this, Keys.class);
	      i.putExtra("old_value",UserIDEditText.getText().toString());
	    startActivityForResult(i, 1);		    		  
	}


	/**
	 * Request code 2 routes the Keys reply back to MaxCountEditText.
	 */
	public void onChangeMaxCount(View view) {
		EditText EditText1 = (EditText)findViewById(R.id.MaxCountEditText);
	    Intent i = new Intent(this, Keys.class);
	      i.putExtra("old_value",EditText1.getText().toString());
	    startActivityForResult(i, 2);		    		  
	}

	/**
	 * Request code 5 routes the reply to MinSumEditText; the request codes do not follow the order
	 * of the fields on screen.
	 */
	public void onChangeMinSum(View view) {
		EditText EditText1 = (EditText)findViewById(R.id.MinSumEditText);
	    Intent i = new Intent(this, Keys.class);
	      i.putExtra("old_value",EditText1.getText().toString());
	    startActivityForResult(i, 5);		    		  
	}

	/**
	 * Request code 4 routes the reply to KeepDocsEditText.
	 */
	public void onChangeKeepDocs(View view) {
		EditText EditText1 = (EditText)findViewById(R.id.KeepDocsEditText);
	    Intent i = new Intent(this, Keys.class);
	      i.putExtra("old_value",EditText1.getText().toString());
	    startActivityForResult(i, 4);		    		  
	}

	
	/**
	 * Request code 3 routes the reply to MaxCountUnUsedEditText.
	 */
	public void onChangeMaxCountUnUsed(View view) {
		EditText ChangeMaxUnUsedEditText = (EditText)findViewById(R.id.MaxCountUnUsedEditText);
	    Intent i = new Intent(this, Keys.class);
	      i.putExtra("old_value",ChangeMaxUnUsedEditText.getText().toString());
	    startActivityForResult(i, 3);		    		  
	}

	
	
	
	/**
	 * Rewrites the whole Const table from the form: it deletes every row, then inserts one row per
	 * field. Any key this method does not write is gone after a save. LastLongitude and
	 * LastLatitude are written back as empty text. Each insert runs on its own, outside any
	 * transaction, so if one throws, the rows before it are already stored and the later rows and
	 * finish() never run.
	 */
	public void onSaveSettings(View v){
  	    // Открываем базу данных
  	    SQLiteDatabase dbSQL = events.getWritableDatabase();
  	    
  	    // Удалить все записи
  	    dbSQL.delete("Const", null, null);
  	    
  	    // Пишем новые записи
  	    ContentValues values;
  	    
  	    // Values are stored as the raw field text, with no trimming or number check, so an empty
  	    // MaxCount is saved as "" and read back as "".
  	    EditText UserIDEditText = (EditText)findViewById(R.id.UserIDEditText);
  	    values = new ContentValues();
		values.put("_id", "UserID");
		values.put("Value", UserIDEditText.getText().toString());
		// insertOrThrow throws android.database.SQLException when SQLite rejects the row, where
		// insert would return -1 instead.
		dbSQL.insertOrThrow("Const", null, values);

		EditText ServerIPLocalEditText = (EditText)findViewById(R.id.ServerIPLocalEditText);
  	    values = new ContentValues();
		values.put("_id", "ServerIPLocal");
		values.put("Value", ServerIPLocalEditText.getText().toString());
		dbSQL.insertOrThrow("Const", null, values);

		EditText ServerIPInternetEditText = (EditText)findViewById(R.id.ServerIPInternetEditText);
  	    values = new ContentValues();
		values.put("_id", "ServerIPInternet");
		values.put("Value", ServerIPInternetEditText.getText().toString());
		dbSQL.insertOrThrow("Const", null, values);

		EditText ScreenTypeEditText = (EditText)findViewById(R.id.ScreenTypeEditText);
  	    values = new ContentValues();
		values.put("_id", "ScreenType");
		values.put("Value", ScreenTypeEditText.getText().toString());
		dbSQL.insertOrThrow("Const", null, values);

		EditText ConnectionTypeEditText = (EditText)findViewById(R.id.ConnectionTypeEditText);
  	    values = new ContentValues();
		values.put("_id", "ConnectionType");
		values.put("Value", ConnectionTypeEditText.getText().toString());
		dbSQL.insertOrThrow("Const", null, values);

		EditText CodePageTypeEditText = (EditText)findViewById(R.id.CodePageTypeEditText);
  	    values = new ContentValues();
		values.put("_id", "CodePageType");
		values.put("Value", CodePageTypeEditText.getText().toString());
		dbSQL.insertOrThrow("Const", null, values);
		
		EditText ChangeMaxEditText = (EditText)findViewById(R.id.MaxCountEditText);
  	    values = new ContentValues();
		values.put("_id", "MaxCount");
		values.put("Value", ChangeMaxEditText.getText().toString());
		dbSQL.insertOrThrow("Const", null, values);

		EditText MinSumEditText = (EditText)findViewById(R.id.MinSumEditText);
  	    values = new ContentValues();
		values.put("_id", "MinSum");
		values.put("Value", MinSumEditText.getText().toString());
		dbSQL.insertOrThrow("Const", null, values);

		EditText KeepDocsEditText = (EditText)findViewById(R.id.KeepDocsEditText);
  	    values = new ContentValues();
		values.put("_id", "KeepDocs");
		values.put("Value", KeepDocsEditText.getText().toString());
		dbSQL.insertOrThrow("Const", null, values);
		
		EditText ChangeMaxUnUsedEditText = (EditText)findViewById(R.id.MaxCountUnUsedEditText);
  	    values = new ContentValues();
		values.put("_id", "MaxCountUnUsed");
		values.put("Value", ChangeMaxUnUsedEditText.getText().toString());
		dbSQL.insertOrThrow("Const", null, values);
		
		EditText UserNameEditText = (EditText)findViewById(R.id.UserNameEditText);
  	    values = new ContentValues();
		values.put("_id", "UserName");
		values.put("Value", UserNameEditText.getText().toString());
		dbSQL.insertOrThrow("Const", null, values);
		
		EditText LicenseEditText = (EditText)findViewById(R.id.LicenseEditText);
  	    values = new ContentValues();
		values.put("_id", "License");
		values.put("Value", LicenseEditText.getText().toString());
		dbSQL.insertOrThrow("Const", null, values);

		EditText LicenseCorpEditText = (EditText)findViewById(R.id.LicenseCorpEditText);
  	    values = new ContentValues();
		values.put("_id", "LicenseCorp");
		values.put("Value", LicenseCorpEditText.getText().toString());
		dbSQL.insertOrThrow("Const", null, values);
		
		EditText PasswordEditText = (EditText)findViewById(R.id.PasswordEditText);
  	    values = new ContentValues();
		values.put("_id", "Password");
		values.put("Value", PasswordEditText.getText().toString());
		dbSQL.insertOrThrow("Const", null, values);

		EditText ServerIPLocalPhotoEditText = (EditText)findViewById(R.id.ServerIPLocalPhotoEditText);
  	    values = new ContentValues();
		values.put("_id", "ServerIPLocalPhoto");
		values.put("Value", ServerIPLocalPhotoEditText.getText().toString());
		dbSQL.insertOrThrow("Const", null, values);
		
		EditText ServerIPLocalPortPhotoEditText = (EditText)findViewById(R.id.ServerIPLocalPortPhotoEditText);
  	    values = new ContentValues();
		values.put("_id", "ServerIPLocalPhotoPort");
		values.put("Value", ServerIPLocalPortPhotoEditText.getText().toString());
		dbSQL.insertOrThrow("Const", null, values);

		EditText UserLocalPhotoEditText = (EditText)findViewById(R.id.UserLocalPhotoEditText);
  	    values = new ContentValues();
		values.put("_id", "UserLocalPhoto");
		values.put("Value", UserLocalPhotoEditText.getText().toString());
		dbSQL.insertOrThrow("Const", null, values);

		EditText PasswordLocalPhotoEditText = (EditText)findViewById(R.id.PasswordLocalPhotoEditText);
  	    values = new ContentValues();
		values.put("_id", "PasswordLocalPhoto");
		values.put("Value", PasswordLocalPhotoEditText.getText().toString());
		dbSQL.insertOrThrow("Const", null, values);
		
		EditText ServerPortEditText = (EditText)findViewById(R.id.ServerPortEditText);
  	    values = new ContentValues();
		values.put("_id", "ServerPort");
		values.put("Value", ServerPortEditText.getText().toString());
		dbSQL.insertOrThrow("Const", null, values);

		EditText PictureHeight = (EditText)findViewById(R.id.PictureHeight);
  	    values = new ContentValues();
		values.put("_id", "PictureHeight");
		values.put("Value", PictureHeight.getText().toString());
		dbSQL.insertOrThrow("Const", null, values);

		EditText PictureWeight = (EditText)findViewById(R.id.PictureWeight);
  	    values = new ContentValues();
		values.put("_id", "PictureWeight");
		values.put("Value", PictureWeight.getText().toString());
		dbSQL.insertOrThrow("Const", null, values);
	    	    
		CheckBox OrderNomenklaturaByCode = (CheckBox)findViewById(R.id.OrderNomenklaturaByCode);
  	    values = new ContentValues();
		values.put("_id", "OrderNomenklaturaByCode");
		// Checkbox states are stored as the text "true" or "false", the only forms onCreate tests
		// for.
		if ( OrderNomenklaturaByCode.isChecked() ) values.put("Value", "true");
		else values.put("Value", "false");
		dbSQL.insertOrThrow("Const", null, values);
		
		CheckBox TwoTypeOrder = (CheckBox)findViewById(R.id.TwoTypeOrder);
  	    values = new ContentValues();
		values.put("_id", "TwoTypeOrder");
		if ( TwoTypeOrder.isChecked() ) values.put("Value", "true");
		else values.put("Value", "false");
		dbSQL.insertOrThrow("Const", null, values);
		
		CheckBox UprTypeOrder = (CheckBox)findViewById(R.id.UprTypeOrder);
  	    values = new ContentValues();
		values.put("_id", "UprTypeOrder");
		if ( UprTypeOrder.isChecked() ) values.put("Value", "true");
		else values.put("Value", "false");
		dbSQL.insertOrThrow("Const", null, values);
		
		CheckBox PayNowTypeOrder = (CheckBox)findViewById(R.id.PayNowTypeOrder);
  	    values = new ContentValues();
		values.put("_id", "PayNowTypeOrder");
		if ( PayNowTypeOrder.isChecked() ) values.put("Value", "true");
		else values.put("Value", "false");
		dbSQL.insertOrThrow("Const", null, values);
		
		CheckBox MakeOrderToday = (CheckBox)findViewById(R.id.MakeOrderToday);
  	    values = new ContentValues();
		values.put("_id", "MakeOrderToday");
		if ( MakeOrderToday.isChecked() ) values.put("Value", "true");
		else values.put("Value", "false");
		dbSQL.insertOrThrow("Const", null, values);
		
		CheckBox AlloveBlocked = (CheckBox)findViewById(R.id.AlloveBlocked);
  	    values = new ContentValues();
		values.put("_id", "AlloveBlocked");
		if ( AlloveBlocked.isChecked() ) values.put("Value", "true");
		else values.put("Value", "false");
		dbSQL.insertOrThrow("Const", null, values);
		
		CheckBox UnUseGPS = (CheckBox)findViewById(R.id.UnUseGPS);
  	    values = new ContentValues();
		values.put("_id", "UnUseGPS");
		if ( UnUseGPS.isChecked() ) values.put("Value", "true");
		else values.put("Value", "false");
		dbSQL.insertOrThrow("Const", null, values);
		
		CheckBox UnWorkWithoutGPS = (CheckBox)findViewById(R.id.UnWorkWithoutGPS);
  	    values = new ContentValues();
		values.put("_id", "UnWorkWithoutGPS");
		if ( UnWorkWithoutGPS.isChecked() ) values.put("Value", "true");
		else values.put("Value", "false");
		dbSQL.insertOrThrow("Const", null, values);
		
		CheckBox StocksWithoutSales = (CheckBox)findViewById(R.id.StocksWithoutSales);
  	    values = new ContentValues();
		values.put("_id", "StocksWithoutSales");
		if ( StocksWithoutSales.isChecked() ) values.put("Value", "true");
		else values.put("Value", "false");
		dbSQL.insertOrThrow("Const", null, values);
			
		CheckBox HideWithoutStocks = (CheckBox)findViewById(R.id.HideWithoutStocks);
  	    values = new ContentValues();
		values.put("_id", "HideWithoutStocks");
		if ( HideWithoutStocks.isChecked() ) values.put("Value", "true");
		else values.put("Value", "false");
		dbSQL.insertOrThrow("Const", null, values);
			    
		CheckBox AskPrice = (CheckBox)findViewById(R.id.AskPrice);
  	    values = new ContentValues();
		values.put("_id", "AskPrice");
		if ( AskPrice.isChecked() ) values.put("Value", "true");
		else values.put("Value", "false");
		dbSQL.insertOrThrow("Const", null, values);		
		
		CheckBox UseFotoOrder = (CheckBox)findViewById(R.id.UseFotoOrder);
  	    values = new ContentValues();
		values.put("_id", "UseFotoOrder");
		if ( UseFotoOrder.isChecked() ) {
			values.put("Value", "true");
			
			// Проверим папку за путем MobileTrade/Catalog и если ее нету - то создадим
			if (!new File(Environment.getExternalStorageDirectory().getPath()+"/MobileTrade/Catalog").exists()) {
				// mkdirs also creates any missing parent folders, MobileTrade included. The folder
				// is only created on a save with the box ticked, and unticking the box does not
				// remove it.
				new File(Environment.getExternalStorageDirectory().getPath()+"/MobileTrade/Catalog").mkdirs();
			}
		} else {
			values.put("Value", "false");
			
		}
		
		// This insert follows the if/else, so UseFotoOrder is written whether or not the box is
		// ticked.
		dbSQL.insertOrThrow("Const", null, values);
			
		// Сбросим последние координаты
		values = new ContentValues();
		// The delete at the top removed these rows. They are written back with empty text, so both
		// keys exist but hold no coordinates.
		values.put("_id", "LastLongitude");
		values.put("Value", "");
		dbSQL.insertOrThrow("Const", null, values);
		values = new ContentValues();
		values.put("_id", "LastLatitude");
		values.put("Value", "");
		dbSQL.insertOrThrow("Const", null, values);		
		
		EditText DateEditText = (EditText)findViewById(R.id.DateEditText);
  	    values = new ContentValues();
		values.put("_id", "ActiveDate");
		// Stored as the field text. On the next start, onCreate replaces a stored year below 2016
		// with today's date.
		values.put("Value", DateEditText.getText().toString());
		dbSQL.insertOrThrow("Const", null, values);		
		
	    // The screen closes only after every insert has returned.
	    finish();	
	
	}
	
	/**
	 * Routes Keys replies by request code: 1 to UserID, 2 to MaxCount, 3 to MaxCountUnUsed, 4 to
	 * KeepDocs and 5 to MinSum. Only RESULT_OK is handled, so a cancelled Keys screen leaves the
	 * field unchanged, and the new text is not stored until onSaveSettings.
	 */
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
	    // Проверяем условие
	    if (requestCode == 1 && resultCode == RESULT_OK) {
		    EditText UserIDEditText = (EditText)findViewById(R.id.UserIDEditText);
	    	// getStringExtra returns null when "mytext" is absent, and a TextView shows null text
	    	// as an empty field.
	    	UserIDEditText.setText(data.getStringExtra("mytext"));					    	
	    }
	    
	    if (requestCode == 2 && resultCode == RESULT_OK) {
		    EditText ChangeMaxEditText = (EditText)findViewById(R.id.MaxCountEditText);
	    	ChangeMaxEditText.setText(data.getStringExtra("mytext"));					    	
	    }

	    if (requestCode == 3 && resultCode == RESULT_OK) {
		    EditText ChangeMaxUnUsedEditText = (EditText)findViewById(R.id.MaxCountUnUsedEditText);
		    ChangeMaxUnUsedEditText.setText(data.getStringExtra("mytext"));					    	
	    }
	    
		if (requestCode == 4 && resultCode == RESULT_OK) {
		    EditText KeepDocsEditText = (EditText)findViewById(R.id.KeepDocsEditText);
		    KeepDocsEditText.setText(data.getStringExtra("mytext"));					    	
		}
		
		if (requestCode == 5 && resultCode == RESULT_OK) {
		    EditText MinSumEditText = (EditText)findViewById(R.id.MinSumEditText);
		    MinSumEditText.setText(data.getStringExtra("mytext"));					    	
		}	    
	}

	
	// Кнопка удалить все заказы
	public void onButtonClick_DeleteAllOrders(View v) {
		// Открываем базу данных
  	    SQLiteDatabase dbSQL = events.getWritableDatabase();
  	    
  	    // удалим
  	    dbSQL.delete("PositionGPS", null, null);
  	    // A null where clause removes every row, as in the line above. Const is not touched, so
  	    // the settings survive this button.
  	    dbSQL.delete("NewOrderPointsGPS", null, null);
  	    dbSQL.delete("Messages", null, null);
  	    
  	    // удалим и связи
  	    dbSQL.delete("PlanVisitov", null, null);
  	    // Each delete runs on its own, so if one throws part way, the tables before it are already
  	    // empty and the ones after it are left as they were.
  	    dbSQL.delete("Schet", null, null);
  	    dbSQL.delete("Schet_Nomenklatura", null, null);
  	    dbSQL.delete("Schet_NewClient", null, null);
  	    dbSQL.delete("Schet_Pay", null, null);

  	    // The toast appears only after all eight deletes have returned.
  	    Toast.makeText(this, "Замовлення видалено!!!", Toast.LENGTH_LONG).show();		  
	}	
	
	
	
	// ВЫБОР ДАТЫ
	// задание даты по события EditTextDate
	public void onDateChange(View v){
		
	    // Seeds dateAndTime from the field before the picker opens, so the dialog starts on the
	    // date currently shown.
	    EditText DateEditText = (EditText)findViewById(R.id.DateEditText);

	    // Reads fixed offsets of yyyy-MM-dd. "2017-03-09" gives year 2017, month 3 and day 9. Any
	    // other layout throws, and the picker opens on the date dateAndTime holds.
	    try {
	    	int year = Integer.parseInt(DateEditText.getText().toString().substring(0, 4));
	    	int month = Integer.parseInt(DateEditText.getText().toString().substring(5, 7));
	    	int day = Integer.parseInt(DateEditText.getText().toString().substring(8, 10));

	    	// Calendar months start at 0, so "2017-03-09" becomes set(2017, 2, 9). The calendar is
	    	// lenient, so "2017-13-40" rolls over to 9 February 2018. The time of day stays as it
	    	// was.
	    	dateAndTime.set(year, month-1, day);
	    } catch (Exception e) {
	    }
	    // Runs whether or not parsing succeeded, so the picker always opens.
	    setDate(v);
	}
		
    // отображаем диалоговое окно для выбора даты
    public void setDate(View v) {
      // Opens the picker on the year, month and day held in dateAndTime. The chosen date comes
      // back through dateSetListener, which updates both dateAndTime and the field.
      new DatePickerDialog(this, dateSetListener,
    	        dateAndTime.get(Calendar.YEAR),
    	        dateAndTime.get(Calendar.MONTH),
    	        dateAndTime.get(Calendar.DAY_OF_MONTH))
    	        .show();
    }
    
    
}
