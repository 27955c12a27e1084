/*
 * Shows the question-and-answer rows of one document (Schet_Answers rows whose SchetID equals the
 * "Id_Doc" extra) as a list, under the outlet address, weekday and today's date. onCreate picks a
 * tablet or phone layout from the Const ScreenType value, then RefreshScreen requeries the rows,
 * rebuilds the list adapter and sets IsClosed from the document's DocState. Tapping a row while
 * the document is editable remembers that row's _id in StrID and opens Answers with request code
 * 1. onActivityResult writes the returned AnswerID and AnswerName into that remembered row and
 * refreshes, so a row click must come before a result can be stored.
 */
package com.PeldaVex;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DocDataSelected_Questionnaire extends ListActivity {

    public Integer Id_Doc;
    private Cursor Cursor1; // курсор
    private EventsData events;
    String NomenklaturaVAT;
    String StrID;
    float Discount;
    float PriceValue;	
 	BluetoothAdapter mBluetoothAdapter;
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    byte[] readBuffer;
    int readBufferPosition;
    int counter;
    volatile boolean stopWorker;
    Integer Kolichestvo;
    Integer KolichestvoUpr;
    Integer CurPos;
    boolean FirstTimeSpinner;
    /**
     * Set on every refresh: true for any DocState other than "0", and then onListItemClick ignores
     * taps.
     */
    boolean IsClosed; // перменная разрешения редактирования
    
    // создаем экран
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
  		events = DataAdapter.ConnectDataBase(this);
  		
  		//проверяем на какое устройство работаем если на планшет то одно отображение иначе другое
		SQLiteDatabase dbSQL1 = events.getReadableDatabase();

		// With no ScreenType row the tablet layout is used, the same as the value "Планшет"; any
		// other value picks the phone layout.
		Cursor Cursor1 = dbSQL1.rawQuery("select * from Const where _id='ScreenType';", null);
		if (Cursor1.getCount() == 0){
			setContentView(R.layout.p_doc_data_selected_questionnaire);
	        }
		else {
			Cursor1.moveToFirst();
		if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("Планшет"))
		{
	        setContentView(R.layout.p_doc_data_selected_questionnaire);
		}
		else {
			setContentView(R.layout.s_doc_data_selected_questionnaire);
		} 
		}
		Cursor1.close();
      	// получаем переданные параметры
        Id_Doc=getIntent().getExtras().getInt("Id_Doc");
        
        // onResume calls RefreshScreen again right after onCreate, so on first start the rows are
        // queried twice.
        RefreshScreen();
    }
    
    // вызывается при обработке при открытии экрана?
    @Override
    protected void onResume()
    {
        super.onResume();
        RefreshScreen();
    }
    	
    // анцдейтим экран 
    public void RefreshScreen(){
		events = DataAdapter.ConnectDataBase(this);
		SQLiteDatabase dbSQL = events.getWritableDatabase();
		// получаем таблицу вопросов-ответов по документу Id_Doc
		Cursor1 = dbSQL.rawQuery("select * from Schet_Answers where SchetID="+Id_Doc+";", null);
        //открываем курсор
		startManagingCursor(Cursor1);
		
        //выбираем что рисуем
		Cursor Cursor9 = dbSQL.rawQuery("select * from Const where _id='ScreenType';", null);
		// The same three-way choice as in onCreate, here picking the row layout; both row layouts
		// map QuestionName to text1 and AnswerName to text2.
		if (Cursor9.getCount() == 0){
			// для экрана строим вывод списка вопросов и ответов
			SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.p_doc_data_selected_row_questionnaire, Cursor1, new String[] { "QuestionName", "AnswerName"}, new int[] {R.id.text1, R.id.text2});
			setListAdapter(adapter); 
	        }
		else {
			Cursor9.moveToFirst();
		if (Cursor9.getString(Cursor9.getColumnIndexOrThrow("Value")).equals("Планшет"))
		{
			// для экрана строим вывод списка вопросов и ответов
			SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.p_doc_data_selected_row_questionnaire, Cursor1, new String[] { "QuestionName", "AnswerName"}, new int[] {R.id.text1, R.id.text2});
			setListAdapter(adapter); 
		}
		else {
			// для экрана строим вывод списка вопросов и ответов
			SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.s_doc_data_selected_row_questionnaire, Cursor1, new String[] { "QuestionName", "AnswerName"}, new int[] {R.id.text1, R.id.text2});
			setListAdapter(adapter); 
		} 
		}
        
		// текст про тт 
		Cursor Cursor2 = dbSQL.rawQuery("select * from Schet where _id="+Id_Doc+";", null);
		Cursor2.moveToFirst();
		// DocState is compared as text, so only exactly "0" keeps the list editable; for example
		// DocState 1 sets IsClosed to true.
		if (Cursor2.getString(Cursor2.getColumnIndexOrThrow("DocState")).equals("0")){
			IsClosed=false;
		}else{IsClosed=true;}
		
        // all textview
		Cursor Cursor4 = dbSQL.rawQuery("select * from TorgTochkiKontragenta where _id='"+Cursor2.getString(Cursor2.getColumnIndexOrThrow("KontragentID"))+"';", null);
		Cursor4.moveToFirst();		

		EditText text;
		text = (EditText)findViewById(R.id.TT_NAME);
		// Two lines: the outlet address, then the weekday from DataAdapter.GetDayOfWeek and
		// today's date as dd-MM-yyyy.
		text.setText(Cursor4.getString(Cursor4.getColumnIndexOrThrow("Adress"))+"\n"+DataAdapter.GetDayOfWeek()+"  "+new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime()));
		Cursor9.close();
		Cursor2.close();
		Cursor4.close();
		
    	}
    
    // вызывается при обработке при нажатии на позицию в списке
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	//интерпетируем такое равно как продолжение редактирования
    	if (!IsClosed){
            FirstTimeSpinner=true;
            CurPos = position;
            // The list adapter is backed by Cursor1, so the clicked list position is also the
            // cursor position of that row.
            Cursor1.moveToPosition(CurPos);
  			events = DataAdapter.ConnectDataBase(this);
  			//соединяемся с БД
  			events.getReadableDatabase();
  			
    	
  			//выбираем текущую запись
  			Cursor1.moveToPosition(CurPos);
  			// Kept in a field because the chosen answer arrives later in onActivityResult, which
  			// needs this _id to know which row to update.
  			StrID = Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id"));
		    String QuestionID = Cursor1.getString(Cursor1.getColumnIndexOrThrow("QuestionID"));
		    // Answers receives only the question id, as a string extra.
		    Intent i=new Intent(l.getContext(),Answers.class);
		    i.putExtra("QuestionID", QuestionID.toString());
	    	// запускаем на редактирование
	       	startActivityForResult (i,1);
    	}
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      	// Only request code 1 with RESULT_OK writes anything; a cancelled choice leaves the row as
      	// it was.
      	if (requestCode == 1) {
            // просим найти выбранную позицию
    		if (resultCode == Activity.RESULT_OK){
    			// получим параметры выбранного ответа
    			String AnswerID = data.getStringExtra("AnswerID");
    			String AnswerName = data.getStringExtra("AnswerName");
    			
    			//пишем в запись данные
    			ContentValues values = new ContentValues();
    			values.put("AnswerID", AnswerID);
    			values.put("AnswerName", AnswerName);
    			
    			SQLiteDatabase dbSQL = events.getWritableDatabase();
    	        String [] where3 = new String[1];
    	        where3[0]=StrID;
    	        // Updates the single Schet_Answers row whose _id is StrID; the following
    	        // RefreshScreen requeries so the list shows the new answer.
    	        dbSQL.update("Schet_Answers", values, "_id=?", where3);

    			// анцдейтим эераны
    			RefreshScreen();
    		}
        }
    	
    }
    
}
