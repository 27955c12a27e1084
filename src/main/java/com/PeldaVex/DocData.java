/*
 * Shows and edits one order document, a Schet row picked by the "Id_Doc" extra, as a tab screen: a
 * main form of flags and fields, an optional new-client tab, the ordered lines, and a goods tab
 * only while DocState is 0 or 1. onCreate builds the tabs from the Schet and TorgTochkiKontragenta
 * rows and Const settings, then may ask to record a GPS visit point and to accept or refuse
 * template goods. RefreshScreen copies the Schet row into the form and runs again on every
 * onResume. Each edit handler writes its own Schet column at once, and onPause and onStop store
 * the comment, order number and closing time. Most handlers and every activity result do nothing
 * unless DocState is 0 or 1.
 */
package com.PeldaVex;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Hosts the tabs and keeps the open document's id, its KontragentID and its DocState in fields
 * that every handler reads instead of passing them around.
 */
public class DocData  extends TabActivity {
    /**
     * Primary key of the Schet row being edited, taken from the "Id_Doc" extra; it is also passed
     * to every tab activity and used as the only WHERE argument in the updates.
     */
    private Integer Id_Doc;  
    /**
     * KontragentID of the document, read in onCreate and passed to the sales history report.
     */
    private String Id_TT;
    /**
     * Database helper from DataAdapter.ConnectDataBase; each handler asks it for a writable
     * database instead of keeping one open.
     */
    private EventsData events;
    /**
     * Document state read once in onCreate. Edits are allowed only while it is 0 or 1, and
     * onChangeDeleted writes 1 or 0 into the column without changing this field.
     */
    private Integer DocState = 0;
    /**
     * Shared between onDateChange, setDate and dateSetListener: onDateChange loads the stored
     * arrival date into it, the dialog opens on it and the listener writes the picked day back.
     */
    private Calendar dateAndTime = Calendar.getInstance();


    /**
     * Expects the "Id_Doc" extra to name an existing Schet row whose KontragentID points at an
     * existing TorgTochkiKontragenta row. With no such row, moveToFirst fails and the column reads
     * throw.
     */
    @Override 
    public void onCreate(Bundle savedInstanceState) {
    
            super.onCreate(savedInstanceState);
            // The helper is connected before any query, since the tab setup, RefreshScreen and the
            // later dialogs all use it.
            events = DataAdapter.ConnectDataBase(this);
            SQLiteDatabase dbSQL = events.getWritableDatabase();
	        setContentView(R.layout.doc_data); 
            Bundle extras = getIntent().getExtras();  
            // getInt returns 0 when the extra is missing, so a caller that leaves it out opens
            // document 0.
            Id_Doc = extras.getInt("Id_Doc");
            String Message = extras.getString("Message");
            // An optional message from the caller is shown as an alert before the tabs appear;
            // null or empty shows nothing.
            if (Message!=null && !Message.equals("")) {
                AdditionalFunctions.showMessageAlert(Message, this);
            }
            
            TabHost mTabHost = getTabHost();
            // Built early but added later, so the ordered-lines tab comes after the optional
            // new-client tab.
            Intent i_DocDataSelected = new Intent(this, DocDataSelected.class);
            i_DocDataSelected.putExtra("Id_Doc", Id_Doc);
            
            // Tab 1 - Main data
            Cursor Cursor2 = dbSQL.rawQuery("select * from Schet where _id="+Id_Doc+";", null);
            Cursor2.moveToFirst();        	
            // DocState decides whether the goods tab is added here and whether later edits are
            // accepted.
            DocState = Cursor2.getInt(Cursor2.getColumnIndexOrThrow("DocState"));
            // The main tab shows a view from this activity's own layout, not a separate activity,
            // so its fields are filled by RefreshScreen.
            mTabHost.addTab(mTabHost.newTabSpec("tab_test1").setIndicator("Основні").setContent(R.id.textview4));
            
            // Tab 2 - Новая ТТ (если нужна)
            Id_TT = Cursor2.getString(Cursor2.getColumnIndexOrThrow("KontragentID"));
            // Looks up the trade point by the document's KontragentID, quoted as text, to read its
            // NewClient flag.
            Cursor Cursor4 = dbSQL.rawQuery("select * from TorgTochkiKontragenta where _id='"+Cursor2.getString(Cursor2.getColumnIndexOrThrow("KontragentID"))+"';", null);
            Cursor4.moveToFirst();   	
            String NewClient = Cursor4.getString(Cursor4.getColumnIndexOrThrow("NewClient"));
            // The new-client tab is added only when NewClient is exactly "1". Adding it shifts the
            // ordered-lines tab from index 1 to index 2.
            if (NewClient!=null && NewClient.equals("1")){
               Intent i_DocDataNewClient = new Intent(this, DocDataNewClient.class);
               i_DocDataNewClient.putExtra("Id_Doc", Id_Doc); 	
               mTabHost.addTab(mTabHost.newTabSpec("tab_test4").setIndicator("Новая ТТ").setContent(i_DocDataNewClient));
            };

            // Tab 3 - Выборка 
            TabHost.TabSpec TabSpec1 = mTabHost.newTabSpec("tab_test2");
            // Always present, at index 1 without the new-client tab or at index 2 with it.
            mTabHost.addTab(TabSpec1.setIndicator("Замовлено").setContent(i_DocDataSelected));

            // Tab 4 - номенклатура или каталог 
            if (DocState == 0 || DocState == 1 ) {
                // The goods tab depends on the UseFotoOrder setting: no row, or a value other than
                // "true", opens Nomenklatura, and "true" opens NomenklaturaCatalog. Both get the
                // same Id_Doc extra and tag "tab_test3".
                Cursor  CursorConst = dbSQL.rawQuery("select * from Const where _id='UseFotoOrder';", null);
                if (CursorConst.getCount()==0) {
                    Intent i_Nomenklatura = new Intent(this, Nomenklatura.class);
                    i_Nomenklatura.putExtra("Id_Doc", Id_Doc);
                    mTabHost.addTab(mTabHost.newTabSpec("tab_test3").setIndicator("Товари").setContent(i_Nomenklatura)); 
                } else {
                    CursorConst.moveToFirst();
                    // The value is compared as the exact text "true", so "TRUE" or "1" also select
                    // the plain Nomenklatura list.
                    if (CursorConst.getString(CursorConst.getColumnIndexOrThrow("Value")).equals("true")) {
                        Intent i_NomenklaturaCatalog = new Intent(this, NomenklaturaCatalog.class);
                        i_NomenklaturaCatalog.putExtra("Id_Doc", Id_Doc);
                        mTabHost.addTab(mTabHost.newTabSpec("tab_test3").setIndicator("Товари").setContent(i_NomenklaturaCatalog));                     
                    } else {
                        Intent i_Nomenklatura = new Intent(this, Nomenklatura.class);
                        i_Nomenklatura.putExtra("Id_Doc", Id_Doc);
                        mTabHost.addTab(mTabHost.newTabSpec("tab_test3").setIndicator("Товари").setContent(i_Nomenklatura));                         
                    }
                }    
                CursorConst.close();
            }
          // select first tab
            mTabHost.setCurrentTab(0);
            // The listener is empty, so changing tabs runs no extra code here.
            mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                public void onTabChanged(String tabName) {
                }
            });
            
            // Fills the main form now. onResume calls RefreshScreen again right after, so the form
            // is read twice on the first show.
            RefreshScreen();
            
            
            //////////////////////////////
            // GPS
            //////////////////////////////
            Cursor  Cursor3 = dbSQL.rawQuery("select * from Const where _id='UnUseGPS';", null);
            // The visit prompt appears only when an UnUseGPS row exists and its value is not
            // "true". With no UnUseGPS row at all, no prompt is shown.
            if (Cursor3.getCount()!=0) {
                Cursor3.moveToFirst();
                if (!Cursor3.getString(Cursor3.getColumnIndexOrThrow("Value")).equals("true")) {
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                    builder2.setTitle("Фіксація візиту");
                    builder2.setMessage("Зафіксувати поточне місцезнаходження як місце візиту в торгову точку?");
                    // On "Так" a row is added to NewOrderPointsGPS holding the last stored
                    // coordinates, the current time and date, and the trade point's address and
                    // id.
                    builder2.setPositiveButton("Так", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                            SQLiteDatabase dbSQL = events.getWritableDatabase();
                            Cursor CursorG1 = dbSQL.rawQuery("select * from Const where _id='LastLongitude';", null);
                            // Exactly one LastLongitude row and one LastLatitude row are needed.
                            // Zero or duplicate rows skip the insert silently and only close the
                            // dialog.
                            if (CursorG1.getCount()==1) {
                                CursorG1.moveToFirst();       
                                Cursor CursorG2 = dbSQL.rawQuery("select * from Const where _id='LastLatitude';", null);
                                if (CursorG2.getCount()==1) {
                                    CursorG2.moveToFirst();
                                    // The KontragentID is read again from the Schet row inside the
                                    // click, in a local that hides the field of the same name.
                                    Cursor Cursor2 = dbSQL.rawQuery("select * from Schet where _id="+String.valueOf( Id_Doc )+";", null);
                                    Cursor2.moveToFirst();
                                    String Id_TT = Cursor2.getString(Cursor2.getColumnIndexOrThrow("KontragentID"));
                                        
                                    Cursor Cursor4 = dbSQL.rawQuery("select * from TorgTochkiKontragenta where _id='"+Id_TT+"';", null);
                                    Cursor4.moveToFirst();
                                            
                                    ContentValues values = new ContentValues();
                                    values.put("Longitude",CursorG1.getString(CursorG1.getColumnIndexOrThrow("Value")));
                                    values.put("Latitude",CursorG2.getString(CursorG2.getColumnIndexOrThrow("Value")));
                                    // Time is stored as "yyyy-MM-dd HH:mm:ss" and Date as
                                    // "yyyy-MM-dd", both in Locale.US so the digits do not depend
                                    // on the device language.
                                    values.put("Time",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US).format(Calendar.getInstance().getTime()));
                                    values.put("TTNAme",Cursor4.getString(Cursor4.getColumnIndexOrThrow("Adress")));
                                    values.put("TT_ID",Id_TT);
                                    values.put("Date",new SimpleDateFormat("yyyy-MM-dd",Locale.US).format(Calendar.getInstance().getTime()));
                                    // insertOrThrow raises an exception instead of returning -1 if
                                    // the insert fails, and that exception ends the click handler.
                                    dbSQL.insertOrThrow("NewOrderPointsGPS", null, values);
                                            
                                    Cursor2.close();
                                    Cursor4.close();
                                }
                                CursorG2.close();
                            }
                            CursorG1.close();
                            dialog.dismiss();
                            }
                        });
                    // Cancelling records nothing and only closes the prompt.
                    builder2.setNegativeButton("Відміна", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            }
                        });
                    builder2.create().show();
                } 
            }
            
            ///////////////////////////////
            // Шаблонные товары 
            ///////////////////////////////
            boolean IsTemlate = false;
            // Reads every line of this document to see whether all of them carry a template
            // number.
            Cursor cursor = dbSQL.rawQuery("select Schet_Nomenklatura.TemplateNumber, Schet_Nomenklatura.TemplateStatus from Schet_Nomenklatura " 
                + "LEFT JOIN Schet ON (Schet_Nomenklatura.SchetID = Schet._id) where Schet._id ="+String.valueOf( Id_Doc )+";", null);
            while (cursor.moveToNext()) {
                // IsTemlate ends true only if there is at least one line and every line has a
                // non-null, non-empty TemplateNumber. With lines "7" then null, the second line
                // sets it false and breaks. With no lines the loop never runs and it stays false.
                if (!cursor.isNull(cursor.getColumnIndexOrThrow("TemplateNumber")) && !cursor.getString((cursor.getColumnIndexOrThrow("TemplateNumber"))).equals("")) { 
                    IsTemlate = true;
                } else {
                    IsTemlate = false;
                    break;
                }
            }
          
            // The template question is shown only when the check passed. It is built after the GPS
            // prompt, so when both appear it is shown on top.
            if (IsTemlate) {
                // Index 1 is the ordered-lines tab, or the new-client tab when that tab was added.
                mTabHost.setCurrentTab(1); 
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setTitle("Шаблонні товари");
                builder2.setMessage("Для клієнта внесено товари, обовязкові до замовлення. Клієнт погоджується їх замовляти?");
                // "Так" marks every line that has a template number with TemplateStatus "1" and
                // status name "Погодились". "Ні" writes "2" and "Відмовились" to the same lines.
                builder2.setPositiveButton("Так", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Если все согласились
                    events = DataAdapter.ConnectDataBase(DocData.this);
                    SQLiteDatabase dbSQL = events.getWritableDatabase();
                    // The query is repeated inside the click because the outer cursor has been
                    // read to its end. Lines are then updated one by one through their _id.
                    Cursor cursor1 = dbSQL.rawQuery("select Schet_Nomenklatura._id, Schet_Nomenklatura.TemplateNumber, Schet_Nomenklatura.TemplateStatus from Schet_Nomenklatura " 
                    + "LEFT JOIN Schet ON (Schet_Nomenklatura.SchetID = Schet._id) where Schet._id ="+String.valueOf( Id_Doc )+";", null);
                    while (cursor1.moveToNext()) {
                        // Unlike the outer check, a null TemplateNumber is not tested here. That
                        // check passed only when no line had a null, so in that state getString
                        // returns text.
                        if (!cursor1.getString(cursor1.getColumnIndexOrThrow("TemplateNumber")).equals("")) { 
                        ContentValues values1 = new ContentValues();
                        values1.put("TemplateStatus", "1");
                        values1.put("TemplateStatusName", "Погодились");        
                        String[] whereArgs1 = {cursor1.getString(cursor1.getColumnIndexOrThrow("_id"))};
                        dbSQL.update("Schet_Nomenklatura", values1, "_id=?" ,whereArgs1);    
                        }
                    }
                    dialog.dismiss();                     
                    // Brings tabs 2 and 1 to the front in turn and ends on tab 0, so those
                    // embedded activities are shown again after the statuses change. TabHost
                    // ignores an index past the last tab, so with only two tabs the call for 2 has
                    // no effect.
                    mTabHost.setCurrentTab(2);
                    mTabHost.setCurrentTab(1);        
                    mTabHost.setCurrentTab(0);                            
                    }
                });
                // Same pass as the accept button, but it records a refusal for the template lines.
                builder2.setNegativeButton("Ні", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    // Если не все согласились
                    events = DataAdapter.ConnectDataBase(DocData.this);
                    SQLiteDatabase dbSQL = events.getWritableDatabase();
                    Cursor cursor1 = dbSQL.rawQuery("select Schet_Nomenklatura._id, Schet_Nomenklatura.TemplateNumber, Schet_Nomenklatura.TemplateStatus from Schet_Nomenklatura " 
                          + "LEFT JOIN Schet ON (Schet_Nomenklatura.SchetID = Schet._id) where Schet._id ="+String.valueOf( Id_Doc )+";", null);
                    while (cursor1.moveToNext()) {
                        if (!cursor1.getString(cursor1.getColumnIndexOrThrow("TemplateNumber")).equals("")) { 
                            ContentValues values1 = new ContentValues();
                            values1.put("TemplateStatus", "2");
                            values1.put("TemplateStatusName", "Відмовились");        
                            String[] whereArgs1 = {cursor1.getString(cursor1.getColumnIndexOrThrow("_id"))};
                            dbSQL.update("Schet_Nomenklatura", values1, "_id=?" ,whereArgs1);    
                        }
                    }
                    dialog.dismiss();                     
                    mTabHost.setCurrentTab(2);
                    mTabHost.setCurrentTab(1);        
                    mTabHost.setCurrentTab(0);                            
                    }
                });
                builder2.create().show(); 
            };
            
            // These cursors stay open until here because the code above reads their fields.
            Cursor3.close();
           
            Cursor2.close();
         	Cursor4.close();        
    }


    
    /**
     * Copies the stored document into the main tab: the flag checkboxes, comment, order number,
     * arrival date and payment sum. It also shows the names of the price type and warehouse and a
     * heading of the trade point address with today's weekday and date. It changes only the views
     * and does not write to the database.
     */
    public void RefreshScreen(){
        SQLiteDatabase dbSQL = events.getWritableDatabase();

        // Id_Doc goes straight into the SQL as a number, so the Schet row must exist for the reads
        // below.
        Cursor Cursor2 = dbSQL.rawQuery("select * from Schet where _id="+Id_Doc+";", null);
        Cursor2.moveToFirst();
        
        // These ids are kept before the checkbox reads so they can be looked up in their own
        // tables further down.
        String PriceTypeID = Cursor2.getString(Cursor2.getColumnIndexOrThrow("PriceTypeID"));
        String WarehouseID = Cursor2.getString(Cursor2.getColumnIndexOrThrow("WarehouseID"));
        
        // Each box is only set to checked when its column equals 1 and is never cleared here, so a
        // 0 leaves the box as the layout or an earlier state had it.
        CheckBox UprCout = (CheckBox)findViewById(R.id.UprCout);
        if(Cursor2.getInt(Cursor2.getColumnIndexOrThrow("CountU"))==1){
           UprCout.setChecked(true);
        }
         
        CheckBox FinCout = (CheckBox)findViewById(R.id.FinCout);      
        if(Cursor2.getInt(Cursor2.getColumnIndexOrThrow("CountF"))==1){
           FinCout.setChecked(true);
        }    
        
        CheckBox Deleted = (CheckBox)findViewById(R.id.Deleted);      
        // The Deleted box shows DocState 1. onChangeDeleted writes the same column back from this
        // box.
        if(Cursor2.getInt(Cursor2.getColumnIndexOrThrow("DocState"))==1){
           Deleted.setChecked(true);
        }      
            
        CheckBox PayNow = (CheckBox)findViewById(R.id.PayNow);  
        if(Cursor2.getInt(Cursor2.getColumnIndexOrThrow("PayNow"))==1){
           PayNow.setChecked(true);
        }
        
        CheckBox PayWithDiscountNow = (CheckBox)findViewById(R.id.PayWithDiscountNow);  
        if(Cursor2.getInt(Cursor2.getColumnIndexOrThrow("PayWithDiscountNow"))==1){
           PayWithDiscountNow.setChecked(true);
        }
            
        CheckBox PayWithPrint = (CheckBox)findViewById(R.id.PayWithPrint);          
        if(Cursor2.getInt(Cursor2.getColumnIndexOrThrow("PayWithPrint"))==1){
           PayWithPrint.setChecked(true);
        }
          
        CheckBox WithoutPay = (CheckBox)findViewById(R.id.WithoutPay);       
        if(Cursor2.getInt(Cursor2.getColumnIndexOrThrow("WithoutPay"))==1){
           WithoutPay.setChecked(true);
        }        
         
        CheckBox OperatorProcessing = (CheckBox)findViewById(R.id.OperatorProcessing);        
        if(Cursor2.getInt(Cursor2.getColumnIndexOrThrow("OperatorProcessing"))==1){
           OperatorProcessing.setChecked(true);
        }
        
        CheckBox IgnoreDebt = (CheckBox)findViewById(R.id.IgnoreDebt);        
        if(Cursor2.getInt(Cursor2.getColumnIndexOrThrow("IgnoreDebt"))==1){
           IgnoreDebt.setChecked(true);
        }       
        
        CheckBox SelfDelivery = (CheckBox)findViewById(R.id.SelfDelivery);        
        if(Cursor2.getInt(Cursor2.getColumnIndexOrThrow("SelfDelivery"))==1){
           SelfDelivery.setChecked(true);
        }             
             
        if (Cursor2.getInt(Cursor2.getColumnIndexOrThrow("CountU"))==1 && Cursor2.getInt(Cursor2.getColumnIndexOrThrow("CountF"))==1) {
            FinCout.setChecked(true);
        };
        
        // The Comment column holds text already passed through xmlEscapeText by onPause or
        // onChangeComment, and it is shown here as stored.
        EditText CommentEditText = (EditText)findViewById(R.id.CommentEditText);
        CommentEditText.setText(Cursor2.getString(Cursor2.getColumnIndexOrThrow("Comment")));
        
        EditText OrderNum = (EditText)findViewById(R.id.OrderNumEditText);
        OrderNum.setText(Cursor2.getString(Cursor2.getColumnIndexOrThrow("OrderNum")));
        
        EditText ArrivalDate = (EditText)findViewById(R.id.ArrivalDateEditText);
        ArrivalDate.setText(Cursor2.getString(Cursor2.getColumnIndexOrThrow("ArrivalDate")));
                
        EditText SummaPay = (EditText)findViewById(R.id.SummaPay);
        SummaPay.setText(Cursor2.getString(Cursor2.getColumnIndexOrThrow("SummaPay")));
          
        // The name is shown only when a matching price type row exists. Otherwise the field keeps
        // its earlier text, and the warehouse lookup below follows the same rule.
        Cursor Cursor3 = dbSQL.rawQuery("select * from Project_PriceType where _id='"+PriceTypeID+"';", null);
        if (Cursor3.getCount()>0) {
        Cursor3.moveToFirst();
        EditText PriceType = (EditText)findViewById(R.id.PriceTypeEditText);
        PriceType.setText(Cursor3.getString(Cursor3.getColumnIndexOrThrow("Name")));
        } 

        Cursor CursorW = dbSQL.rawQuery("select * from Warehouses where _id='"+WarehouseID+"';", null);
        if (CursorW.getCount()>0) {
        CursorW.moveToFirst();
        EditText Warehouse = (EditText)findViewById(R.id.WarehouseEditText);        
        Warehouse.setText(CursorW.getString(CursorW.getColumnIndexOrThrow("Name"))); 
        }
       
        // The trade point row is assumed to exist. Its address heads the name field.
        Cursor Cursor4 = dbSQL.rawQuery("select * from TorgTochkiKontragenta where _id='"+Cursor2.getString(Cursor2.getColumnIndexOrThrow("KontragentID"))+"';", null);
        Cursor4.moveToFirst();    
        EditText ttName = (EditText)findViewById(R.id.TT_NAME);  
        // For example the field reads the address, a line break, the weekday from
        // DataAdapter.GetDayOfWeek, two spaces and today in "dd-MM-yyyy". This is the current day,
        // not a date stored with the document.
        ttName.setText(Cursor4.getString(Cursor4.getColumnIndexOrThrow("Adress"))+"\n"+DataAdapter.GetDayOfWeek()+"  "+new SimpleDateFormat("dd-MM-yyyy",Locale.US).format(Calendar.getInstance().getTime()));
    
        Cursor2.close();
        Cursor3.close();
        Cursor4.close();
        CursorW.close();
    }
    
    /**
     * Runs on first show and after every return from a tab or a picker, so changes written
     * elsewhere reach the main form.
     */
    @Override
    protected void onResume() {
        super.onResume();
            // Обновление данных на экране
        RefreshScreen();
    }
    
    /**
     * Saves the typed comment and order number whenever the screen leaves the foreground, so text
     * that was never confirmed with its button is not lost. It does nothing when DocState is above
     * 1.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Экранируем текст комментария для формирования XML при выгрузке
   		if (DocState<=1){
			 EditText CommentEditText = (EditText)findViewById(R.id.CommentEditText);
    		 String input = CommentEditText.getText().toString();
             // The comment is escaped before storing. The order number below is stored as typed.
             String output = FileTransfer.xmlEscapeText(input);
        	 // Обновление комментария
    		 ContentValues values = new ContentValues();
   	   		 values.put("Comment", output);
		     values.put("OrderNum", ((EditText)findViewById(R.id.OrderNumEditText)).getText().toString());
	   		 SQLiteDatabase dbSQL = events.getWritableDatabase();
    		 String[] whereArgs = {Id_Doc.toString()};
	   	   	 // Both columns are written in one update, keyed by Id_Doc as text.
	   	   	 dbSQL.update("Schet", values, "_id=?" ,whereArgs);
   		} 
    }
    
    
    
    /**
     * Closing runs the usual lifecycle, so onPause saves the text and onStop stamps the closing
     * time.
     */
    public void onClose(View view) {
        finish();
    }

    
    /**
     * Records when the form stopped being visible. Unlike the other writes this one has no
     * DocState check, so it also runs for documents that cannot be edited.
     */
    @Override
    protected void onStop() 
        {
            super.onStop();
        	 // Обновление времяни закрытия формы ввода
            ContentValues values = new ContentValues();
            // Only the time of day is stored, as "HH:mm:ss", so several closings on the same
            // document overwrite one another.
            values.put("DocTimeEnd", new SimpleDateFormat("HH:mm:ss",Locale.US).format(Calendar.getInstance().getTime()));
            SQLiteDatabase dbSQL = events.getWritableDatabase();
            String[] whereArgs = {Id_Doc.toString()};
            dbSQL.update("Schet", values, "_id=?" ,whereArgs);
        }


    /**
     * Opens the Keys input screen with the current sum as "old_value". The entered text comes back
     * to onActivityResult as request 3 in the "mytext" extra. This starter has no DocState check
     * of its own.
     */
    public void onChangeSummaPay(View view) {
                    EditText SummaPayEditText = (EditText)findViewById(R.id.SummaPay);
                    Intent i_Text = new Intent(this, Keys.class);      
                    i_Text.putExtra("old_value", SummaPayEditText.getText().toString()); 
                    startActivityForResult(i_Text,3);
                   
                }
    
    /**
     * Saves the comment right away, hides the keyboard and moves the focus to the arrival date
     * field.
     */
    public void onChangeComment(View view) {
        if (DocState<=1){
            EditText CommentEditText = (EditText)findViewById(R.id.CommentEditText);
            // Экранируем текст для XML  
            String input = CommentEditText.getText().toString();
            String output = FileTransfer.xmlEscapeText(input);
                                        
            // Обновление комментария
            ContentValues values = new ContentValues();
            values.put("Comment", output);
            SQLiteDatabase dbSQL = events.getWritableDatabase();
            String[] whereArgs = {Id_Doc.toString()};
            dbSQL.update("Schet", values, "_id=?" ,whereArgs);
            // The keyboard is hidden through the comment field's window token, so the field must
            // still be attached when the button is pressed.
            InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(CommentEditText.getWindowToken(), 0);
            EditText ArrivalDateEditText = (EditText)findViewById(R.id.ArrivalDateEditText);
            ArrivalDateEditText.requestFocus();  
        }
    }
    
    /**
     * Same flow as onChangeComment, but the order number is stored without escaping.
     */
    public void  onChangeOrderNum (View view) {
        if (DocState<=1){
            EditText OrderNum = (EditText)findViewById(R.id.OrderNumEditText);
            ContentValues values = new ContentValues();
            values.put("OrderNum", OrderNum.getText().toString());
            SQLiteDatabase dbSQL = events.getWritableDatabase();
            String[] whereArgs = {Id_Doc.toString()};
            dbSQL.update("Schet", values, "_id=?" ,whereArgs);        
            InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(OrderNum.getWindowToken(), 0);
            EditText ArrivalDateEditText = (EditText)findViewById(R.id.ArrivalDateEditText);
            ArrivalDateEditText.requestFocus();            
        }
    }
    
    
    /**
     * Opens the document list in select mode over all documents of type "1". The chosen id comes
     * back as request 4, and its lines are copied only if this document has none yet.
     */
    public void  onFillByDocument (View view) {
        if (DocState<=1){
                Intent i_MainMenu = new Intent(this, Documents.class);
	  		    i_MainMenu.putExtra("SelectMode", true);
                i_MainMenu.putExtra("AllDocs", true);
                i_MainMenu.putExtra("DocType", "1");
                startActivityForResult(i_MainMenu,4);
            }
    }
   
   
   /**
    * Shows the sales report for this document's trade point, using the Id_TT read in onCreate.
    * Request code 5 has no branch in onActivityResult.
    */
   public void  onSalesHistory (View view) {
        Intent i_MainMenu = new Intent(this, ReportSalesTT.class);
        i_MainMenu.putExtra("ID_TT", Id_TT);
        startActivityForResult(i_MainMenu,5);
    }
    
    /**
     * Opens the manufacturer share report for this document, with its id passed as text. Request
     * code 6 is not handled on return.
     */
    public void  onManufacturerPart (View view) {
        Intent i_MainMenu = new Intent(this, ReportManufacturerPart.class);
        i_MainMenu.putExtra("schetId", Id_Doc.toString());
        startActivityForResult(i_MainMenu,6);
    }
    
   
    /**
     * Starts the price type picker. Its "PriceID" result is stored in onActivityResult under
     * request 1.
     */
    public void onChangePriceType (View view) {
                if (DocState<=1){
                    Intent i_MainMenu = new Intent(this, PriceTypes.class);
                    startActivityForResult(i_MainMenu,1);
                }    
    }

    /**
     * Starts the warehouse picker. Its "WarehouseID" result is stored under request 2.
     */
    public void onChangeWarehouse (View view) {
                if (DocState<=1){
                    Intent i_MainMenu = new Intent(this, Warehouses.class);
                    startActivityForResult(i_MainMenu,2);
                }
    }

    /**
     * Stores the CountU flag and then, unless TwoTypeOrder is "true", keeps CountF as its
     * opposite. When a TwoTypeOrder row exists it also offers to move the quantities of each line
     * into KolichestvoUpr.
     */
    public void onChangeCountU (View view) {
        if (DocState<=1){
            CheckBox UprCout = (CheckBox)findViewById(R.id.UprCout);        
            ContentValues values = new ContentValues();
            // The Boolean is stored by SQLite as 1 or 0, which is what RefreshScreen compares with
            // 1.
            values.put("CountU", UprCout.isChecked());
            SQLiteDatabase dbSQL = events.getWritableDatabase();
            String[] whereArgs = {Id_Doc.toString()};
            dbSQL.update("Schet", values, "_id=?" ,whereArgs);
             
            //Поддержка единственного типа торговли
            Cursor  Cursor3 = dbSQL.rawQuery("select * from Const where _id='TwoTypeOrder';", null);
            // TwoTypeOrder set to "true" lets both flags be on at once. The method stops here,
            // leaving CountF untouched and offering no transfer.
            if  (Cursor3.getCount()==1) {
                Cursor3.moveToFirst();
                if (Cursor3.getString(Cursor3.getColumnIndexOrThrow("Value")).equals("true"))  return;
            } 

            // Without that setting the two flags are kept exclusive: checking CountU clears
            // CountF, and unchecking CountU checks CountF.
            CheckBox FinCout = (CheckBox)findViewById(R.id.FinCout);        
            FinCout.setChecked(!UprCout.isChecked());
            // Обновление Признака Фин в документе
		    ContentValues valuesF = new ContentValues();
	   		valuesF.put("CountF", FinCout.isChecked());
			String[] whereArgsF = {Id_Doc.toString()};
			dbSQL.update("Schet", valuesF, "_id=?" ,whereArgsF);
            // The transfer question is asked only when a TwoTypeOrder row exists with a value
            // other than "true". With no row, the flags are flipped but no quantities move.
            if (Cursor3.getCount()>0) {		
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Зміна типу торгівлі!");
                builder.setMessage("Перенести набрані товари?");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    SQLiteDatabase dbSQL = events.getWritableDatabase();
                    // Runs on OK whichever way the box was toggled, always moving quantities from
                    // Kolichestvo to KolichestvoUpr.
                    Cursor Cursor1 = dbSQL.rawQuery("select * from Schet_Nomenklatura where SchetID="+String.valueOf( Id_Doc )+";", null);
                    while (Cursor1.moveToNext()) {
                        // Only lines with a positive Kolichestvo are changed. Their Kolichestvo
                        // becomes 0, and KolichestvoUpr takes the old Kolichestvo in place of its
                        // previous value.
                        if ( Cursor1.getInt(Cursor1.getColumnIndexOrThrow("Kolichestvo")) > 0 ) {
                            float PriceValue = Cursor1.getFloat(Cursor1.getColumnIndexOrThrow("Cena"));
                            float Discount = Cursor1.getFloat(Cursor1.getColumnIndexOrThrow("Discount"));
                            Integer Kolichestvo = 0;
                            Integer KolichestvoUpr = Cursor1.getInt(Cursor1.getColumnIndexOrThrow("Kolichestvo"));
                            String StrID = Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id"));
                        
                            ContentValues values = new ContentValues();
                    	    values.put("Discount", Discount);
							values.put("Kolichestvo", Kolichestvo);
							values.put("KolichestvoUpr", KolichestvoUpr);
                    	    // The sums are recomputed from price and discount. For Cena 10,
                    	    // Discount 20 and old Kolichestvo 3: Summa is 0.00, SummaUpr and
                    	    // SummaAll are 3*10*0.8 = 24.00, and CenaWithDiscount is 8.00.
                    	    values.put("Summa", new DecimalFormat("0.00").format(Kolichestvo*PriceValue*(1-Discount/100)).replaceAll(",", "."));
                            values.put("SummaUpr", new DecimalFormat("0.00").format(KolichestvoUpr*PriceValue*(1-Discount/100)).replaceAll(",", "."));
							values.put("SummaAll", new DecimalFormat("0.00").format((Kolichestvo+KolichestvoUpr)*PriceValue*(1-Discount/100)).replaceAll(",", "."));
                            // DecimalFormat follows the device locale and can print a comma, so
                            // commas are turned into dots to keep numbers in one form in the
                            // database.
                            values.put("CenaWithDiscount", new DecimalFormat("0.00").format((1-Discount/100)*PriceValue).replaceAll(",", "."));
                            
                            // Признак НДС 
                            String NomenklaturaVAT = Cursor1.getString(Cursor1.getColumnIndexOrThrow("VAT"));                          
                            values.put("SummaVatZero", 0);
                            // SummaVatZero is first reset to 0 and then set to the full line sum
                            // when VAT is "0". A null VAT throws at the equals call.
                            if (NomenklaturaVAT.equals("0")) {
                    	        values.put("SummaVatZero", new DecimalFormat("0.00").format((Kolichestvo+KolichestvoUpr)*PriceValue*(1-Discount/100)).replaceAll(",", "."));          
                            };
                            
                            String[] whereArgs = {StrID};
                            dbSQL.update("Schet_Nomenklatura", values, "_id=?" ,whereArgs);
                            
                            //Сохранение общего колич  в первичку
                            AdditionalFunctions.SaveQuantity (dbSQL, Id_Doc.toString()) ;
                       };  
                    };
                    Cursor1.close();
                    dialog.dismiss();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                       dialog.dismiss();
                       }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();                
                       
            }
            Cursor3.close();
        }
    }
   
    
    /**
     * The mirror of onChangeCountU: it stores CountF and, unless TwoTypeOrder is "true", sets
     * CountU to the opposite. It may then offer to move the quantities of each line from
     * KolichestvoUpr back to Kolichestvo.
     */
    public void  onChangeCountF (View view) {
        if (DocState<=1){
            CheckBox FinCout = (CheckBox)findViewById(R.id.FinCout);                  
            ContentValues values = new ContentValues();
            values.put("CountF", FinCout.isChecked());
            SQLiteDatabase dbSQL = events.getWritableDatabase();
            String[] whereArgs = {Id_Doc.toString()};
            dbSQL.update("Schet", values, "_id=?" ,whereArgs);
            //Поддержка единственного типа торговли
            Cursor  Cursor3 = dbSQL.rawQuery("select * from Const where _id='TwoTypeOrder';", null);
            if  (Cursor3.getCount()==1) {
               Cursor3.moveToFirst();
               if (Cursor3.getString(Cursor3.getColumnIndexOrThrow("Value")).equals("true")) return;
            };
            CheckBox UprCout = (CheckBox)findViewById(R.id.UprCout);        
            // Unchecking CountF checks CountU, and checking it clears CountU, both on screen and
            // in the Schet row.
            UprCout.setChecked(!FinCout.isChecked());
            // Обновление Признака Упр в документе
		    ContentValues valuesU = new ContentValues();
	   		valuesU.put("CountU", UprCout.isChecked());
			String[] whereArgsU = {Id_Doc.toString()};
			dbSQL.update("Schet", valuesU, "_id=?" ,whereArgsU);
            
            // As in onChangeCountU, the question is asked only when a TwoTypeOrder row exists that
            // is not "true".
            if (Cursor3.getCount()>0) {		
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Зміна типу торгівлі!");
                builder.setMessage("Перенести набрані товари?");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    SQLiteDatabase dbSQL = events.getWritableDatabase();
                    Cursor Cursor1 = dbSQL.rawQuery("select * from Schet_Nomenklatura where SchetID="+String.valueOf( Id_Doc )+";", null);
                    while (Cursor1.moveToNext()) {
                        // Only lines with a positive KolichestvoUpr are changed. For Cena 10,
                        // Discount 20 and KolichestvoUpr 3, Kolichestvo becomes 3 and Summa and
                        // SummaAll become 24.00, while KolichestvoUpr and SummaUpr become 0.
                        if (  Cursor1.getInt(Cursor1.getColumnIndexOrThrow("KolichestvoUpr")) > 0  ) {
                            float PriceValue = Cursor1.getFloat(Cursor1.getColumnIndexOrThrow("Cena"));
                            float Discount = Cursor1.getFloat(Cursor1.getColumnIndexOrThrow("Discount"));
                            Integer Kolichestvo = Cursor1.getInt(Cursor1.getColumnIndexOrThrow("KolichestvoUpr"));
                            Integer KolichestvoUpr = 0;
                            String StrID = Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id"));
                        
                            ContentValues values = new ContentValues();
                    	    values.put("Discount", Discount);
							values.put("Kolichestvo", Kolichestvo);
							values.put("KolichestvoUpr", KolichestvoUpr);
                    	    values.put("Summa", new DecimalFormat("0.00").format(Kolichestvo*PriceValue*(1-Discount/100)).replaceAll(",", "."));
                            values.put("SummaUpr", new DecimalFormat("0.00").format(KolichestvoUpr*PriceValue*(1-Discount/100)).replaceAll(",", "."));
							values.put("SummaAll", new DecimalFormat("0.00").format((Kolichestvo+KolichestvoUpr)*PriceValue*(1-Discount/100)).replaceAll(",", "."));
                            values.put("CenaWithDiscount", new DecimalFormat("0.00").format((1-Discount/100)*PriceValue).replaceAll(",", "."));
                            
                            // Признак НДС 
                            String NomenklaturaVAT = Cursor1.getString(Cursor1.getColumnIndexOrThrow("VAT"));                          
                            values.put("SummaVatZero", 0);
                            if (NomenklaturaVAT.equals("0")) {
                    	        values.put("SummaVatZero", new DecimalFormat("0.00").format((Kolichestvo+KolichestvoUpr)*PriceValue*(1-Discount/100)).replaceAll(",", "."));          
                            };
                            
                            String[] whereArgs = {StrID};
                            dbSQL.update("Schet_Nomenklatura", values, "_id=?" ,whereArgs);
                            
                            //Сохранение общего колич  в первичку
                            AdditionalFunctions.SaveQuantity (dbSQL, Id_Doc.toString()) ;
                       };  
                    };
                    Cursor1.close();
                    dialog.dismiss();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                       dialog.dismiss();
                       }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();                
                       
            };  
            Cursor3.close();    
        }
    }

    /**
     * Each of these flag handlers writes its checkbox state to the matching Schet column as 1 or
     * 0, and only while DocState is 0 or 1.
     */
    public void  onChangePayNow (View view) {
        if (DocState<=1){
            CheckBox PayNow = (CheckBox)findViewById(R.id.PayNow);          
            ContentValues values = new ContentValues();
	    	values.put("PayNow", PayNow.isChecked());
            SQLiteDatabase dbSQL = events.getWritableDatabase();
            String[] whereArgs = {Id_Doc.toString()};
            dbSQL.update("Schet", values, "_id=?" ,whereArgs); 
        }
    }

    public void  onChangePayWithDiscountNow (View view) {
        if (DocState<=1){
            CheckBox PayWithDiscountNow = (CheckBox)findViewById(R.id.PayWithDiscountNow);         
            ContentValues values = new ContentValues();
	    	values.put("PayWithDiscountNow", PayWithDiscountNow.isChecked());
            SQLiteDatabase dbSQL = events.getWritableDatabase();
            String[] whereArgs = {Id_Doc.toString()};
            dbSQL.update("Schet", values, "_id=?" ,whereArgs); 
        }
    }
    
    public void  onPayWithPrint (View view) {
        if (DocState<=1){
            CheckBox PayWithPrint = (CheckBox)findViewById(R.id.PayWithPrint);          
            ContentValues values = new ContentValues();
	    	values.put("PayWithPrint", PayWithPrint.isChecked());
            SQLiteDatabase dbSQL = events.getWritableDatabase();
            String[] whereArgs = {Id_Doc.toString()};
            dbSQL.update("Schet", values, "_id=?" ,whereArgs); 
        }
    }
    
    /**
     * Changing the WithoutPay flag is confirmed through a dialog when the box becomes checked, as
     * the comment inside explains.
     */
    public void  onWithoutPay (View view) {
        if (DocState<=1){            
            // This is declared final so the Cancel listener can reach it. The confirmation is
            // asked when the box becomes checked: OK stores the checked state, and Cancel unchecks
            // it and stores 0. Unchecking the box stores 0 at once.
            final CheckBox WithoutPay = (CheckBox)findViewById(R.id.WithoutPay);
            if (WithoutPay.isChecked()){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Підтвердження акції");
                builder.setMessage("Товари будуть відвантажені безкоштовно. Ви впевнені в тому, що це замовлення відповідає умовам акції?");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                   // The box is looked up again. Its state when OK is pressed, which stays
                   // checked, is what gets stored.
                   CheckBox WithoutPay = (CheckBox)findViewById(R.id.WithoutPay);
                   ContentValues values = new ContentValues();
                   values.put("WithoutPay",WithoutPay.isChecked());
                   SQLiteDatabase dbSQL = events.getWritableDatabase();
                   String[] whereArgs = {Id_Doc.toString()};
                   dbSQL.update("Schet", values, "_id=?" ,whereArgs); 
                   dialog.dismiss();
                   }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                   WithoutPay.setChecked(false);
                   ContentValues values = new ContentValues();
                   values.put("WithoutPay",WithoutPay.isChecked());
                   SQLiteDatabase dbSQL = events.getWritableDatabase();
                   String[] whereArgs = {Id_Doc.toString()};
                   dbSQL.update("Schet", values, "_id=?" ,whereArgs); 
                   dialog.dismiss();
                   }
                });
                AlertDialog dialog = builder.create();
                dialog.show();            
            } else {
                ContentValues values = new ContentValues();
                values.put("WithoutPay",WithoutPay.isChecked());
                SQLiteDatabase dbSQL = events.getWritableDatabase();
                String[] whereArgs = {Id_Doc.toString()};
                dbSQL.update("Schet", values, "_id=?" ,whereArgs); 
            }
        }
    }

    /**
     * Stores the SelfDelivery flag and rebuilds DocNumber to match. For Id_Doc 42 it is
     * "Замовлення № 42 самовивіз" when checked and "Замовлення № 42" when not.
     */
    public void  onChangeSelfDelivery (View view) {
        if (DocState<=1){            
            CheckBox SelfDelivery = (CheckBox)findViewById(R.id.SelfDelivery);          
            ContentValues values = new ContentValues();
	    	values.put("SelfDelivery", SelfDelivery.isChecked());
            if (SelfDelivery.isChecked()){
                values.put("DocNumber", "Замовлення № "+Id_Doc.toString()+" самовивіз");
            } else {
                values.put("DocNumber", "Замовлення № "+Id_Doc.toString());            
            }
            SQLiteDatabase dbSQL = events.getWritableDatabase();
            String[] whereArgs = {Id_Doc.toString()};
            dbSQL.update("Schet", values, "_id=?" ,whereArgs); 
        }
    }

    /**
     * Stores the IgnoreDebt flag as 1 or 0 while the document can be edited.
     */
    public void  onChangeIgnoreDebt (View view) {
        if (DocState<=1){         
            CheckBox IgnoreDebt = (CheckBox)findViewById(R.id.IgnoreDebt);          
            ContentValues values = new ContentValues();
	    	values.put("IgnoreDebt",IgnoreDebt.isChecked());
            SQLiteDatabase dbSQL = events.getWritableDatabase();
            String[] whereArgs = {Id_Doc.toString()};
            dbSQL.update("Schet", values, "_id=?" ,whereArgs); 
        }
    }

    /**
     * Stores the OperatorProcessing flag in the same way.
     */
    public void  onChangeOperatorProcessing (View view) {
        if (DocState<=1){            
            CheckBox OperatorProcessing = (CheckBox)findViewById(R.id.OperatorProcessing);  
            ContentValues values = new ContentValues();
	    	values.put("OperatorProcessing",OperatorProcessing.isChecked());
            SQLiteDatabase dbSQL = events.getWritableDatabase();
            String[] whereArgs = {Id_Doc.toString()};
            dbSQL.update("Schet", values, "_id=?" ,whereArgs); 
        }
    }
    //////////////////////////////////////////////////////////////
    // Установка даты отгрузки
    //////////////////////////////////////////////////////////////
    
    public void onDateChange(View view) {
        // Expects the arrival date field to hold "yyyy-MM-dd" text, as the date listener writes
        // it. Characters 0 to 3 give the year, 5 to 6 the month and 8 to 9 the day. Shorter text
        // or non-digits throw before the dialog opens.
        EditText ArrivalDateEditText = (EditText)findViewById(R.id.ArrivalDateEditText);
        // One is taken from the month because Calendar numbers its months from 0. The day picker
        // later returns months the same way.
        dateAndTime.set(Integer.parseInt(ArrivalDateEditText.getText().toString().substring(0,4)), Integer.parseInt(ArrivalDateEditText.getText().toString().substring(5,7))-1, Integer.parseInt(ArrivalDateEditText.getText().toString().substring(8,10)));
        setDate(view);
    }
    
    /**
     * Opens the date dialog on the day held in dateAndTime. The picked day is handled by
     * dateSetListener.
     */
    public void setDate(View v) {
        new DatePickerDialog(this, dateSetListener,
                dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH),
                dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
    }
    
    /**
     * Stores the picked day in dateAndTime, shows it as "yyyy-MM-dd" and writes it to ArrivalDate
     * in the same form. onDateChange can parse that text again. This path has no DocState check.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            // установка выбранной даты
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                dateAndTime.set(Calendar.YEAR, year);
                dateAndTime.set(Calendar.MONTH, monthOfYear);
                dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                EditText ArrivalDateEditText = (EditText)findViewById(R.id.ArrivalDateEditText);
                ArrivalDateEditText.setText(new SimpleDateFormat("yyyy-MM-dd",Locale.US).format(dateAndTime.getTime()));
                SQLiteDatabase dbSQL = events.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("ArrivalDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dateAndTime.getTime()));
                String[]  whereArgs = { Id_Doc.toString() };
                dbSQL.update("Schet", values, "_id=?" ,whereArgs);
            }
        };
    
    /**
     * Writes the Deleted box to DocState, so checked gives 1 and unchecked gives 0. The DocState
     * field keeps the value read in onCreate, so the edit checks do not change until the screen is
     * opened again.
     */
    public void onChangeDeleted(View view) {        
       if (DocState<=1){
           CheckBox Deleted = (CheckBox)findViewById(R.id.Deleted);        
           ContentValues values = new ContentValues();
           values.put("DocState", Deleted.isChecked());
           SQLiteDatabase dbSQL = events.getWritableDatabase();
           String[] whereArgs = {Id_Doc.toString()};
           dbSQL.update("Schet", values, "_id=?" ,whereArgs);
           
       }
    }
    
    
    
    
    
    /**
     * Handles results from the pickers started above, matched by request code. Every result is
     * dropped while DocState is above 1, and cancelled results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (DocState<=1){    
                // Price type
                if (requestCode == 1) {
                    if (resultCode == RESULT_OK) {
                        // Обновление поля цена в документе
		                ContentValues values = new ContentValues();
		                // Stores the returned price type id, then RefreshScreen shows its name.
		                // The warehouse branch below works the same way.
		                values.put("PriceTypeID",data.getStringExtra("PriceID") );
		                SQLiteDatabase dbSQL = events.getWritableDatabase();
		                String[] whereArgs = {Id_Doc.toString()};
		                dbSQL.update("Schet", values, "_id=?" ,whereArgs); 
                		RefreshScreen(); 
                    }
                }
                // Warehouse
                if (requestCode == 2) {
                    if (resultCode == RESULT_OK) {
                        // Обновление поля склад в документе
		                ContentValues values = new ContentValues();
		                values.put("WarehouseID",data.getStringExtra("WarehouseID") );
		                SQLiteDatabase dbSQL = events.getWritableDatabase();
		                String[] whereArgs = {Id_Doc.toString()};
		                dbSQL.update("Schet", values, "_id=?" ,whereArgs); 
                		RefreshScreen(); 
                    }
                }
                
                // Summa Pay
                if (requestCode == 3) {
                    if (resultCode == RESULT_OK) {
                        // Обновление поля сумма оплаты в документе
		                ContentValues values = new ContentValues();
		                // The entered text is stored and shown as returned, with no number check.
		                values.put("SummaPay",data.getStringExtra("mytext") );
		                SQLiteDatabase dbSQL = events.getWritableDatabase();
		                String[] whereArgs = {Id_Doc.toString()};
		                dbSQL.update("Schet", values, "_id=?" ,whereArgs); 
                		EditText SummaPayEditText = (EditText)findViewById(R.id.SummaPay);       
                        SummaPayEditText.setText(data.getStringExtra("mytext")); 
                    }
                }
                
                // Заполнить по документу
                if (requestCode == 4) {
                    if (resultCode == RESULT_OK) {
                        // The chosen document id comes back as text, and a value that is not a
                        // number throws here.
                        Integer Id_DocBase = Integer.parseInt(data.getStringExtra("SchetID"));
                        Cursor CursorT;
                        SQLiteDatabase dbSQL = events.getWritableDatabase();
                        Cursor CursorT1 = dbSQL.rawQuery("select * from Schet_Nomenklatura where SchetID="+Id_Doc+";", null);        
                        // Copying runs only into a document with no lines yet. Otherwise a toast
                        // explains that filling works only in a new document.
                        if (CursorT1.getCount()==0 ) {
                            CursorT = dbSQL.rawQuery("select * from Schet_Nomenklatura where SchetID="+Id_DocBase+";", null);      
                            while (CursorT.moveToNext()) {
                                ContentValues values = new ContentValues();
                                values.put("SchetID",Id_Doc);
                                values.put("NomenklaturaID",CursorT.getString(CursorT.getColumnIndexOrThrow("NomenklaturaID")));
                                values.put("NomenklaturaName",CursorT.getString(CursorT.getColumnIndexOrThrow("NomenklaturaName")));
                                // The values of each line are copied as stored text, including the
                                // computed sums, so nothing is recalculated for this document's
                                // price type.
                                values.put("Kolichestvo",CursorT.getString(CursorT.getColumnIndexOrThrow("Kolichestvo")));
                                values.put("Cena",CursorT.getString(CursorT.getColumnIndexOrThrow("Cena")));
                                values.put("Discount",CursorT.getString(CursorT.getColumnIndexOrThrow("Discount")));
                                values.put("VAT",CursorT.getString(CursorT.getColumnIndexOrThrow("VAT")));
                                values.put("KolichestvoUpr",CursorT.getString(CursorT.getColumnIndexOrThrow("KolichestvoUpr")));
                                values.put("CenaWithDiscount",CursorT.getString(CursorT.getColumnIndexOrThrow("CenaWithDiscount")));
                                values.put("Summa",CursorT.getString(CursorT.getColumnIndexOrThrow("Summa")));
                                values.put("SummaUpr",CursorT.getString(CursorT.getColumnIndexOrThrow("SummaUpr")));
                                values.put("SummaAll",CursorT.getString(CursorT.getColumnIndexOrThrow("SummaAll")));
                                values.put("SummaVatZero",CursorT.getString(CursorT.getColumnIndexOrThrow("SummaVatZero")));
                                values.put("Valid",CursorT.getString(CursorT.getColumnIndexOrThrow("Valid")));
                
                                // Each copy is a new row under this document's id. insertOrThrow
                                // stops the loop with an exception if an insert fails.
                                dbSQL.insertOrThrow("Schet_Nomenklatura", null, values);
                                
                                //Сохранение общего колич  в первичку
                                AdditionalFunctions.SaveQuantity (dbSQL, Id_Doc.toString()) ;
                            } 
                            CursorT.close(); 
                        } else {
                            Toast.makeText(this, "Заповнення доступне тільки в новому документі!", Toast.LENGTH_LONG).show(); 
                        }
                        CursorT1.close();
                    }
                    
                }
            }
        
    }

}
