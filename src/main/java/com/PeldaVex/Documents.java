/*
 * Lists documents from the Schet table, either for one outlet or for all, filtered by document
 * type and by a yyyy-MM-dd date. Sum, payment and quantity totals are shown below the list.
 * RefreshScreen picks one grouped query over Schet and its line and payment tables from the
 * AllDocs, UnSendedDocs and AllSales flags, plus a payment-only query used just for the totals;
 * the first cursor is kept in Cursor1 and feeds the list adapter. A row tap either hands the id
 * back in select mode or opens the editor activity for the row's type, and the context menu edits,
 * deletes, or builds a return by copying a type 9 document's lines. Each handler that reads a row
 * first moves Cursor1 to the tapped position, so Cursor1 has to be the cursor currently behind the
 * list.
 */
package com.PeldaVex;

import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Documents extends ListActivity {
	
	/**
	 * Outlet id from the launching intent; matched against Schet.KontragentID when AllDocs is
	 * false, and passed to NewOrder.
	 */
	public String Id_TT;
	/**
	 * When true the list queries drop the outlet condition and cover documents of every outlet.
	 */
	public boolean AllDocs = false;
	/**
	 * Set from the AllDates checkbox; when true the list queries drop the date condition, and the
	 * payment query changes as described in RefreshScreen.
	 */
	public boolean AllSales = false;
	/**
	 * When true the list shows only documents of the chosen date in state 0 or 3, across all
	 * outlets and types; this branch is checked before AllDocs and AllSales.
	 */
	public boolean UnSendedDocs = false;
	
	/**
	 * When true a row tap hands the document id back to the caller instead of opening it.
	 */
	private boolean SelectMode = false;
	 private SQLiteDatabase dbSQL;
	 private EventsData events;
	 /**
	  * Cursor currently behind the list, replaced on every RefreshScreen; the menu and click
	  * handlers read whichever row they move it to. It stays null until the first refresh.
	  */
	 Cursor Cursor1;
	 /**
	  * Bound to the Schet.DocType parameter of every list query except the unsent one.
	  */
	 String DocTypeFilter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
	    // One writable database is opened here and reused by all queries of this screen.
	    events = DataAdapter.ConnectDataBase(this);
	    dbSQL = events.getWritableDatabase();
	    
        // A local cursor, not the Cursor1 field, used only to read the ScreenType setting. A
        // missing setting or the value Планшет selects p_documents, anything else s_documents.
        Cursor Cursor1 = dbSQL.rawQuery("select * from Const where _id='ScreenType';",null);
        
        if (Cursor1.getCount()==0) {
	    	setContentView(R.layout.p_documents);
	    } else {
	    	Cursor1.moveToFirst();
			if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("Планшет")) {
				setContentView(R.layout.p_documents);
			} else {
				setContentView(R.layout.s_documents);
			}
        }
        Cursor1.close();
	    
	    
	    // Defaults the date filter to today; the text is bound as-is to the Schet.DocDateFilter
	    // parameter, so only rows stored in the same yyyy-MM-dd form match.
	    EditText text = (EditText) findViewById(R.id.DateEditText); 
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
	    text.setText(dateFormatter.format(Calendar.getInstance().getTime()));
		
	    Bundle extras = getIntent().getExtras();
	    
	    // A missing string extra gives null and a missing boolean gives false, so an absent
	    // DocType leaves DocTypeFilter null.
	    Id_TT = extras.getString("Id_TT");
        AllDocs = extras.getBoolean("AllDocs");
        UnSendedDocs = extras.getBoolean("UnSendedDocs");
        SelectMode = extras.getBoolean("SelectMode");
        DocTypeFilter = extras.getString("DocType");
		
	    // Fills the list before the context menu listener is attached; onResume, which follows
	    // onCreate, refreshes once more.
	    RefreshScreen();
	    
	    getListView().setOnCreateContextMenuListener(this); 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-runs the queries so documents changed in the editor activities show their new sums
		// and states.
		RefreshScreen();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	    ContextMenu.ContextMenuInfo menuInfo) {
	  super.onCreateContextMenu(menu, v, menuInfo);
	  
	  // ставим курсор на строку, по которой вызвано меню
	  if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
		  // Other kinds of menu info leave the cursor wherever the last handler put it.
		  Cursor1.moveToPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
	  }
	  
	  Integer DocType = Cursor1.getInt(Cursor1.getColumnIndexOrThrow("DocType"));
	  
	  // Type 9 rows offer only creating a return, and all other types offer editing and deleting.
	  // Item 103 closes the menu without action.
	  if (DocType == 9) {
		// создавать возврат
		  menu.add(0, 104, 0, "Створити повернення");
	  } else {
		  menu.add(0, 101, 0, "Змінити");
		  menu.add(0, 102, 0, "Видалити");
	  }
	  menu.add(0, 103, 0, "Відміна");
	}
	
	  
	@Override
	  public boolean onContextItemSelected(MenuItem item) {
	    if (item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo) {
	    	// This callback runs separately from onCreateContextMenu, so the cursor is positioned
	    	// again for the selected row.
	    	Cursor1.moveToPosition(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
	    }
	    switch (item.getItemId()) {
	    case 101:
	    	 
	    	EditDocument();
	    	
	    	
	    	break;
	    case 102:
	    
	    	// Deletion is allowed only when the DocState label is '  Робочий', which the query's
	    	// CASE produces for state 0 with two leading spaces; the comparison has to keep those
	    	// spaces.
	    	if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("DocState")).equals("  Робочий")) {
	    	    
		    	 SQLiteDatabase dbSQL = events.getWritableDatabase();
		    	 
		    	 String[] whereArgs = new String[] {Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id"))};  
			     // Removes the Schet row alone; its Schet_Nomenklatura and Schet_Pay rows are not
			     // touched here.
			     dbSQL.delete("Schet","_id=?", whereArgs);  
			      
			     // The refresh replaces Cursor1, so the deleted row disappears and the previous
			     // cursor is closed.
			     RefreshScreen();
	    	} else {
		    	 Toast.makeText(this, "Документ закритий!!!", Toast.LENGTH_SHORT).show();
		     }
	    	
	    	break;
	    case 103:

	      break;
	      
	      
	    case 104:
	    	
	    	String DocNumber;
		    String DocDate;
		    Integer Id_DocBase;
	    	
	    	// Number, date and id of the base document, kept for the new return's header and for
	    	// its line query.
	    	DocNumber = Cursor1.getString(Cursor1.getColumnIndexOrThrow("DocNumber"));
	    	DocDate =  Cursor1.getString(Cursor1.getColumnIndexOrThrow("DocDate"));
	    	Id_DocBase = Cursor1.getInt(Cursor1.getColumnIndexOrThrow("_id"));
        	String[] whereArgs;  
	    	
	    	 // NewReturn creates the return for the base document's outlet; when it reports false
	    	 // nothing else happens.
	    	 if (DataAdapter.NewReturn(events, Cursor1.getString(Cursor1.getColumnIndexOrThrow("Id_TT")))) {
	    		 
	    		 SQLiteDatabase db = events.getWritableDatabase();
	                // The new return is taken as the last row of an unordered select over Schet,
	                // treating that row as the one NewReturn just added.
	                Cursor CursorM = db.rawQuery(
	                		"select _id from Schet ;",null);
	                 CursorM.moveToLast();
	                 
	                 ContentValues value = new ContentValues();
	                 // The return records the base document's number and date in OrderNum and
	                 // ArrivalDate.
	                 value.put("OrderNum", DocNumber);
	    		     value.put("ArrivalDate", DocDate);	    		     
	    		     whereArgs = new String[] {CursorM.getString(CursorM.getColumnIndexOrThrow("_id"))};  
	                 db.update("Schet", value, "_id=?", whereArgs);
	    		 
	    		 
	                 // Id_DocBase is an Integer, so concatenating it into the SQL yields a plain
	                 // numeric id.
	                 Cursor CursorT = db.rawQuery(
	         				"select * from Schet_Nomenklatura where SchetID=" + Id_DocBase + ";",null);
	         		 	         		 
	         		// Each line of the base document, whatever its TemplateStatus, is copied under
	         		// the new return id with quantities, prices and sums unchanged; TemplateStatus
	         		// itself is not copied, and insertOrThrow ends the copy with an exception on
	         		// the first failed insert.
	         		while (CursorT.moveToNext()){
	         			
	         			ContentValues value1 = new ContentValues();
	         			value1.put("SchetID", CursorM.getInt(CursorM.getColumnIndexOrThrow("_id")));
	         			value1.put("NomenklaturaID", CursorT.getString(CursorT.getColumnIndexOrThrow("NomenklaturaID")));
		       		    value1.put("NomenklaturaName", CursorT.getString(CursorT.getColumnIndexOrThrow("NomenklaturaName")));
		       		    value1.put("Kolichestvo", CursorT.getString(CursorT.getColumnIndexOrThrow("Kolichestvo")));
		       		    value1.put("Cena", CursorT.getString(CursorT.getColumnIndexOrThrow("Cena")));
		       		    value1.put("Discount", CursorT.getString(CursorT.getColumnIndexOrThrow("Discount")));
		       		    value1.put("VAT", CursorT.getString(CursorT.getColumnIndexOrThrow("VAT")));
		       		    value1.put("KolichestvoUpr", CursorT.getString(CursorT.getColumnIndexOrThrow("KolichestvoUpr")));
		       		    value1.put("CenaWithDiscount", CursorT.getString(CursorT.getColumnIndexOrThrow("CenaWithDiscount")));
		       		    value1.put("Summa", CursorT.getString(CursorT.getColumnIndexOrThrow("Summa")));
		       		    value1.put("SummaUpr", CursorT.getString(CursorT.getColumnIndexOrThrow("SummaUpr")));
		       		    value1.put("SummaAll", CursorT.getString(CursorT.getColumnIndexOrThrow("SummaAll")));
		       		    value1.put("SummaVatZero", CursorT.getString(CursorT.getColumnIndexOrThrow("SummaVatZero")));
		       		    value1.put("Valid", CursorT.getString(CursorT.getColumnIndexOrThrow("Valid")));	         			
	    		                		    
	    		        db.insertOrThrow("Schet_Nomenklatura", null, value1);
	                
	         			
	         			
	         			}
	         		
	         		/*** Открываем документ возврата **/
	         		
	         		Intent i3 = new Intent(this, DocDataReturn.class);
				    
				    // The return editor receives the new document id and the base document's
				    // outlet id.
				    i3.putExtra("Id_Doc", CursorM.getInt(CursorM.getColumnIndexOrThrow("_id")));
				    i3.putExtra("id_TT", Cursor1.getString(Cursor1.getColumnIndexOrThrow("Id_TT")));
				    startActivity(i3);
	         		
	         		
	         		CursorM.close();
	         		CursorT.close();
	    	 }
	          
	          
	    	
	    	break;
	    default:
	      // Unknown ids go to the framework; every handled id, including 103, reports the
	      // selection as consumed.
	      return super.onContextItemSelected(item);
	    }
	    return true;
	  }
	/**
	 * Opens the editor activity matching the DocType of the row Cursor1 points at, so callers
	 * position the cursor first. Types 1 and 9 both open DocData, but type 1 passes the outlet
	 * address as TT_NAME while every other type passes the outlet id as id_TT; types not listed
	 * open nothing.
	 */
	public void EditDocument() {
   	 
   	 
   	 /* Проверяем тип документа */
	    
	    Integer DocType = Cursor1.getInt(Cursor1.getColumnIndexOrThrow("DocType"));
	    //Выбираем тот класс который нужно открыть
		 if (DocType == 1) {
			    Intent i = new Intent(this, DocData.class);
			    i.putExtra("Id_Doc", Cursor1.getInt(Cursor1.getColumnIndexOrThrow("_id")));
			    i.putExtra("TT_NAME", Cursor1.getString(Cursor1.getColumnIndexOrThrow("Adress")));
			    startActivity(i);	 
		 
		 }
		 if (DocType == 3) {
			    Intent i = new Intent(this, DocDataPay.class);
			    i.putExtra("Id_Doc", Cursor1.getInt(Cursor1.getColumnIndexOrThrow("_id")));
			    i.putExtra("id_TT", Cursor1.getString(Cursor1.getColumnIndexOrThrow("Id_TT")));
			    startActivity(i);	 
		 
		 }
		 if (DocType == 7) {
			    Intent i = new Intent(this, DocDataDelivery.class);
			    i.putExtra("Id_Doc", Cursor1.getInt(Cursor1.getColumnIndexOrThrow("_id")));
			    i.putExtra("id_TT", Cursor1.getString(Cursor1.getColumnIndexOrThrow("Id_TT")));
			    startActivity(i);	 
		 
		 }
		 if (DocType == 2) {
			    Intent i = new Intent(this, DocDataStoreCheck.class);
			    i.putExtra("Id_Doc", Cursor1.getInt(Cursor1.getColumnIndexOrThrow("_id")));
			    i.putExtra("id_TT", Cursor1.getString(Cursor1.getColumnIndexOrThrow("Id_TT")));
			    startActivity(i);	 
		 
		 }
		 if (DocType == 4) {
			    Intent i = new Intent(this, DocDataReturn.class);
			    i.putExtra("Id_Doc", Cursor1.getInt(Cursor1.getColumnIndexOrThrow("_id")));
			    i.putExtra("id_TT", Cursor1.getString(Cursor1.getColumnIndexOrThrow("Id_TT")));
			    startActivity(i);	 
		 
		 }
		 if (DocType == 9) {
			    Intent i = new Intent(this, DocData.class);
			    i.putExtra("Id_Doc", Cursor1.getInt(Cursor1.getColumnIndexOrThrow("_id")));
			    i.putExtra("id_TT", Cursor1.getString(Cursor1.getColumnIndexOrThrow("Id_TT")));
			    startActivity(i);	 
		 
		 }
		 if (DocType == 5) {
			    Intent i = new Intent(this, DocDataQuestionnaire.class);
			    i.putExtra("Id_Doc", Cursor1.getInt(Cursor1.getColumnIndexOrThrow("_id")));
			    i.putExtra("id_TT", Cursor1.getString(Cursor1.getColumnIndexOrThrow("Id_TT")));
			    startActivity(i);	 
		 }
		 
  }

	
	/**
	 * Positions Cursor1 on the tapped row; in select mode the document id goes back as the SchetID
	 * string with RESULT_OK and the screen closes.
	 */
	public void onListItemClick(ListView parent, View v, int position, long id) {
			
			 
		 Cursor1.moveToPosition (position);
		
		 if (SelectMode) {
			 
			 Intent data = new Intent();
		     data.putExtra("SchetID", Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id")));
		     setResult(RESULT_OK, data);
		     finish();
			  
			  
		 
		 } else {
			// он открывается по тапу если без меню	
					 
			 EditDocument();
			 
		 }
	}
	
	/**
	 * Re-queries the list and totals from the current date text and flags, binds the new cursor to
	 * the list and then releases the previous one.
	 */
	public void RefreshScreen()
	{
		 
	    
		    
		    EditText text = (EditText) findViewById(R.id.DateEditText); 
		    String DateFilter = text.getText().toString();
		    
		    // Grouped per document: SummaF adds line sums and payment sums with nulls counted as
		    // 0, SummaU sums the lines' SummaUpr, SaledCount adds both quantity columns, and
		    // DocState becomes a text label. Only lines whose TemplateStatus is null or '1' are
		    // joined.
		    String QueryBegin = "select Schet._id " +
		    		" as _id, " +
		    		"Schet.DocDate as DocDate, Schet.DocNumber as DocNumber, TorgTochkiKontragenta.Adress as Adress, Schet.DocType as DocType, Schet.SelfDelivery as SelfDelivery, SUM(CASE WHEN Schet_Nomenklatura.Summa IS null THEN  0  ELSE Schet_Nomenklatura.Summa END + CASE WHEN Schet_Pay.Summa IS null THEN  0  ELSE Schet_Pay.Summa END) AS SummaF, SUM(Schet_Nomenklatura.SummaUpr) as SummaU, Schet.KontragentID as Id_TT, SUM(Schet_Nomenklatura.Kolichestvo + Schet_Nomenklatura.KolichestvoUpr) as SaledCount, CASE Schet.DocState   " +
		              "          WHEN 0 THEN '  Робочий'" +
		                      "  WHEN 1 THEN '  Відкладений'" +
		                              "  WHEN 2 THEN '  Закритий'" +
		                              "  WHEN 3 THEN '  Переданий'" +
		                              "          ELSE 'Не известно' END AS DocState " +
		              "from Schet " +
		              "LEFT JOIN TorgTochkiKontragenta ON (Schet.KontragentID = TorgTochkiKontragenta._id) " +
		              "LEFT JOIN Schet_Nomenklatura ON ((Schet_Nomenklatura.SchetID = Schet._id) AND ((Schet_Nomenklatura.TemplateStatus IS null) OR (Schet_Nomenklatura.TemplateStatus = '1') ) ) " +
		              		"LEFT JOIN Schet_Pay ON (Schet_Pay.SchetID = Schet._id) ";
		    
		    // Payment-only variant: SummaF is the sum of Schet_Pay.Summa alone, and
		    // OperatorProcessing is selected for the subtotal shown on the second total line.
		    String QueryPayBegin = "select Schet._id " +
		    		" as _id, " +
		    		"Schet.DocDate as DocDate, Schet.DocNumber as DocNumber, TorgTochkiKontragenta.Adress as Adress, Schet.DocType as DocType, Schet.SelfDelivery as SelfDelivery, Schet.OperatorProcessing as OperatorProcessing, SUM(Schet_Pay.Summa) AS SummaF, Schet.KontragentID as Id_TT, CASE Schet.DocState   " +
		              "          WHEN 0 THEN '  Робочий'" +
		                      "  WHEN 1 THEN '  Відкладений'" +
		                              "  WHEN 2 THEN '  Закритий'" +
		                              "  WHEN 3 THEN '  Переданий'" +
		                              "          ELSE 'Не відомо' END AS DocState " +
		              "from Schet " +
		              "LEFT JOIN TorgTochkiKontragenta ON (Schet.KontragentID = TorgTochkiKontragenta._id) " +
		              "LEFT JOIN Schet_Pay ON (Schet_Pay.SchetID = Schet._id) ";
		        
		        
		        Cursor CursorPay;
		        // Kept so the previous refresh's cursor can be closed after the adapter has
		        // switched; it is null on the first call because onCreate used only a local
		        // cursor.
		        Cursor CursorOld = this.Cursor1;
		        
		        // Unsent mode: chosen date, state 0 or 3, and at least one positive line or
		        // payment sum unless the type is 3 or 5; no outlet or type condition.
		        if (UnSendedDocs) {
			        Cursor1 = dbSQL.rawQuery(QueryBegin + 
			        			 "where (Schet.DocDateFilter = ?) " + 
			        			 "AND ((Schet.DocState =0) OR (Schet.DocState =3))  AND ((Schet_Nomenklatura.Summa > 0) OR (Schet_Nomenklatura.SummaUpr > 0) OR (CASE WHEN Schet_Pay.Summa IS null THEN  0  ELSE Schet_Pay.Summa END > 0) OR (Schet.DocType = 3) OR (Schet.DocType = 5))" +
			        			 "GROUP BY Schet._id, Schet.DocDate, Schet.DocNumber, TorgTochkiKontragenta.Adress, Schet.DocType, Schet.KontragentID, DocState;"
			        		,new String[] {DateFilter});	
			        
			        CursorPay = dbSQL.rawQuery(QueryPayBegin + 
       			 "where (Schet.DocDateFilter = ?) " + 
       			 "AND ((Schet.DocState =0) OR (Schet.DocState =3))  AND ( (Schet.DocType = 3))" +
       			 "GROUP BY Schet._id, Schet.DocDate, Schet.DocNumber, TorgTochkiKontragenta.Adress, Schet.DocType, Schet.KontragentID, DocState;"
       		,new String[] {DateFilter});	
		        } else {
		        
			        if (AllDocs) {
			        	
			        	  // No date condition: every document of the filtered type with a positive
			        	  // sum or of type 3, 5, 7, 9 or 2; the payment query then totals every
			        	  // type 3 document.
			        	  if (AllSales) {
				        	Cursor1 = dbSQL.rawQuery(QueryBegin + 
				        			 "where (Schet.DocType = ?) " +
				        			"  AND ((Schet_Nomenklatura.Summa > 0) OR (Schet_Nomenklatura.SummaUpr > 0) OR (CASE WHEN Schet_Pay.Summa IS null THEN  0  ELSE Schet_Pay.Summa END > 0) OR (Schet.DocType = 3) OR (Schet.DocType = 5) OR (Schet.DocType = 7) OR (Schet.DocType = 9)  OR (Schet.DocType = 2))" +
				        			 "GROUP BY Schet._id, Schet.DocDate, Schet.DocNumber, TorgTochkiKontragenta.Adress, Schet.DocType, Schet.KontragentID, DocState;"
				        		,new String[] {String.valueOf(DocTypeFilter)});	
				        	
				        	CursorPay = dbSQL.rawQuery(QueryPayBegin + 
				        			 "where  ((Schet.DocType = 3))" +
					        			 "GROUP BY Schet._id, Schet.DocDate, Schet.DocNumber, TorgTochkiKontragenta.Adress, Schet.DocType, Schet.KontragentID, DocState;"
					        		,null);	
				        	
				        	  
				          } else {
			        
			        	        // Same amount rule limited to the chosen date; payments are the
			        	        // type 3 documents of that date.
			        	        Cursor1 = dbSQL.rawQuery(QueryBegin + 
			        			 "where (Schet.DocType = ?) " + 
			        			 "AND (Schet.DocDateFilter = ?) " +
			        			 "AND ((Schet_Nomenklatura.Summa > 0) OR (Schet_Nomenklatura.SummaUpr > 0) OR (CASE WHEN Schet_Pay.Summa IS null THEN  0  ELSE Schet_Pay.Summa END > 0) OR (Schet.DocType = 3) OR (Schet.DocType = 5) OR (Schet.DocType = 7) OR (Schet.DocType = 9)  OR (Schet.DocType = 2))" +
			        			 "GROUP BY Schet._id, Schet.DocDate, Schet.DocNumber, TorgTochkiKontragenta.Adress, Schet.DocType, Schet.KontragentID, DocState;"
			        		,new String[] {String.valueOf(DocTypeFilter), DateFilter});	
			        
			        	        CursorPay = dbSQL.rawQuery(QueryPayBegin + 
						        			 "where  (Schet.DocDateFilter = ?) " +
						        			 "AND ((Schet.DocType = 3))" +
								        			 "GROUP BY Schet._id, Schet.DocDate, Schet.DocNumber, TorgTochkiKontragenta.Adress, Schet.DocType, Schet.KontragentID, DocState;"
								        		,new String[] {DateFilter});	
				          }    
			        
			        	
			        
			        } else {
			        	
					  if (AllSales) {	
			        	
					        	// For one outlet with no date, every document of the type is
					        	// listed with no amount rule, and the payment query's 1 == 0
					        	// condition returns no rows, so payment totals stay 0.
					        	Cursor1 = dbSQL.rawQuery(QueryBegin + 
					        			 "where ( (Schet.KontragentID=?) AND (Schet.DocType = ?) ) " +
					        			 "GROUP BY Schet._id, Schet.DocDate, Schet.DocNumber, TorgTochkiKontragenta.Adress, Schet.DocType, Schet.KontragentID, DocState;"
					        		,new String[] {String.valueOf(Id_TT), String.valueOf(DocTypeFilter)});	
					        	
					        	CursorPay = dbSQL.rawQuery(QueryPayBegin + 
			        			 "where ( 1 == 0 )" +
			        			 "GROUP BY Schet._id, Schet.DocDate, Schet.DocNumber, TorgTochkiKontragenta.Adress, Schet.DocType, Schet.KontragentID, DocState;"
			        		,null);	
			        } else {
			        	
			        // One outlet on the chosen date with the amount rule; here type 9 is not among
			        // the types listed regardless of sums.
			        Cursor1 = dbSQL.rawQuery(QueryBegin + 
			        			 "where (Schet.KontragentID=?) " + 
			        			 "AND (Schet.DocType = ?) " +
			        			 " AND (Schet.DocDateFilter = ?) " +
			        			 "AND ((Schet_Nomenklatura.Summa > 0) OR (Schet_Nomenklatura.SummaUpr > 0) OR (CASE WHEN Schet_Pay.Summa IS null THEN  0  ELSE Schet_Pay.Summa END > 0) OR (Schet.DocType = 5) OR (Schet.DocType = 3)  OR (Schet.DocType = 7)  OR (Schet.DocType = 2))" +
			        			 "GROUP BY Schet._id, Schet.DocDate, Schet.DocNumber, TorgTochkiKontragenta.Adress, Schet.DocType, Schet.KontragentID, DocState;"
			        		,new String[] {String.valueOf(Id_TT), String.valueOf(DocTypeFilter), DateFilter});	
			        
			        // Payments of this outlet on this date, type 3 only.
			        CursorPay = dbSQL.rawQuery(QueryPayBegin + 
		        			 "where (Schet.KontragentID=?) " + 
		        			 " AND (Schet.DocDateFilter = ?) " +
		        			 "AND ((Schet.DocType = 3))" +
				        			 "GROUP BY Schet._id, Schet.DocDate, Schet.DocNumber, TorgTochkiKontragenta.Adress, Schet.DocType, Schet.KontragentID, DocState;"
				        		,new String[] {String.valueOf(Id_TT), DateFilter});	
			        }
			        }
		        }
		        // The activity manages the new cursor; the old one is unmanaged and closed at the
		        // end of this method.
		        startManagingCursor(Cursor1);
	        		        
	        // заполняем элементы списка
	        
	        float SummaAll = 0;
	        float CountAll = 0;
	        float SummaSelfDelivery = 0;
	        int ItemsAll = 0;
	        
	        while (Cursor1.moveToNext()){
				// перерасчитываем сумму
	        	try {
	        		
	        		// Types 4 and 9 are left out of the totals. Sums are parsed from text, and a
	        		// null sum, such as SummaU of a document with no joined lines, makes
	        		// parseFloat throw; the catch then skips the whole row, adding no sum, count
	        		// or item. A row with SummaF 120.5 and SummaU 30 adds 150.5 to SummaAll and 1
	        		// to ItemsAll.
	        		if ((Cursor1.getInt(Cursor1.getColumnIndexOrThrow("DocType")) != 4) && (Cursor1.getInt(Cursor1.getColumnIndexOrThrow("DocType")) != 9)) {
	        			
	        		
			        SummaAll = SummaAll + Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("SummaF")))+ Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("SummaU")));
			        CountAll = CountAll + Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("SaledCount")));
			        ItemsAll = ItemsAll + 1;	        	
			        if (Cursor1.getInt(Cursor1.getColumnIndexOrThrow("SelfDelivery")) == 1) {
			        	
			        	SummaSelfDelivery = SummaSelfDelivery + Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("SummaF")))+ Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("SummaU")));
			        	
			        }
	        		}
	        	}  catch(Exception ex)
	   	     	{SummaAll = SummaAll + 0;
	   	     	ItemsAll = ItemsAll + 0;}
	        
	        
			        
			}
	        
	        float SummaPay = 0;
	        float SummaOperatorProcessing = 0;
	        
	       
	        while (CursorPay.moveToNext()){
	        	try {
	        		
				    // Adds each payment document's SummaF; rows with OperatorProcessing 1 also go
				    // into the OperatorProcessing subtotal.
				    SummaPay = SummaPay + CursorPay.getFloat(CursorPay.getColumnIndexOrThrow("SummaF"));
				    
				    if (CursorPay.getInt(CursorPay.getColumnIndexOrThrow("OperatorProcessing")) == 1) {
				        	
				        	SummaOperatorProcessing = SummaOperatorProcessing + Float.parseFloat(CursorPay.getString(CursorPay.getColumnIndexOrThrow("SummaF")));
				        	
				     }
				    
	        	}  catch(Exception ex)
	   	     	{SummaPay = SummaPay + 0;}
	     }
	 
	     	     
	        //ITOG СТРОКА - в формате суммы тоже.
	        EditText textSumma = (EditText) findViewById(R.id.TotalLine); 
	        // The document sum is formatted to two decimals, while payments and quantity print as
	        // raw floats.
	        textSumma.setText("Сума = " + new DecimalFormat("0.00").format(SummaAll)+ ". Оплат = " + String.valueOf(SummaPay) + ". Замовлень = " + String.valueOf(ItemsAll) + ". К-ть = " + String.valueOf(CountAll));
	       	        
	        EditText textSumma2 = (EditText) findViewById(R.id.TotalLine2); 
	        // Shows the OperatorProcessing payments and, in parentheses, the remainder: with
	        // SummaPay 300 and 120 flagged it shows 120.00 and 180.00.
	        textSumma2.setText("Оплати на доставку = " + new DecimalFormat("0.00").format(SummaOperatorProcessing)+ " (" +  new DecimalFormat("0.00").format(SummaPay-SummaOperatorProcessing)+ " )");
	        	     
	        	        	          
	        // Rewinds the list cursor that the totals loop left after its last row.
	        Cursor1.moveToFirst();
	        
	        /* Проверяем тип экрана */
	        
	        Cursor Cursor1 = dbSQL.rawQuery("select * from Const where _id='ScreenType';",null);
	        
	        // From here the name Cursor1 means the local ScreenType cursor, which is why the
	        // adapters take this.Cursor1 and the close below releases the setting cursor, not the
	        // list. The row layout follows the same rule as the screen layout in onCreate.
	        if (Cursor1.getCount()==0) {
		    	ListAdapter adapter = new SimpleCursorAdapter(this,
						R.layout.p_documents_row,
		            	this.Cursor1,
		                new String[] {"SummaU","SummaF", "DocNumber", "Adress", "DocDate", "DocState"},
		                new int[] {R.id.text2,R.id.text3, R.id.text1, R.id.text4, R.id.text5, R.id.text6});
		            		                            
		        setListAdapter(adapter);
		    } else {
		    	Cursor1.moveToFirst();
				if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("Планшет")) {
					
					ListAdapter adapter = new SimpleCursorAdapter(this,
							R.layout.p_documents_row,
			            	this.Cursor1,
			                new String[] {"SummaU","SummaF", "DocNumber", "Adress", "DocDate", "DocState"},
			                new int[] {R.id.text2,R.id.text3, R.id.text1, R.id.text4, R.id.text5, R.id.text6});
			            		                            
			        setListAdapter(adapter);
					
				} else {
					
					ListAdapter adapter = new SimpleCursorAdapter(this,
							R.layout.s_documents_row,
			            	this.Cursor1,
			                new String[] {"SummaU","SummaF", "DocNumber", "Adress", "DocDate", "DocState"},
			                new int[] {R.id.text2,R.id.text3, R.id.text1, R.id.text4, R.id.text5, R.id.text6});
			            		                            
			        setListAdapter(adapter);
				
				}
	        } 
	        
	        
	        // Closes the payment cursor and the local ScreenType cursor; the list cursor stays
	        // open for the adapter.
	        CursorPay.close();
	        Cursor1.close();
	        // The list now shows the new cursor, so the one of the previous refresh is let go.
	        if (CursorOld != null) {
	        	stopManagingCursor(CursorOld);
	        	CursorOld.close();
	        }
	}
    
    
    public void onClose(View view) {
    	
		finish();
    	
    }

    public void onChangeAllDates(View view) {
    	
    	 CheckBox AllDates =(CheckBox) findViewById(R.id.AllDates);
    	 // The checkbox state becomes AllSales, so checking it removes the date condition from the
    	 // list queries.
    	 AllSales = AllDates.isChecked();
    	 
    	 RefreshScreen(); 
    }


    // клік для форми вибіру дати

    public void onDateChange(View view) {
	     
	     EditText text = (EditText) findViewById(R.id.DateEditText);
	     
	     // Reads the yyyy-MM-dd text by position: characters 0-3 year, 5-6 month and 8-9 day, with
	     // 1 subtracted from the month because Calendar months start at 0. Text shorter than ten
	     // characters or with non-digits in those places throws.
	     dateAndTime.set(Integer.parseInt(text.getText().toString().substring(0, 4)),Integer.parseInt(text.getText().toString().substring(5, 7)) - 1,Integer.parseInt(text.getText().toString().substring(8, 10)));
	 	
	     setDate(view);
    }
    

    /**
     * Date the picker opens at; onDateChange loads it from the text field and the listener stores
     * the picked date back.
     */
    private Calendar dateAndTime = Calendar.getInstance();

    // отображаем диалоговое окно для выбора даты
    public void setDate(View v) {
    	// When this activity runs inside a parent activity, the dialog is built on the parent's
    	// context.
    	if (getParent()==null) { 
    	new DatePickerDialog (this, d,
                dateAndTime.get(Calendar.YEAR),
                dateAndTime.get(Calendar.MONTH),
                dateAndTime.get(Calendar.DAY_OF_MONTH))
                .show();
    	} else {
    		
    		new DatePickerDialog (getParent(), d,
                    dateAndTime.get(Calendar.YEAR),
                    dateAndTime.get(Calendar.MONTH),
                    dateAndTime.get(Calendar.DAY_OF_MONTH))
                    .show();
    	}
    }

    // установка обработчика выбора даты
    DatePickerDialog.OnDateSetListener d=new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            // The picker's monthOfYear is already zero-based like Calendar.MONTH, so it is stored
            // unchanged.
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            
            EditText text = (EditText) findViewById(R.id.DateEditText); 
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
    	    // Writes the date back in the format the queries compare against, then refreshes the
    	    // list.
    	    text.setText(dateFormatter.format(dateAndTime.getTime()));
            
            RefreshScreen();
            
        }
    };
    
     
    /**
     * For request code 4 with RESULT_OK, compares the returned text with the order password for
     * this device's UserID; on a match an order is created for Id_TT and opened.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // проверяем пришел ли ответ
      if (requestCode == 4 && resultCode == RESULT_OK) {
      
    	   // извлекаем ответ

    	   String password = data.getStringExtra("mytext");
    	   
    	    SQLiteDatabase dbSQL = events.getReadableDatabase();
    	   	 
	    	Cursor Cursor1 = dbSQL.rawQuery("select * from Const where _id='UserID';",null);
	   	 
	    	Integer ID_Pocket;
	    	 
	    	if (Cursor1.getCount()==0) {
	    
	    		// Without a UserID setting the device id defaults to 1.
	    		ID_Pocket = 1;
	    	 
	    	} else {
	    
	    		Cursor1.moveToFirst();
	    		ID_Pocket = Integer.parseInt(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
	    	  	 
	    	  }
    	    
    	    
    	    // правильный ли пароль
	    	  
	    	  if (password.equals(FileTransfer.GetPasswordForZakaz(ID_Pocket))){
    	    	
    	   // NewOrder adds the order, which is then found as the last Schet row, the same way the
    	   // return path finds its new document.
    	   DataAdapter.NewOrder(events, Id_TT, true);
    	   
    	   Cursor CursorM = dbSQL.rawQuery(
        		 "select _id from Schet ;",null);
    	 
    	  CursorM.moveToLast();
    	 
    	  Intent i = new Intent(this, DocData.class);
    	  i.putExtra("Id_Doc", CursorM.getInt(CursorM.getColumnIndexOrThrow("_id")));
    	  startActivity(i);
    	  
    	  CursorM.close();
    	  
    	  } else {
    		  
    		  Toast.makeText(this, "Спочатку відправте замовлення в офіс!!!", Toast.LENGTH_SHORT).show();
				  	 
	    	 
    	  }
    	  
    	   // The refresh runs whether or not the password matched.
    	   RefreshScreen();
           
    	   // Closes this method's local UserID cursor; the list cursor is unaffected.
    	   Cursor1.close();
    	   
      }
    }
   
}
