/*
 * Lists products for one document row of table Schet, chosen by the Id_Doc extra, and writes the
 * quantities the user enters into Schet_Nomenklatura. RefreshScreen reads switches from table
 * Const, builds one SQL query for the current ProductGroupID mode and binds its cursor Cursor1 to
 * the list. Taps and the context menu copy the chosen row into fields such as NomenklaturaID and
 * PriceValue, then open input screens with startActivityForResult. onActivityResult parses each
 * returned "mytext" value into those fields and calls AddProducts, which inserts or updates the
 * line with price, discount and sums, so the fields must be filled before it runs.
 */
package com.PeldaVex;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Extends ListActivity, so getListView and onListItemClick drive the product list; cursor columns
 * are read by name through getColumnIndexOrThrow, so every product query here must alias its
 * columns to exactly those names.
 */
public class Nomenklatura extends ListActivity {

	/**
	 * Database helper from DataAdapter.ConnectDataBase; AddProducts and GetNomenklaturaParentIndex
	 * take a writable handle from it.
	 */
	private EventsData events;
	/**
	 * Selects the list mode for RefreshScreen: "Filter" searches by name, "Focus" shows products
	 * listed in SalesPriority, an empty string shows all products, and any other value is taken as
	 * a group id matched against Nomenklatura.RoditelID.
	 */
	public String ProductGroupID = "";
	/**
	 * The product's PriceGroup column; when not empty, AddProducts looks up the discount by this
	 * value instead of by the product and its parent groups.
	 */
	public String PriceGroup = "";
	/**
	 * Readable handle opened once in onCreate; every query in this class except those in
	 * AddProducts and GetNomenklaturaParentIndex goes through it.
	 */
	SQLiteDatabase dbSQL_R;
	public String PriceID;
	public String NomenklaturaID;
	public String NomenklaturaName;
	public String NomenklaturaVAT;
	/**
	 * Price written by AddProducts; it comes from the list row, from a price prompt under request
	 * code 3, or is forced to 1 in check mode.
	 */
	public float PriceValue;
	/**
	 * Quantity for column Kolichestvo, entered under request code 1; reset to 0 before each entry
	 * so a one-sided entry stores 0 on the other side.
	 */
	public float Kolichestvo;
	/**
	 * Quantity for column KolichestvoUpr, entered under request code 2.
	 */
	public float KolichestvoUpr;
	/**
	 * The _id of the Schet row this screen edits; Bundle.getInt yields 0 when the extra is absent.
	 */
	public Integer Id_Doc;
	/**
	 * Cursor behind the list; rebuilt by every RefreshScreen and positioned by the click and
	 * context menu handlers before its columns are read.
	 */
	private Cursor Cursor1;
	public Intent NomenklaturaGroupsIntent;
	/**
	 * Parent group passed to the group chooser and replaced by the RoditelID it returns, so the
	 * chooser reopens where the last choice was made.
	 */
	public String RoditelID = "0";
	/**
	 * Warehouse and contragent of the document, refreshed by RefreshScreen and bound into the
	 * stock and purchase history queries.
	 */
	public String WarehouseID;
	public String KontragentID;
	/**
	 * Toggles on each Enter event that finds a product in check mode; the amount screen opens only
	 * when it was already true, that is on every second such event.
	 */
	public boolean InEditorAction = false;
	/**
	 * Set when a context menu is built; the next list click only clears it instead of opening
	 * input screens.
	 */
	public boolean InContex = false;
	/**
	 * Document switches read from Schet: CountF == 1 asks for Kolichestvo first; CountU == 1 asks
	 * for KolichestvoUpr, alone when CountF is 0 or after Kolichestvo otherwise.
	 */
	public Integer CountF;
	public Integer CountU;
	/**
	 * Document type from Schet; types 2 and 4 always prompt for a price on a tap, and in the sales
	 * total type 1 adds while type 4 subtracts.
	 */
	public Integer DocType;
	public boolean OperatorProcessing = false;
	/**
	 * Stored in the line's Valid column as "1" or "0"; false when the row's stock is zero.
	 */
	public boolean Valid = true;
	/**
	 * True when the product already has a line in this document, so AddProducts updates it instead
	 * of inserting; AddProducts resets it to false when no such line exists.
	 */
	boolean UpDate;
	Integer CurPos;
    
	/**
	 * Order matters: the layout must be set before findViewById, and Id_Doc and ProductGroupID
	 * must be set before RefreshScreen, which queries by both. A missing ScreenType constant or
	 * the tablet value picks the p_ layout, matching the row layout rule in RefreshScreen.
	 */
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

   		events =  DataAdapter.ConnectDataBase(this);
		dbSQL_R = events.getReadableDatabase();
    	Cursor Cursor2 = dbSQL_R.rawQuery("select * from Const where _id='ScreenType';", null);
    	if (Cursor2.getCount()==0) {setContentView(R.layout.p_nomenklatura);}
    	else {
    	  Cursor2.moveToFirst();
    	  String ScreenType = Cursor2.getString(Cursor2.getColumnIndexOrThrow("Value"));
    	  if (ScreenType.equals("Планшет")) {setContentView(R.layout.p_nomenklatura);}	
    	  else {setContentView(R.layout.nomenklatura);};
    	}		

		Bundle b = getIntent().getExtras();   
		Id_Doc = b.getInt("Id_Doc");

		// Starts in focus mode; RefreshScreen writes the same label again because the mode is not
		// Filter.
		ProductGroupID = "Focus";
		EditText TextToSearch = (EditText) findViewById(R.id.ProductGroupsEditText);		
		TextToSearch.setText("Фокусні товари");			
		RefreshScreen();

		NomenklaturaGroupsIntent = new Intent(this, NomenklaturaGroups.class);

		// Registers this activity as the list's context menu builder, which leads to
		// onCreateContextMenu and onContextItemSelected.
		getListView().setOnCreateContextMenuListener(this);
		
		Cursor2.close();
	     
	}	

    /**
     * Item ids 101 to 104 are matched in onContextItemSelected, where 104 only closes the menu.
     * InContex is set so a click that follows the menu is ignored by onListItemClick.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
              menu.setHeaderTitle("Додатково");
              super.onCreateContextMenu(menu, v, menuInfo);
              menu.add(0, 101, 0, "Додатково"); 
              menu.add(0, 102, 0,"Історія замовлень"); 
              menu.add(0, 103, 0,"Все по одному"); 
              menu.add(0, 104, 0,"Відміна");
              InContex = true;
    }
    

    
    /**
     * Adds one unit of the product under Cursor1's current row without any prompt; the caller must
     * position Cursor1 first. With CountF == 1 Kolichestvo grows, for example a stored 3 becomes 4
     * with UpDate true, while a product without a line starts at 1. With only CountU set,
     * KolichestvoUpr grows the same way. With neither set nothing is written.
     */
    public void AddProductOneItem() {

		NomenklaturaID = Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id"));
		NomenklaturaName = Cursor1.getString(Cursor1.getColumnIndexOrThrow("Name"));
		// Prices may use a comma as decimal separator, so it is changed to a dot before parsing;
		// "12,50" parses as 12.5.
		PriceValue = Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("PriceValue")).replaceAll(",","."));
		PriceGroup = Cursor1.getString(Cursor1.getColumnIndexOrThrow("PriceGroup"));
		NomenklaturaVAT = Cursor1.getString(Cursor1.getColumnIndexOrThrow("VAT"));	
		// Valid is true only for a positive stock; Ostatok is computed in SQL and may already be
		// reduced by other documents' sales.
		Valid = Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Ostatok"))) > 0;

	    Cursor Cursor2 = dbSQL_R.rawQuery("select * from Schet where _id=" + Id_Doc + ";", null);
		Cursor2.moveToFirst();
		CountF = Cursor2.getInt(Cursor2.getColumnIndexOrThrow("CountF"));
		CountU = Cursor2.getInt(Cursor2.getColumnIndexOrThrow("CountU"));
		DocType = Cursor2.getInt(Cursor2.getColumnIndexOrThrow("DocType"));
	    Cursor  Cursor21 = dbSQL_R.rawQuery("select * from Schet where _id=" + Id_Doc + ";", null);
		Cursor21.moveToFirst();
		OperatorProcessing = (Cursor21.getInt(Cursor21.getColumnIndexOrThrow("OperatorProcessing"))==1);
		// Both quantities start at 0, so the counter that is not raised is written as 0 by
		// AddProducts in either the insert or the update.
		Kolichestvo = 0;
		KolichestvoUpr = 0;	
		
		UpDate = false;
		if (CountF==1) { 
			if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Kolichestvo"))==null) {
				Kolichestvo = 1;
			} else {
				Kolichestvo = Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Kolichestvo"))) + 1;
				UpDate = true;
			}
			// AddProducts reads the fields just set; UpDate decides update versus insert there.
			AddProducts();
		}
		
		if (CountU==1 && CountF==0) { 
			if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("KolichestvoUpr"))==null) {
				KolichestvoUpr = 1;
			} else {
				KolichestvoUpr = Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("KolichestvoUpr"))) + 1;
				UpDate = true;
			}    		
			AddProducts();
	    }
		
		Cursor2.close();
		Cursor21.close();
		
    }	

	/**
	 * Choice 102 opens OrderHistory for this product and the document's KontragentID. Choice 103
	 * walks every row of the current list from the first one, adding one unit to each, then
	 * requeries so the new quantities show.
	 */
	public boolean onContextItemSelected(MenuItem item) {
	    Toast toast3;
	    // ставим курсор на строку, по которой вызвано меню
	    if (item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo) {
	    	Cursor1.moveToPosition(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
	    }
	    switch (item.getItemId()) {
	            case 101:
	            	// Shows barcode and full name at the top of the screen.
	            	toast3 = Toast.makeText(getApplicationContext(),Cursor1.getString(Cursor1.getColumnIndexOrThrow("ShtrihCod")) + "\n" + Cursor1.getString(Cursor1.getColumnIndexOrThrow("FullName")),Toast.LENGTH_LONG);
                    toast3.setGravity(Gravity.TOP,0,0);
                    toast3.show();

                    break;
	            case 102:

					Intent i = new Intent(this, OrderHistory.class);
					i.putExtra("Id_Nomeklatura", Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id")));
					i.putExtra("Id_TT", KontragentID);
					startActivity(i); 
	            break;
	            case 103:
	            	Cursor1.moveToFirst();
	        		AddProductOneItem();
	        		while (Cursor1.moveToNext()) {
	        			AddProductOneItem();
	        		};
			    	// Cursor1 still holds the quantities read before the loop; RefreshScreen
			    	// builds a new cursor with the written values.
			    	RefreshScreen();

	        		break;
	            case 104:
		    break;		
	            default: 
	            	return super.onContextItemSelected(item);
	    }

	return true;
	}          
	
    /**
     * Rebuilds the list from the current document and mode. It reads the document's price type,
     * warehouse and contragent plus several Const switches, picks one of three product queries by
     * ProductGroupID and attaches a SimpleCursorAdapter. If the price type has no row in
     * Project_PriceType, it only shows a red warning in the search field and leaves the list as it
     * was.
     */
    public void RefreshScreen() {
	    // Const holds switches as rows with an _id and a text Value; a missing row means false,
	    // and only the exact text "true" turns a switch on.
	    Cursor  CursorConst = dbSQL_R.rawQuery("select * from Const where _id='OrderNomenklaturaByCode';", null);
	    Boolean OrderNomenklaturaByCode;
	    if (CursorConst.getCount()==0) {OrderNomenklaturaByCode = false;}
	    else {
	             CursorConst.moveToFirst();
                 OrderNomenklaturaByCode = CursorConst.getString(CursorConst.getColumnIndexOrThrow("Value")).equals("true");
	            };			
	    CursorConst.close();
	    Cursor Cursor2 = dbSQL_R.rawQuery("select * from Schet where _id=" + Id_Doc + ";", null);
		Cursor2.moveToFirst();
		PriceID = Cursor2.getString(Cursor2.getColumnIndexOrThrow("PriceTypeID"));
		DocType = Cursor2.getInt(Cursor2.getColumnIndexOrThrow("DocType"));
	    CursorConst = dbSQL_R.rawQuery("select * from Const where _id='StocksWithoutSales';", null);
	    Boolean StocksWithoutSales;
	    if (CursorConst.getCount()==0) {StocksWithoutSales = false;}
	    else {
             CursorConst.moveToFirst();
             StocksWithoutSales = CursorConst.getString(CursorConst.getColumnIndexOrThrow("Value")).equals("true");
	        };		
	    CursorConst.close();
		WarehouseID = Cursor2.getString(Cursor2.getColumnIndexOrThrow("WarehouseID"));
		KontragentID = Cursor2.getString(Cursor2.getColumnIndexOrThrow("KontragentID"));
		Integer  OperatorProcessingINT  = Cursor2.getInt(Cursor2.getColumnIndexOrThrow("OperatorProcessing"));
        // Here the flag is only raised, never cleared; the click handlers assign it both ways.
        if (OperatorProcessingINT==1) {OperatorProcessing = true;}
	    Cursor  Cursor7 = dbSQL_R.rawQuery("select * from Project_PriceType where _id=?;", new String[] {String.valueOf(PriceID)});
	    // 0xffff0000 is opaque red in ARGB; the white 0xffffffff below restores the normal text
	    // color.
	    if (Cursor7.getCount()==0) {EditText TextToSearch = (EditText) findViewById(R.id.ProductGroupsEditText);		
	    TextToSearch.setText("Не вибрана категорія цін!!!");
	    TextToSearch.setTextColor(0xffff0000);
	    }	

	    else {
	    // Every mode except Filter resets the field to the focus label; Filter keeps the typed
	    // text because its query reads it as the search phrase.
	    if (!ProductGroupID.equals("Filter")) {
	       EditText TextToSearch = (EditText) findViewById(R.id.ProductGroupsEditText);		
		   TextToSearch.setText("Фокусні товари");
		   TextToSearch.setTextColor(0xffffffff);
	    } 
       
	    // Marker text for the SaledBefore column, shown for products this point bought since the
	    // active date; check mode blanks it.
	    String Active = "Активний";
	    Cursor CursorCheckMode = dbSQL_R.rawQuery("select * from Const where _id='CheckMode';", null);
	    if (CursorCheckMode.getCount()!=0) {
	          CursorCheckMode.moveToFirst();
              String CheckMode = CursorCheckMode.getString(CursorCheckMode.getColumnIndexOrThrow("Value"));
              // Check mode clears the group so the all-products query is used, and turns the
              // search field into a single-line scanner input.
              if (CheckMode.equals("true")) {
                          Active = "";				  
						  ProductGroupID = "";  
                          EditText TextToSearchL = (EditText) findViewById(R.id.ProductGroupsEditText);
                          TextToSearchL.requestFocus();
                          TextToSearchL.setText("");
                          TextToSearchL.setMaxLines(1);
                          
                          // Enter in check mode looks the product up by barcode or code
                          TextToSearchL.setOnEditorActionListener(new TextView.OnEditorActionListener () {
                              // Only a key event with KEYCODE_ENTER is handled; a null event, as
                              // sent for an IME action without a key, returns false so the default
                              // action runs. The lookup matches the text against ShtrihCod or _id
                              // of non-folder products, taking stock from the warehouse or, when
                              // absent there, from the product's own Ostatok.
                              public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    boolean handled = true;
                                    if ((event != null)&&(event.getKeyCode()==KeyEvent.KEYCODE_ENTER)) {
                                    	
                                 		Cursor  CursorSH = dbSQL_R.rawQuery("select Nomenklatura.EtoPapka as EtoPapka,  Nomenklatura.Name as Name, Nomenklatura._id as _id, Nomenklatura.EdIzm as EdIzm, Nomenklatura.Fasovka as Fasovka, Nomenklatura.FasovkaFixed as FasovkaFixed, Nomenklatura.PriceGroup as PriceGroup, Nomenklatura.VAT as VAT, CASE WHEN Stocks.Stock IS null THEN  round(Nomenklatura.Ostatok , 2) ELSE round(Stocks.Stock , 2) END as Ostatok, 0 as SaledBefore, Nomenklatura.ShtrihCod as ShtrihCod, Nomenklatura.FullName as FullName, Prices.PriceValue as PriceValue, Schet_Nomenklatura.Kolichestvo as Kolichestvo, Schet_Nomenklatura.KolichestvoUpr as KolichestvoUpr, '' as FocusInfo from Nomenklatura LEFT JOIN SalesPriority ON (Nomenklatura._id = SalesPriority.NomenklaturaID) LEFT JOIN Prices ON ((Nomenklatura._id = Prices.NomenklaturaID) AND (Prices.PriceTypeID = ?)) LEFT JOIN Stocks ON ((Nomenklatura._id = Stocks.NomenklaturaID) AND (Stocks.WarehouseID = ?)) LEFT JOIN Schet_Nomenklatura  ON (Nomenklatura._id = Schet_Nomenklatura.NomenklaturaID) AND (SchetID=" + Id_Doc + ") where (Nomenklatura.EtoPapka = 'false') AND ((Nomenklatura.ShtrihCod = ?) OR (Nomenklatura._id = ?)) ", new String[] {String.valueOf(PriceID), String.valueOf(WarehouseID), v.getText().toString(), v.getText().toString()});
                                        if (CursorSH.getCount()!=0)
                                        {   
                                        	CursorSH.moveToFirst();
                                        	
                                        	NomenklaturaID = CursorSH.getString(CursorSH.getColumnIndexOrThrow("_id"));
                                        	NomenklaturaName = CursorSH.getString(CursorSH.getColumnIndexOrThrow("Name"));
                                        	// Check mode stores every scanned item at price 1
                                        	// instead of a price-list value.
                                        	PriceValue = Float.parseFloat("1");
                                        	PriceGroup = CursorSH.getString(CursorSH.getColumnIndexOrThrow("PriceGroup"));
                                            NomenklaturaVAT = CursorSH.getString(CursorSH.getColumnIndexOrThrow("VAT"));	
                                     		    Valid = Float.parseFloat(CursorSH.getString(CursorSH.getColumnIndexOrThrow("Ostatok"))) > 0;
                                        	// Built with the parent activity as context, but
                                        	// started from this activity with request code 2, so
                                        	// onActivityResult sets KolichestvoUpr and calls
                                        	// AddProducts.
                                        	Intent i = new Intent(Nomenklatura.this.getParent(), Keys_amount.class);
                                            // old_value shows the quantity already on the document
                                            // line; UpDate follows it so AddProducts updates that
                                            // line instead of inserting a second one.
                                            if (CursorSH.getString(CursorSH.getColumnIndexOrThrow("KolichestvoUpr"))==null) {
                                                i.putExtra("old_value", "");
                                        		UpDate = false;
                                            } else {
                                                i.putExtra("old_value", CursorSH.getString(CursorSH.getColumnIndexOrThrow("KolichestvoUpr")));                                        		
                                        		UpDate = true;
                                            }
                                            i.putExtra("Ostatok",CursorSH.getString(CursorSH.getColumnIndexOrThrow("Ostatok")));
                                            i.putExtra("Fasovka",CursorSH.getString(CursorSH.getColumnIndexOrThrow("Fasovka")));
                                            i.putExtra("Descr","К-во на чек");
                                            i.putExtra("AddInfo", NomenklaturaName + "  Залишок:" + CursorSH.getString(CursorSH.getColumnIndexOrThrow("Ostatok")));
                                        	if(InEditorAction) {InEditorAction = false;
                                        	                   startActivityForResult(i, 2);}
                                        	              else {
	                 		         	                       InEditorAction = true;
                                        	                   }
                                        } else {Toast.makeText(getApplicationContext(),"Немає ШК: " + v.getText(), Toast.LENGTH_SHORT).show();};
                                    	// Focus returns to the field so the next code can be
                                    	// entered.
                                    	EditText TextToSearchL = (EditText) findViewById(R.id.ProductGroupsEditText);
                                        TextToSearchL.requestFocus();
                                        CursorSH.close();
                                    }
                                    else handled =  false;
                                    return handled;
                                   }	
                                });
                          
                          }
	    	};	
		
		// The contragent's trading point row; its FocusInfoID filters SalesPriority in the focus
		// and group queries.
		Cursor Cursor3 = dbSQL_R.rawQuery("select * from TorgTochkiKontragenta where _id=?;", new String[] {String.valueOf(KontragentID)});
		Cursor3.moveToFirst();

 	    // Totals each product's quantities over all other documents that are not in DocState 2 and
 	    // not operator-processed: DocType 1 adds, DocType 4 subtracts, others add 0. For example 5
 	    // + 2 on a type 1 document and 3 on a type 4 one give 7 - 3 = 4.
 	    String QuerySales = " select " +
	                "0 as _id, " +
                    "Schet_Nomenklatura.NomenklaturaID as NomenklaturaID, " +
	                "SUM(" +
                    " CASE WHEN Schet.DocType = 1 THEN " +
                    "Schet_Nomenklatura.Kolichestvo + Schet_Nomenklatura.KolichestvoUpr " + 
                    "ELSE CASE WHEN Schet.DocType = 4 THEN -Schet_Nomenklatura.Kolichestvo - Schet_Nomenklatura.KolichestvoUpr ELSE 0 END " +
                    " END " +
                    " ) as SaledCount " +
	                
	                "from Schet_Nomenklatura " +
	                "LEFT JOIN Schet ON (Schet_Nomenklatura.SchetID = Schet._id) " +
	                "where " +
	                "(Schet.DocState <> 2)  and Schet.OperatorProcessing = 0 and Schet._id<>" + Id_Doc + " " + 
	                "GROUP BY  NomenklaturaID ";
	                
 	    // Start of the purchase history window; without an ActiveDate constant today's date is
 	    // used.
 	    Cursor CursorActiveDate = dbSQL_R.rawQuery("select * from Const where _id='ActiveDate';", null);
	    String textAD;
	    if (CursorActiveDate.getCount()==0){textAD = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());} 
	    else	
	    {                   
            CursorActiveDate.moveToFirst();
	        textAD = CursorActiveDate.getString(CursorActiveDate.getColumnIndexOrThrow("Value"));
	    }
        // Turns yyyy-MM-dd into yyyyMMdd by dropping the dashes, so it compares as text with
        // DocDate rebuilt the same way in QuerySalesTT. The value must have at least ten
        // characters, or substring throws.
        textAD = textAD.substring(0,4)+textAD.substring(5,7)+textAD.substring(8,10);


	    // Sums this contragent's quantities per product in other documents dated from textAD on;
	    // its two placeholders take KontragentID and textAD, bound after the price type and
	    // warehouse ones.
	    String QuerySalesTT = " select " +
	                "0 as _id, " +
                    "Schet_Nomenklatura.NomenklaturaID as NomenklaturaID, " +
	                "SUM(Schet_Nomenklatura.Kolichestvo + Schet_Nomenklatura.KolichestvoUpr) as SaledCount " +
	                "from Schet_Nomenklatura " +
	                "LEFT JOIN Schet ON (Schet_Nomenklatura.SchetID = Schet._id) " +
	                "where " +
                    "Schet.KontragentID = ? and Schet._id<>" + Id_Doc + " and substr(Schet.DocDate, 1, 4)||substr(Schet.DocDate, 6, 2)||substr(Schet.DocDate, 9, 2) between ? and '20350101'" + " " +
                    "GROUP BY  NomenklaturaID ";
	                
          String QuerySalesMinus = "";
          // With StocksWithoutSales the stock shown becomes stock minus the QuerySales total, for
          // example 10 - 4 = 6; a product without sales subtracts 0.
          if (StocksWithoutSales) {QuerySalesMinus = " - CASE WHEN Sales.SaledCount IS null THEN  0  ELSE Sales.SaledCount END";};
          
          // Extra WHERE conditions; HideWithoutStocks drops products whose effective stock equals
          // '0'.
          String QueryZeroControl = "";
  		  CursorConst = dbSQL_R.rawQuery("select * from Const where _id='HideWithoutStocks';", null);
          if (CursorConst.getCount()>0) {
          CursorConst.moveToFirst();
          if (CursorConst.getString(CursorConst.getColumnIndexOrThrow("Value")).equals("true")) {QueryZeroControl = " and (CASE WHEN Stocks.Stock IS null THEN  Nomenklatura.Ostatok ELSE Stocks.Stock END <> '0') ";};
          };		
          
          // DocType 1 keeps products with an empty NomType or merch or all; type 4 keeps the same
          // set but drops the zero-stock condition; type 2 keeps storcheck or all; other types get
          // no NomType condition.
          if (DocType.intValue()==1) {QueryZeroControl = QueryZeroControl + " and (Nomenklatura.NomType IS null or Nomenklatura.NomType = '' or Nomenklatura.NomType = 'merch' or Nomenklatura.NomType = 'all') ";};
          if (DocType.intValue()==4) {QueryZeroControl = "";
        							  QueryZeroControl = QueryZeroControl + " and (Nomenklatura.NomType IS null or Nomenklatura.NomType = '' or Nomenklatura.NomType = 'merch' or Nomenklatura.NomType = 'all') ";};
          if (DocType.intValue()==2) {QueryZeroControl = QueryZeroControl + " and (Nomenklatura.NomType = 'storcheck' or Nomenklatura.NomType = 'all') ";};

          // All three queries share the select list and joins; Prices.PriceValue <> 0 also drops
          // products without a price of this type, since a NULL from the left join fails the test.
          if (ProductGroupID.equals("Filter")) {
        	  String OrderNomenklaturaBy;
              if (OrderNomenklaturaByCode) {OrderNomenklaturaBy = " order by Nomenklatura.OrderByID;";} 
              else                         {OrderNomenklaturaBy = " order by Nomenklatura.Name;";};    	  
        	  EditText TextToSearchF = (EditText) findViewById(R.id.ProductGroupsEditText);
              String SearchPhrase = TextToSearchF.getText().toString();
        	  // Arguments bind by position: price type, warehouse, then KontragentID and textAD
        	  // inside SalesH, then the LIKE pattern, which matches the typed text anywhere in the
        	  // name.
        	  Cursor1 = dbSQL_R.rawQuery("select Nomenklatura.EtoPapka as EtoPapka,  Nomenklatura.Name as Name, Nomenklatura._id as _id, Nomenklatura.EdIzm as EdIzm, Nomenklatura.Fasovka as Fasovka, Nomenklatura.FasovkaFixed as FasovkaFixed, Nomenklatura.PriceGroup as PriceGroup, Nomenklatura.VAT as VAT, CASE WHEN Stocks.Stock IS null THEN  Nomenklatura.Ostatok " + QuerySalesMinus + " ELSE Stocks.Stock " + QuerySalesMinus + " END as Ostatok, CASE WHEN SalesH.SaledCount IS null THEN ''  ELSE '" + Active + "' END as SaledBefore, Nomenklatura.ShtrihCod as ShtrihCod, Nomenklatura.FullName as FullName, Prices.PriceValue as PriceValue, Schet_Nomenklatura.Kolichestvo as Kolichestvo, Schet_Nomenklatura.KolichestvoUpr as KolichestvoUpr, SalesPriority.FocusInfo as FocusInfo from Nomenklatura LEFT JOIN SalesPriority ON (Nomenklatura._id = SalesPriority.NomenklaturaID) LEFT JOIN Prices ON ((Nomenklatura._id = Prices.NomenklaturaID) AND (Prices.PriceTypeID = ?)) LEFT JOIN Stocks ON ((Nomenklatura._id = Stocks.NomenklaturaID) AND (Stocks.WarehouseID = ?)) LEFT JOIN Schet_Nomenklatura  ON (Nomenklatura._id = Schet_Nomenklatura.NomenklaturaID) AND (SchetID=" + Id_Doc + ") LEFT JOIN ( " + QuerySales + " ) as Sales  ON (Nomenklatura._id = Sales.NomenklaturaID) LEFT JOIN ( " + QuerySalesTT +  " ) as SalesH  ON (Nomenklatura._id = SalesH.NomenklaturaID) where (Nomenklatura.EtoPapka = 'false') AND (Prices.PriceValue <> 0) " + QueryZeroControl + "AND (Nomenklatura.Name Like ?) " + OrderNomenklaturaBy, new String[] {String.valueOf(PriceID), String.valueOf(WarehouseID), String.valueOf(KontragentID), textAD, "%" + SearchPhrase + "%"});
        	  }
        
        
        
         else {
         	  if (ProductGroupID.equals("Focus")) {
         		     String OrderNomenklaturaBy;
                     if (OrderNomenklaturaByCode) {OrderNomenklaturaBy = " order by SalesPriority.FocusInfo, Nomenklatura.OrderByID;";} 
                     else                         {OrderNomenklaturaBy = " order by SalesPriority.FocusInfo, Nomenklatura.Name;";};  
         		  
         		    // The focus condition sits in WHERE, so products with no SalesPriority row,
         		    // whose FocusInfo is NULL, are dropped; rows reserved for one point show only
         		    // when their FocusInfoID equals this point's. Sorting by FocusInfo first
         		    // groups them by that value.
         		    Cursor1 = dbSQL_R.rawQuery("select Nomenklatura.EtoPapka as EtoPapka,  Nomenklatura.Name as Name, Nomenklatura._id as _id, Nomenklatura.EdIzm as EdIzm, Nomenklatura.Fasovka as Fasovka, Nomenklatura.FasovkaFixed as FasovkaFixed, Nomenklatura.PriceGroup as PriceGroup, Nomenklatura.VAT as VAT, CASE WHEN Stocks.Stock IS null THEN  Nomenklatura.Ostatok " + QuerySalesMinus + " ELSE Stocks.Stock " + QuerySalesMinus + " END as Ostatok, CASE WHEN SalesH.SaledCount IS null THEN ''  ELSE '" + Active + "' END as SaledBefore, Nomenklatura.ShtrihCod as ShtrihCod, Nomenklatura.FullName as FullName, Prices.PriceValue as PriceValue, Schet_Nomenklatura.Kolichestvo as Kolichestvo, Schet_Nomenklatura.KolichestvoUpr as KolichestvoUpr, SalesPriority.FocusInfo as FocusInfo from Nomenklatura LEFT JOIN SalesPriority ON (Nomenklatura._id = SalesPriority.NomenklaturaID) LEFT JOIN Prices ON ((Nomenklatura._id = Prices.NomenklaturaID) AND (Prices.PriceTypeID = ?)) LEFT JOIN Stocks ON ((Nomenklatura._id = Stocks.NomenklaturaID) AND (Stocks.WarehouseID = ?)) LEFT JOIN Schet_Nomenklatura  ON (Nomenklatura._id = Schet_Nomenklatura.NomenklaturaID) AND (SchetID=" + Id_Doc + ") LEFT JOIN ( " + QuerySales + " ) as Sales  ON (Nomenklatura._id = Sales.NomenklaturaID) LEFT JOIN ( " + QuerySalesTT +  " ) as SalesH  ON (Nomenklatura._id = SalesH.NomenklaturaID) where (Nomenklatura.EtoPapka = 'false') AND (Prices.PriceValue <> 0) " + QueryZeroControl + "AND ((SalesPriority.FocusInfoID = ?) OR (SalesPriority.FocusInfo <> 'Рек. в ТТ') ) " + OrderNomenklaturaBy, new String[] {String.valueOf(PriceID), String.valueOf(WarehouseID), String.valueOf(KontragentID), textAD, String.valueOf(Cursor3.getString(Cursor3.getColumnIndexOrThrow("FocusInfoID")))});
                      } else  {  
                    	     String OrderNomenklaturaBy;
                             if (OrderNomenklaturaByCode) {OrderNomenklaturaBy = " order by Nomenklatura.OrderByID;";} 
                             else {OrderNomenklaturaBy = " order by Nomenklatura.Name;";}; 
	         	    		  String GroupFilter = "";
	         	    		  String[] QueryArgs;
	          	    		  // A group id adds a RoditelID match as the last placeholder, so its
	          	    		  // value goes last in QueryArgs.
	          	    		  if (!ProductGroupID.equals("")) {
	            	       			GroupFilter = " AND (Nomenklatura.RoditelID = ?) ";
	            	       			QueryArgs = new String[] {String.valueOf(Cursor3.getString(Cursor3.getColumnIndexOrThrow("FocusInfoID"))), String.valueOf(PriceID), String.valueOf(WarehouseID), String.valueOf(KontragentID), textAD, ProductGroupID};
	            	       	  } else {
	            	       			QueryArgs = new String[] {String.valueOf(Cursor3.getString(Cursor3.getColumnIndexOrThrow("FocusInfoID"))), String.valueOf(PriceID), String.valueOf(WarehouseID), String.valueOf(KontragentID), textAD};
	            	       	  };
	          	    		  
	          	              // Here the focus condition is in the join, so every product stays
	          	              // and only its FocusInfo is blank when unmatched; that join comes
	          	              // first, which is why FocusInfoID is the first argument.
	          	              String Query = "select Nomenklatura.EtoPapka as EtoPapka, Nomenklatura.Name as Name, Nomenklatura._id as _id, Nomenklatura.EdIzm as EdIzm, Nomenklatura.Fasovka as Fasovka, Nomenklatura.FasovkaFixed as FasovkaFixed, Nomenklatura.PriceGroup as PriceGroup, Nomenklatura.VAT as VAT, CASE WHEN Stocks.Stock IS null THEN  Nomenklatura.Ostatok " + QuerySalesMinus + " ELSE Stocks.Stock " + QuerySalesMinus + " END as Ostatok, CASE WHEN SalesH.SaledCount IS null THEN ''  ELSE ' " + Active + "' END as SaledBefore, Nomenklatura.ShtrihCod as ShtrihCod, Nomenklatura.FullName as FullName, Prices.PriceValue as PriceValue, Schet_Nomenklatura.Kolichestvo as Kolichestvo, Schet_Nomenklatura.KolichestvoUpr as KolichestvoUpr,  SalesPriority.FocusInfo as FocusInfo from Nomenklatura LEFT JOIN SalesPriority ON (Nomenklatura._id = SalesPriority.NomenklaturaID) AND ((SalesPriority.FocusInfoID = ?) OR (SalesPriority.FocusInfo <> 'Рек. в ТТ') ) LEFT JOIN  Prices ON Nomenklatura._id = Prices.NomenklaturaID AND Prices.PriceTypeID = ? LEFT JOIN Stocks ON ((Nomenklatura._id = Stocks.NomenklaturaID) AND (Stocks.WarehouseID = ?)) LEFT JOIN Schet_Nomenklatura  ON (Nomenklatura._id = Schet_Nomenklatura.NomenklaturaID) AND (SchetID=" + Id_Doc + ") LEFT JOIN ( " + QuerySales + " ) as Sales  ON (Nomenklatura._id = Sales.NomenklaturaID) LEFT JOIN ( " + QuerySalesTT +  " ) as SalesH  ON (Nomenklatura._id = SalesH.NomenklaturaID) where (Prices.PriceValue <> 0) AND (Nomenklatura.EtoPapka = 'false') " + QueryZeroControl + GroupFilter + OrderNomenklaturaBy;
	          	              Cursor1 = dbSQL_R.rawQuery(Query, QueryArgs);	 
                       };};
        
                       // Hands Cursor1 to the activity, which deactivates, requeries and closes it
                       // along with its own lifecycle.
                       startManagingCursor(Cursor1);

                       Cursor CursorST = dbSQL_R.rawQuery("select * from Const where _id='ScreenType';", null);
                	    
                       // Same rule as in onCreate: a missing ScreenType or the tablet value uses
                       // the p_ row layout, any other value the other one. Column names map in
                       // order to the view ids.
                       if (CursorST.getCount()==0) {
         	              ListAdapter adapter = new SimpleCursorAdapter(this, R.layout.p_nomenklatura_row, Cursor1, 
         				  new String[] { "Kolichestvo", "KolichestvoUpr", "Name", "EdIzm", "Fasovka", "PriceValue", "Ostatok" , "FocusInfo", "SaledBefore"},
         				  new int[] {R.id.textKF, R.id.textKU, R.id.text1, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7, R.id.textH });
         	              setListAdapter(adapter);
         		      
         		      }
         		    else {
         			    CursorST.moveToFirst();
         	            String ScreenType = CursorST.getString(CursorST.getColumnIndexOrThrow("Value"));
         			    if (ScreenType.equals("Планшет")) {
         	              ListAdapter adapter = new SimpleCursorAdapter(this, R.layout.p_nomenklatura_row, Cursor1, 
         				  new String[] { "Kolichestvo", "KolichestvoUpr", "Name", "EdIzm", "Fasovka", "PriceValue", "Ostatok" , "FocusInfo", "SaledBefore"},
         				  new int[] {R.id.textKF, R.id.textKU, R.id.text1, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7, R.id.textH });
         	              setListAdapter(adapter);
         			    } else {
         	              ListAdapter adapter = new SimpleCursorAdapter(this, R.layout.nomenklatura_row, Cursor1, 
         				  new String[] { "Kolichestvo", "KolichestvoUpr", "Name", "EdIzm", "Fasovka", "PriceValue", "Ostatok" , "FocusInfo", "SaledBefore"},
         				  new int[] {R.id.textKF, R.id.textKU, R.id.text1, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7, R.id.textH });
         	              setListAdapter(adapter);
         		    };};	             		  
        
	           
	    // Header with the point's address, the weekday from DataAdapter and today's date.
	    Cursor Cursor5 = dbSQL_R.rawQuery("select * from Schet where _id=" + Id_Doc + ";", null);
		Cursor5.moveToFirst();
		
		Cursor Cursor4 = dbSQL_R.rawQuery("select * from TorgTochkiKontragenta where _id=?;", new String[] {String.valueOf(Cursor5.getString(Cursor5.getColumnIndexOrThrow("KontragentID")))});
		Cursor4.moveToFirst();

	    EditText TextToSearch3 = (EditText) findViewById(R.id.TT_NAME);		
	    TextToSearch3.setText(Cursor4.getString(Cursor4.getColumnIndexOrThrow("Adress")) + "\n" + DataAdapter.GetDayOfWeek() + "  "  + new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime()));
		
	    	   
		CursorCheckMode.close();
		Cursor5.close();
		Cursor4.close();
		CursorConst.close(); 
		Cursor2.close();    
		Cursor7.close();	    
		Cursor3.close();	    
		CursorActiveDate.close();
		CursorST.close();
	    }
	
    }
    
    
	/**
	 * Reads the document's price type each time the screen comes back and rebuilds the list only
	 * when it differs from PriceID, so a price type changed elsewhere takes effect.
	 */
	protected void onResume()
	{
	    super.onResume();
 
	    Cursor Cursor2 = dbSQL_R.rawQuery("select * from Schet where _id=" + Id_Doc + ";", null);
		Cursor2.moveToFirst();
	    if (!Cursor2.getString(Cursor2.getColumnIndexOrThrow("PriceTypeID")).equals(PriceID)){
	    	PriceID = Cursor2.getString(Cursor2.getColumnIndexOrThrow("PriceTypeID"));
	    	RefreshScreen();
					}
		Cursor2.close();	

	};
	
    /**
     * Opens input screens for the tapped row without writing anything; onActivityResult calls
     * AddProducts. Request 1 asks for Kolichestvo when CountF is 1, else request 2 asks for
     * KolichestvoUpr when only CountU is 1. A price prompt under request 3 is then started for
     * DocType 2 or 4, or for other types when AskPrice is on, and opens on top of any quantity
     * screen.
     */
    public void onListItemClick(ListView parent, View v, int position, long id) {
    	CurPos = position;	
    // A tap right after a context menu is consumed here.
    if (InContex) InContex = false;
    else	{
    Cursor1.moveToPosition(position);

	NomenklaturaID = Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id"));
	NomenklaturaName = Cursor1.getString(Cursor1.getColumnIndexOrThrow("Name"));
	PriceValue = Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("PriceValue")).replaceAll(",","."));
	PriceGroup = Cursor1.getString(Cursor1.getColumnIndexOrThrow("PriceGroup"));
	NomenklaturaVAT = Cursor1.getString(Cursor1.getColumnIndexOrThrow("VAT"));	
	// Only an Ostatok text of exactly "0" marks the row invalid here, while AddProductOneItem
	// requires a positive stock.
	Valid = true;
    if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Ostatok")).equals("0")) {Valid = false;};		
    Cursor Cursor2 = dbSQL_R.rawQuery("select * from Schet where _id=" + Id_Doc + ";", null);
	Cursor2.moveToFirst();
	CountF = Cursor2.getInt(Cursor2.getColumnIndexOrThrow("CountF"));
	CountU = Cursor2.getInt(Cursor2.getColumnIndexOrThrow("CountU"));
	DocType = Cursor2.getInt(Cursor2.getColumnIndexOrThrow("DocType"));
    Cursor CursorConst = dbSQL_R.rawQuery("select * from Const where _id='StocksWithoutSales';", null);
    Boolean StocksWithoutSales;
    if (CursorConst.getCount()==0) {StocksWithoutSales = false;}
    else {
         CursorConst.moveToFirst();
         StocksWithoutSales = CursorConst.getString(CursorConst.getColumnIndexOrThrow("Value")).equals("true");
        };		
    Cursor  Cursor21 = dbSQL_R.rawQuery("select * from Schet where _id=" + Id_Doc + ";", null);
	Cursor21.moveToFirst();
	OperatorProcessing = (Cursor21.getInt(Cursor21.getColumnIndexOrThrow("OperatorProcessing"))==1);
	// Fields are reset so values from the previous product cannot carry into this product's line.
	Kolichestvo = 0;
	KolichestvoUpr = 0;
	UpDate = false;
	if (CountF==1) {Intent i = new Intent(this, Keys_amount.class);
	
                if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Kolichestvo"))==null) {
                    i.putExtra("old_value", "");
        		} else {i.putExtra("old_value", Cursor1.getString(Cursor1.getColumnIndexOrThrow("Kolichestvo")));
        		        UpDate = true;
                       };

                i.putExtra("Ostatok",Cursor1.getString(Cursor1.getColumnIndexOrThrow("Ostatok")));
                // Stock limits are passed only for type 1 documents that are not
                // operator-processed.
                if (!OperatorProcessing && DocType.intValue()==1) {
           		    i.putExtra("StocksWithoutSales",StocksWithoutSales);
          	        i.putExtra("FasovkaFixed",Cursor1.getString(Cursor1.getColumnIndexOrThrow("FasovkaFixed")));};
                
                i.putExtra("Descr","К-ть на ПН");
                i.putExtra("Fasovka",Cursor1.getString(Cursor1.getColumnIndexOrThrow("Fasovka")));
                i.putExtra("AddInfo",NomenklaturaName);
                startActivityForResult(i,1);
                }
	if (CountU==1 && CountF==0) {Intent i = new Intent(this, Keys_amount.class);
	    if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("KolichestvoUpr"))==null) {
	        i.putExtra("old_value","");
	        
   		} else {i.putExtra("old_value", Cursor1.getString(Cursor1.getColumnIndexOrThrow("KolichestvoUpr")));
		        UpDate = true;
        }

        i.putExtra("Ostatok",Cursor1.getString(Cursor1.getColumnIndexOrThrow("Ostatok")));
        if (!OperatorProcessing && DocType.intValue()==1) {
   		    i.putExtra("StocksWithoutSales",StocksWithoutSales);
  	        i.putExtra("FasovkaFixed",Cursor1.getString(Cursor1.getColumnIndexOrThrow("FasovkaFixed")));}; 
        i.putExtra("Descr","К-ть на чек");
        i.putExtra("Fasovka",Cursor1.getString(Cursor1.getColumnIndexOrThrow("Fasovka")));        
        i.putExtra("AddInfo",NomenklaturaName);
        startActivityForResult(i,2);
        }
	// PriceValue is zeroed before the prompt, so if the prompt is cancelled a line written
	// afterwards gets price 0.
	if (DocType.intValue()==2) {PriceValue = 0;
                               	Intent i = new Intent(this, Keys.class);
                               	i.putExtra("old_value","");
                                i.putExtra("Descr","Ціна на полиці");
                                i.putExtra("AddInfo",NomenklaturaName);
                                startActivityForResult(i,3); }
                                else if (DocType.intValue()==4) {PriceValue = 0;
                        									    Intent i = new Intent(this, Keys.class);
                        								        i.putExtra("old_value","");
                        								        i.putExtra("Descr","Ціна закупівлі");
                        								        i.putExtra("AddInfo",NomenklaturaName);
                        								        startActivityForResult(i,3); }
	                           else {
                    		       	  // For other types the AskPrice switch decides; the prompt
                    		       	  // starts from the row's current price, or empty when the
                    		       	  // product has none.
                    		       	  CursorConst = dbSQL_R.rawQuery("select * from Const where _id='AskPrice';", null);
          	                      if (CursorConst.getCount()>0) {
                    	                  CursorConst.moveToFirst();
          	                          if (CursorConst.getString(CursorConst.getColumnIndexOrThrow("Value")).equals("true")) {PriceValue = 0;
                                       	                                                                                   Intent i = new Intent(this, Keys.class);
                                         	                                                                               if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("PriceValue"))==null) {
                                                                                                                          	   i.putExtra("old_value", "");
                                                                                        		                            } else {i.putExtra("old_value", Cursor1.getString(Cursor1.getColumnIndexOrThrow("PriceValue")));
                                                                                        		                                   };
                                                                                                            i.putExtra("Descr","Ціна");
                                                                           	                                i.putExtra("AddInfo",NomenklaturaName);
                                                                           	                                startActivityForResult(i,3); 
          	                                                                   }
                                   	  };
              };
	Cursor21.close();    
    Cursor2.close();
    CursorConst.close();	    
    }
    } 
    
	/**
	 * Opens the group chooser with request code 5; its result switches to the group mode in
	 * onActivityResult.
	 */
	public void onChangeProductGroups(View view) {
            NomenklaturaGroupsIntent.putExtra("RoditelID",RoditelID);
			startActivityForResult(NomenklaturaGroupsIntent,5);			
	};

	/**
	 * Switches to name search using the current text of the search field.
	 */
	public void onSearchProduct(View view) {
        ProductGroupID = "Filter";
        RefreshScreen();							
	};

	/**
	 * Only clears the text; the list changes on the next search or refresh.
	 */
	public void onClearFilter(View view) {
		EditText TextSearch = (EditText) findViewById(R.id.ProductGroupsEditText);		
        TextSearch.setText("");							
	};
	
    /**
     * Builds a comma list of quoted ids holding the product and each ancestor group, walking
     * RoditelID upward until it is "0" or an id has no row. For product A under group B under the
     * root, a start of 'A' returns 'A','B'. The result goes into an IN clause; sqlEscapeString
     * wraps each id in single quotes and doubles any quote inside.
     */
    static public String GetNomenklaturaParentIndex (EventsData events, String NomenklaturaID, String NomenklaturaParentIndex)
    {
  	         SQLiteDatabase dbSQL_R = events.getWritableDatabase();
		     String NomenklaturaParentIndexL = NomenklaturaParentIndex;
		     Cursor Cursor2 = dbSQL_R.rawQuery("select Nomenklatura._id as _id, Nomenklatura.RoditelID as RoditelID from Nomenklatura where (Nomenklatura._id = ?);", new String[] {String.valueOf(NomenklaturaID)});
		     if (Cursor2.getCount()!=0)
		     {   
		    	   Cursor2.moveToFirst();
		    	   String RoditelID = Cursor2.getString(Cursor2.getColumnIndexOrThrow("RoditelID"));
		    	   Cursor2.close();
                   if (!RoditelID.equals("0"))
                   {NomenklaturaParentIndexL = NomenklaturaParentIndexL + "," + DatabaseUtils.sqlEscapeString(RoditelID);
                    NomenklaturaParentIndexL = GetNomenklaturaParentIndex(events, RoditelID, NomenklaturaParentIndexL);	
                   }
		    	    
		     };        
             return NomenklaturaParentIndexL;
    }
    
    /**
     * Writes the current product fields as a line of document Id_Doc; nothing happens when
     * DocState is above 1. Without a line for the product a new one is inserted, otherwise the
     * existing one gets new quantities and sums. After either write
     * AdditionalFunctions.SaveQuantity runs for the document.
     */
    public void AddProducts() {
    SQLiteDatabase dbSQL = events.getWritableDatabase();		
    Cursor CursorDS = dbSQL.rawQuery("select * from Schet where _id=" + Id_Doc + ";", null);
    CursorDS.moveToFirst();

    if (CursorDS.getInt(CursorDS.getColumnIndexOrThrow("DocState"))>1) {
    CursorDS.close();
    }
    else {
    CursorDS.close();
    // A product without VAT is stored as "20", the value the mixed-VAT check below compares
    // against.
    if (NomenklaturaVAT==null) NomenklaturaVAT = "20";
    Cursor CursorSelected = dbSQL.rawQuery("select * from Schet_Nomenklatura where (SchetID=" + Id_Doc + ") AND (NomenklaturaID = ?);", new String[] {String.valueOf(NomenklaturaID)});	 
	// An update is only attempted when the line really exists, so a stale true UpDate still leads
	// to an insert.
	if (CursorSelected.getCount()==0) {UpDate = false;};
	if (!UpDate) {    
	// A new line with zero total quantity is not inserted.
	if (Kolichestvo + KolichestvoUpr == 0) {return;};	
	Cursor Cursor2 = dbSQL.rawQuery("select * from Schet where _id=" + Id_Doc + ";", null);
	Cursor2.moveToFirst();
	Cursor CursorDiscount;
	float Discount = 0;	
	if (PriceGroup==null) PriceGroup = "";
    
	// Discount rules match either the product and every parent group or, when the product has a
	// PriceGroup, that value alone; both also require this trading point and this price type or
	// the '0' type. The first row by Priority wins, and no row means 0%.
	if (PriceGroup.equals(""))
	{
		
	String NomenklaturaParentIndex = DatabaseUtils.sqlEscapeString(String.valueOf(NomenklaturaID));
	NomenklaturaParentIndex = GetNomenklaturaParentIndex(events, NomenklaturaID, NomenklaturaParentIndex);
	
	CursorDiscount = dbSQL.rawQuery("select * from DinamicDiscount "
			                                               + "where (DinamicDiscount.NomenklaturaID IN (" + NomenklaturaParentIndex + ")) "
			                                               + "   AND (DinamicDiscount.TorgTochkaID = ?) "
			                                               + "   AND ((DinamicDiscount.PriceTypeID = ?) "
			                                               + "OR (DinamicDiscount.PriceTypeID = '0'))"
			                                               + "order by Priority;", new String[] {String.valueOf(Cursor2.getString(Cursor2.getColumnIndexOrThrow("KontragentID"))), String.valueOf(Cursor2.getString(Cursor2.getColumnIndexOrThrow("PriceTypeID")))});
	}
	else
	{
		CursorDiscount = dbSQL.rawQuery("select * from DinamicDiscount "
                + "where (DinamicDiscount.NomenklaturaID = ?) "
                + "   AND (DinamicDiscount.TorgTochkaID = ?) "
                + "   AND ((DinamicDiscount.PriceTypeID = ?) "
                + "OR (DinamicDiscount.PriceTypeID = '0'))"
                + "order by Priority;", new String[] {PriceGroup, String.valueOf(Cursor2.getString(Cursor2.getColumnIndexOrThrow("KontragentID"))), String.valueOf(Cursor2.getString(Cursor2.getColumnIndexOrThrow("PriceTypeID")))});		 
	};
	if(CursorDiscount.getCount()>0) {
	CursorDiscount.moveToFirst();
    // Discount is a percentage stored as text; "2,5" becomes 2.5.
    Discount = Float.parseFloat(CursorDiscount.getString(CursorDiscount.getColumnIndexOrThrow("Discount")).replaceAll(",","."));
	};
	ContentValues values = new ContentValues();	
	values.put("SchetID",Id_Doc);
	values.put("NomenklaturaID",NomenklaturaID);
	values.put("NomenklaturaName",NomenklaturaName);
	values.put("Kolichestvo",Kolichestvo);
	values.put("Cena",PriceValue);
	values.put("Discount",Discount);
	values.put("VAT",NomenklaturaVAT);
	values.put("KolichestvoUpr",KolichestvoUpr);
    // Sums use the discounted price. With price 100, discount 5, Kolichestvo 2 and KolichestvoUpr
    // 1: CenaWithDiscount 95.00, Summa 190.00, SummaUpr 95.00, SummaAll 285.00. DecimalFormat
    // follows the default locale, hence the comma-to-dot replace.
    values.put("CenaWithDiscount",new DecimalFormat("0.00").format(PriceValue*(1-Discount/100)).replaceAll(",","."));
    values.put("Summa",new DecimalFormat("0.00").format(Kolichestvo*PriceValue*(1-Discount/100)).replaceAll(",","."));
    values.put("SummaUpr",new DecimalFormat("0.00").format(KolichestvoUpr*PriceValue*(1-Discount/100)).replaceAll(",","."));
    values.put("SummaAll",new DecimalFormat("0.00").format((Kolichestvo+KolichestvoUpr)*PriceValue*(1-Discount/100)).replaceAll(",","."));	
    // SummaVatZero carries the line total only for products with VAT "0" and 0 otherwise, which
    // marks the line as zero-VAT for the totals below.
    values.put("SummaVatZero",0);
    if (NomenklaturaVAT.equals("0")) {
        values.put("SummaVatZero",new DecimalFormat("0.00").format((Kolichestvo+KolichestvoUpr)*PriceValue*(1-Discount/100)).replaceAll(",","."));}
    if (Valid) {
     	values.put("Valid","1");                       
    } else {values.put("Valid","0");};
    
    // Totals the document's existing lines, read before the insert, split by whether SummaVatZero
    // is 0. A warning shows when all existing value lies on one side and the new product belongs
    // to the other, for example only lines with VAT plus a new VAT "0" product.
    float SummaAllWith = 0;
    float SummaAllWithout = 0;
    Cursor CursorT = dbSQL.rawQuery("select * from Schet_Nomenklatura where SchetID=" + Id_Doc + ";", null);
    while(CursorT.moveToNext()) {
     if (Float.parseFloat(CursorT.getString(CursorT.getColumnIndexOrThrow("SummaVatZero")))==0) {SummaAllWith = Float.parseFloat(CursorT.getString(CursorT.getColumnIndexOrThrow("Summa"))) + SummaAllWith  + Float.parseFloat(CursorT.getString(CursorT.getColumnIndexOrThrow("SummaUpr")));} 
     else                                                                                        {SummaAllWithout = Float.parseFloat(CursorT.getString(CursorT.getColumnIndexOrThrow("Summa"))) + SummaAllWithout  + Float.parseFloat(CursorT.getString(CursorT.getColumnIndexOrThrow("SummaUpr")));}
    }
    if (SummaAllWith>0 && SummaAllWithout==0 && NomenklaturaVAT.equals("0")) Toast.makeText(this, "Ви добавили товар без ПДВ в накладну з ПДВ!", Toast.LENGTH_LONG).show();
    if (SummaAllWithout>0 && SummaAllWith==0 && NomenklaturaVAT.equals("20")) Toast.makeText(this, "Ви добавили товар з ПДВ в накладну без ПДВ!", Toast.LENGTH_LONG).show();

	// insertOrThrow raises an SQLException when the insert fails instead of returning -1.
	dbSQL.insertOrThrow("Schet_Nomenklatura", null, values);
	AdditionalFunctions.SaveQuantity(dbSQL, Id_Doc.toString());
	 
	Cursor2.close();
	CursorDiscount.close();
	CursorT.close();
	}
	else {
		// Update path: the line's own _id is the key, and quantities and sums are replaced, not
		// added to.
		CursorSelected.moveToFirst(); 
		String StrID = CursorSelected.getString(CursorSelected.getColumnIndexOrThrow("_id"));
		// The stored discount is read with its fraction, so 2.5 gives a factor of 0.975. Cena and
		// CenaWithDiscount are not rewritten here.
		float Discount = CursorSelected.getFloat(CursorSelected.getColumnIndexOrThrow("Discount"));
		ContentValues values = new ContentValues();	
		values.put("Kolichestvo",Kolichestvo);
		values.put("Summa",new DecimalFormat("0.00").format(Kolichestvo*PriceValue*(1-Discount/100.0F)).replaceAll(",","."));
		values.put("KolichestvoUpr",KolichestvoUpr);
		values.put("SummaUpr",new DecimalFormat("0.00").format(KolichestvoUpr*PriceValue*(1-Discount/100.0F)).replaceAll(",","."));
		values.put("SummaAll",new DecimalFormat("0.00").format((Kolichestvo + KolichestvoUpr)*PriceValue*(1-Discount/100.0F)).replaceAll(",","."));
		values.put("SummaVatZero",0);
        if (NomenklaturaVAT.equals("0")) {
        	values.put("SummaVatZero",new DecimalFormat("0.00").format((Kolichestvo + KolichestvoUpr)*PriceValue*(1-Discount/100.0F)).replaceAll(",","."));}
        String[] whereArgs = new String[] {StrID};
		dbSQL.update("Schet_Nomenklatura", values, "_id=?", whereArgs);	
		AdditionalFunctions.SaveQuantity(dbSQL, Id_Doc.toString());
		}
	CursorSelected.close();
    }
    }
			/**
			 * Request codes: 5 group chooser, 3 price prompt, 1 Kolichestvo, 2 KolichestvoUpr.
			 * Each input screen returns its text in the "mytext" extra, parsed as a float. Only 1
			 * and 2 write the line, while 3 only sets PriceValue for a later write. A cancelled
			 * result leaves the fields as they were.
			 */
			@Override
			protected void onActivityResult(int requestCode, int resultCode,
					Intent data) {
            if (requestCode == 5 && resultCode==RESULT_OK) {
            	ProductGroupID = data.getStringExtra("NomenklaturaID");
        	    EditText TextToSearch1 = (EditText) findViewById(R.id.ProductGroupsEditText);
        	    TextToSearch1.setText(data.getStringExtra("NomenklaturaName"));
        	    RoditelID = data.getStringExtra("RoditelID");
     		RefreshScreen();
            };
        	if (requestCode == 3 && resultCode==RESULT_OK) {
        	            	PriceValue = Float.parseFloat(data.getStringExtra("mytext"));
        	             };
        	// When the document also counts KolichestvoUpr, it is asked for next; UpDate is set so
        	// the second write updates the line just inserted, keeping Kolichestvo from the first
        	// answer. If the first answer was 0 no line exists, and AddProducts falls back to an
        	// insert.
        	if (requestCode == 1 && resultCode==RESULT_OK) {
        	            Kolichestvo = Float.parseFloat(data.getStringExtra("mytext"));
        	            AddProducts();
        	            if (CountU==1) {
          	               Intent i = new Intent(this, Keys.class);
          	               i.putExtra("old_value","");
          	               UpDate = true; 
          	               i.putExtra("Descr","К-во на чек");
        	               i.putExtra("AddInfo",NomenklaturaName);
        	               startActivityForResult(i,2);
        	             };};
            if (requestCode == 2 && resultCode==RESULT_OK) {
        	               KolichestvoUpr = Float.parseFloat(data.getStringExtra("mytext"));
        	               AddProducts(); 
            };            		  		
		    // In check mode every return, cancelled or not, clears the group and readies the empty
		    // search field for the next code.
		    Cursor Cursor2 = dbSQL_R.rawQuery("select * from Const where _id='CheckMode';", null);
		    if (Cursor2.getCount()!=0) {
		    	              Cursor2.moveToFirst();
		                      String CheckMode = Cursor2.getString(Cursor2.getColumnIndexOrThrow("Value"));
		                      if (CheckMode.equals("true")) {
		    			                                       ProductGroupID = "";	
		       	                                               EditText TextToSearch = (EditText) findViewById(R.id.ProductGroupsEditText);		
		     	                                               TextToSearch.requestFocus();
		    	                                               TextToSearch.setText("");
		                                                      };
		    };
		    Cursor2.close();			    
    }
}
