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

/**
 * Two-tab screen for one Schet document: a static "Основні" tab and a "Запитання" tab that runs
 * DocDataSelected_Questionnaire with the same Id_Doc.
 */
public class DocDataQuestionnaire extends TabActivity {
    
	private Integer 	Id_Doc;			// Idентификатор документа
	/**
	 * Values 0 and 1 allow edits to the comment and the deleted flag; anything above 1 blocks
	 * them. Read once in onCreate and never refreshed, even after onChangeDeleted writes a new
	 * state.
	 */
	private Integer		DocState=0;		// состояние документа
	private EventsData events;

	// метод вызываемый при создании экрана
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		events = DataAdapter.ConnectDataBase(this);
		//соединяемся с БД
		SQLiteDatabase dbSQL = events.getWritableDatabase();
		setContentView(R.layout.doc_data_questionnaire);
		// получаем переданные параметры
		Id_Doc = getIntent().getExtras().getInt("Id_Doc");
		
		// получим ссылку на вкладки экрана 
		TabHost mTabHost = getTabHost();

		// для вкладки с параметрами
		Intent i_DocDataSelected=new Intent(this,DocDataSelected_Questionnaire.class);
		i_DocDataSelected.putExtra("Id_Doc", Id_Doc);

			// получаем документ и его состояние
			Cursor cursr2 = dbSQL.rawQuery("select * from Schet where _id="+Id_Doc+";", null);
			// A Schet row with this _id must exist; on an empty cursor the getInt below throws.
			cursr2.moveToFirst();
			DocState=cursr2.getInt(cursr2.getColumnIndexOrThrow("DocState"));
			cursr2.close();
		    
			// определяем вкладки
		    mTabHost.addTab(mTabHost.newTabSpec("tab_test1").setIndicator("Основні").setContent(R.id.textview4));
		    // The questions tab is added second, so tab index 1 set below opens on it.
		    mTabHost.addTab(mTabHost.newTabSpec("tab_test2").setIndicator("Запитання").setContent(i_DocDataSelected));
		    // делаем текущей активной вкладку "1"
				mTabHost.setCurrentTab(1);
		    // если изменились вкладки
		    mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				
				@Override
				public void onTabChanged(String tabId) {
					// если переключились на задачи
					if (tabId.equals("tab_test2")){
					}
					// если переключились на обучающий материал
					else if (tabId.equals("tab_test3")){
					}
				}
			});
		    
		    // заполняем данные по этой ТТ
		    RefreshScreen();
		    
			//если есть флаг того что GPS не используется  то фиксацию посещения не выводим
			Cursor Cursor1 = dbSQL.rawQuery("select * from Const where _id='UnUseGPS';", null);
			// Only the exact string "true" suppresses the visit prompt; a missing row or any other
			// value still shows the dialog.
			if (Cursor1.getCount() != 0){
				Cursor1.moveToFirst();
				if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("true")){
					Cursor1.close();
					return;
				}
			}
			Cursor1.close();

			
		    // после заполнения данных задаем вопрос
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle("Фіксація візиту");
		    builder.setMessage("Зафіксувати поточне місцезнаходження як місце візиту в торгову точку?");
		    
		    // устанавливаем кнопку OK
		    builder.setPositiveButton("OK",
		        new DialogInterface.OnClickListener() {
		            // A visit row is written only when both LastLongitude and LastLatitude exist
		            // exactly once; otherwise the dialog just closes with nothing saved.
		            public void onClick(DialogInterface dialog, int which) {
		    	//пишем 	текущие координаты в базу
		    			//фиксацию записываем.

		    			SQLiteDatabase dbSQL = events.getWritableDatabase();
		    			Cursor CursorG1 = dbSQL.rawQuery("select * from Const where _id='LastLongitude';", null);
		    			if (CursorG1.getCount() == 1){
		    			CursorG1.moveToFirst();
		    			Cursor CursorG2 = dbSQL.rawQuery("select * from Const where _id='LastLatitude';", null);
		    			if (CursorG2.getCount() == 1){
		    			CursorG2.moveToFirst();
		    			
		    			//определим ID торговой точки
		        		Cursor Cursor2 = dbSQL.rawQuery("select * from Schet where _id="+String.valueOf(Id_Doc)+";", null);
		           		Cursor2.moveToFirst();		
		           		String Id_TT =	Cursor2.getString(Cursor2.getColumnIndexOrThrow("KontragentID"));
		           		
		           		
		           		//читаем все данные по торговой точке
		        		Cursor Cursor4 = dbSQL.rawQuery("select * from TorgTochkiKontragenta where _id='"+Id_TT+"';", null);
		        		Cursor4.moveToFirst();

		                ContentValues values = new ContentValues();
		                // Coordinates are copied as the strings stored in Const, with no parsing.
		                values.put("Longitude",CursorG1.getString(CursorG1.getColumnIndexOrThrow("Value")));
		                values.put("Latitude",CursorG2.getString(CursorG2.getColumnIndexOrThrow("Value")));
		                values.put("Time",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
		                values.put("TTNAme",Cursor4.getString(Cursor4.getColumnIndexOrThrow("Adress")));
		                values.put("TT_ID",Id_TT);
		                values.put("Date",new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
		                //пишем в базу что нужно
		                dbSQL.insertOrThrow("NewOrderPointsGPS", null, values);
		    			}
		    			}
		    			
		                dialog.dismiss();
		            }
		        });
		    
		    // если устанавливается кнопка Cancel
		    builder.setNegativeButton("Cancel",
		        new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                // Отмена выбора
		                dialog.dismiss();
		            }
		        });
		    
		    AlertDialog dialog = builder.create(); // получаем даилог
		    dialog.show(); // показываем даилог

	}
	
	// анцдейтим экран 
	public void RefreshScreen(){
		SQLiteDatabase dbSQL = events.getWritableDatabase();
		Cursor cursr2;
		// получаем документ и его состояние
		cursr2 = dbSQL.rawQuery("select * from Schet where _id="+Id_Doc+";", null);
		cursr2.moveToFirst();
		String	PriceTypeID		=cursr2.getString(cursr2.getColumnIndexOrThrow("PriceTypeID"));
		String	WarehouseID		=cursr2.getString(cursr2.getColumnIndexOrThrow("WarehouseID"));
		
		//задаем состояние чекбоксу удаленному
		CheckBox Deleted = (CheckBox)findViewById(R.id.Deleted);
		// State 1 means deleted and checks the box; other states leave the checkbox untouched.
		if (cursr2.getInt(cursr2.getColumnIndexOrThrow("DocState"))==1){
			Deleted.setChecked(true);
		}
		
		//задаем комментарий
		EditText text = (EditText)findViewById(R.id.CommentEditText);
		text.setText(cursr2.getString(cursr2.getColumnIndexOrThrow("Comment")));
        
		//выбираем тип цен по заказу
		Cursor cursr3 = dbSQL.rawQuery("select * from Project_PriceType where _id='"+PriceTypeID+"';", null);
		if (cursr3.getCount()>0){
			cursr3.moveToFirst();
		}
		
		//выбираем склад
		Cursor cursrW = dbSQL.rawQuery("select * from Warehouses where _id='"+WarehouseID+"';", null);
		if (cursrW.getCount()>0){
			cursrW.moveToFirst();
		}
		
		Cursor cursr4 = dbSQL.rawQuery("select * from TorgTochkiKontragenta where _id='"+cursr2.getString(cursr2.getColumnIndexOrThrow("KontragentID"))+"';", null);
		cursr4.moveToFirst();		
		
		text = (EditText)findViewById(R.id.TT_NAME);
		// Shows the address, a newline, then the day of week and the date as dd-MM-yyyy, e.g.
		// "05-03-2023".
		text.setText(cursr4.getString(cursr4.getColumnIndexOrThrow("Adress"))+"\n"+DataAdapter.GetDayOfWeek()+"  "+new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime()));
		cursr2.close();
		cursr3.close();
		cursrW.close();
		cursr4.close();
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		RefreshScreen();
	}
	
	// вызывается при обработке
	@Override
	protected void onPause()
	{
		super.onPause();
		// сохраняем только если документ открыт
		if (DocState<=1)
		{
            // получаем значение текма и прочее
			EditText text = (EditText)findViewById(R.id.CommentEditText);
			String Comment = text.getText().toString();
			Comment = FileTransfer.xmlEscapeText(Comment);
			
			ContentValues values = new ContentValues();
			values.put("Comment", Comment);
			
			// записываем их в базу
			SQLiteDatabase dbSQL = events.getWritableDatabase();
            String [] where3 = new String[1];
            where3[0]=Id_Doc.toString();
            dbSQL.update("Schet", values, "_id=?", where3);
		}
		
	};
	
	
	public void onClose(View view) {
		finish();	
	}
	
	// вызывается при закрытии
	@Override
	protected void onStop() {
		// DocTimeEnd is overwritten on every stop, whatever the state, as HH:mm:ss, e.g.
		// "14:05:09".
		super.onStop();
		ContentValues values = new ContentValues();
		values.put("DocTimeEnd",new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime()));
		SQLiteDatabase dbSQL = events.getWritableDatabase();
        String [] where3 = new String[1];
        where3[0]=Id_Doc.toString();
		dbSQL.update("Schet", values, "_id=?", where3);
	}
	
	// вызывается при закрытии документа
	public void onCloseDocument(View view) {
		SQLiteDatabase dbSQL = events.getWritableDatabase();
		// если этот документ можно редактировать
		if ((DocState==0)||(DocState==1)){
            // получаем значение текма и прочее
			EditText text = (EditText)findViewById(R.id.CommentEditText);
			String Comment = text.getText().toString();
			Comment = FileTransfer.xmlEscapeText(Comment);
			
			ContentValues values = new ContentValues();
			values.put("Comment", Comment);
			
			// записываем их в базу
            String [] where3 = new String[1];
            where3[0]=Id_Doc.toString();
            dbSQL.update("Schet", values, "_id=?", where3);

			String [] where4 = new String[1];
            where4[0]=Id_Doc.toString();
            dbSQL.update("Schet", values, "_id=?", where4);
		}
			Cursor Cursor1;
			Integer UserID=1;
			// UserID defaults to 1 when absent; a non-numeric Value makes parseInt throw
			// NumberFormatException.
			Cursor1 = dbSQL.rawQuery("select * from Const where _id='UserID';", null);
			if (Cursor1.getCount()==0)
			{
				UserID=1;
			}
			else
			{
				Cursor1.moveToFirst();
				UserID = Integer.parseInt(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
			}

		// закрываем 
		finish();
	}
	
	// вызывается при обработке при изменении комментария документа
	public void onChangeComment(View view) {
		// если этот документ можно редактировать
		if (DocState<=1){
            // получаем значение текма и прочее
			EditText text = (EditText)findViewById(R.id.CommentEditText);
			String Comment = text.getText().toString();
			Comment = FileTransfer.xmlEscapeText(Comment);
			
			ContentValues values = new ContentValues();
			values.put("Comment", Comment);
			
			// записываем их в базу
			SQLiteDatabase dbSQL = events.getWritableDatabase();
            String [] where3 = new String[1];
            where3[0]=Id_Doc.toString();
            dbSQL.update("Schet", values, "_id=?", where3);
            
            //спрятать софт кейборд 
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
		}
	}
	
	// вызывается при обработке при нажатии чекбокса - документ удален\не удален
	public void onChangeDeleted(View view) {
		// если этот документ можно редактировать
		if (DocState<=1){
            // получаем значение текма и прочее
			CheckBox Deleted = (CheckBox)findViewById(R.id.Deleted);
			
			ContentValues values = new ContentValues();
			// The boolean is stored as 1 when checked and 0 when unchecked, matching the editable
			// states 0 and 1.
			values.put("DocState", Deleted.isChecked());
			
			// записываем их в базу
			SQLiteDatabase dbSQL = events.getWritableDatabase();
            String [] where3 = new String[1];
            where3[0]=Id_Doc.toString();
            dbSQL.update("Schet", values, "_id=?", where3);
		}
		
	}
	
	/**
	 * For states above 1 results are ignored; otherwise nothing is done either.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// если этот документ нельзя редактировать
		if (DocState>1){
			return;
		}
	}

}
