/*
 * Shows a product list for one document, read from the Schet row whose _id comes in as the Id_Doc
 * extra, and lets the user put quantities of a chosen product into that document. RefreshScreen
 * runs one of three queries into Cursor1: a focus list, a name search, or a product group. Each
 * query joins price, stock, sales priority and any quantities already in Schet_Nomenklatura for
 * the document. A row click stores CurPos and shows a photo. onAddProduct copies that row into the
 * selected-product fields and opens one or two quantity screens. onActivityResult then calls
 * AddProducts, which inserts or updates the document line using those fields, so onAddProduct must
 * run before the request 1 and 2 results arrive.
 */
package com.PeldaVex;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TableRow;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Fields are shared between the add flow's steps. onAddProduct fills the selected-product fields
 * and flags, and AddProducts later reads them after the quantity screens return.
 */
public class NomenklaturaCatalog extends ListActivity {
	
	/**
	 * Built once in onCreate and reused for every group pick. onChangeProductGroups puts the
	 * current RoditelID extra on it before each start.
	 */
	public 	Intent NomenklaturaGroupsIntent;
	/**
	 * Holds the rows currently shown in the list, and is replaced on every RefreshScreen. CurPos
	 * and context-menu positions index into it, so they are only meaningful for the cursor that
	 * was current when they were taken.
	 */
	private Cursor Cursor1;
	/**
	 * Picks the query branch in RefreshScreen: "Focus" for the focus list, "Filter" for a name
	 * search, "" for all products, and any other value is treated as a group id whose direct
	 * children are listed.
	 */
	public	String ProductGroupID="";
	/**
	 * Price type taken from the document. onResume compares it with the document again to decide
	 * whether the list must be rebuilt.
	 */
	public 	String PriceID;
	/**
	 * Price group of the selected product. When it is empty, the discount is looked up by the
	 * product and its parent groups instead of by this value.
	 */
	public 	String PriceGroup="";
	public 	String WarehouseID;
	/**
	 * Parent id handed to the groups screen and replaced by the one it returns. It starts at "0",
	 * the same value GetNomenklaturaParentIndex treats as having no parent.
	 */
	public 	String RoditelID="0";
	/**
	 * Set by onCreateContextMenu. The next onListItemClick then only clears it and skips the photo
	 * update.
	 */
	public 	boolean InContex=false;
	public  Integer Id_Doc;
	/**
	 * When 1, the first quantity screen (request 1) is used.
	 */
	public  Integer CountF;
	/**
	 * When 1, a second quantity screen (request 2) is used; it is reached directly when CountF is
	 * 0, or chained after request 1 when CountF is 1.
	 */
	public  Integer CountU;
	/**
	 * Document type from the Schet row. Values 1, 2 and 4 change the product-type filter in
	 * RefreshScreen, and type 1 also sends FasovkaFixed to the quantity screen.
	 */
	public  Integer DocType;
	/**
	 * True when the selected product's effective stock is above zero; it is stored on the document
	 * line as "1" or "0".
	 */
	public  boolean Valid = true;
	/**
	 * Read from the document's OperatorProcessing column (1 means true). When true, FasovkaFixed
	 * is not sent to the quantity screen.
	 */
	public  boolean OperatorProcessing = false;
	/**
	 * True when the document already has a line for the selected product. AddProducts then updates
	 * that line instead of inserting a new one.
	 */
	boolean UpDate;

	private EventsData events;
	SQLiteDatabase dbSQL_R;

	//Данные по выбранной номенклатуре;
	public  String  NomenklaturaID;
	public  String  NomenklaturaName;
	/**
	 * Parsed from the row's PriceValue text after turning commas into dots, so "12,50" becomes
	 * 12.5.
	 */
	public  float  PriceValue;
	/**
	 * Quantity from request 1. It is reset to 0 in onAddProduct so a value from an earlier product
	 * never carries over.
	 */
	public  float	Kolichestvo;
	/**
	 * Quantity from request 2. It is reset to 0 in onAddProduct the same way.
	 */
	public  float	KolichestvoUpr;
	/**
	 * VAT code as text. AddProducts treats null as "20" and compares against "0" and "20" for the
	 * zero-VAT sum and the mismatch warnings.
	 */
	public  String	NomenklaturaVAT;

	/**
	 * Index of the last clicked row, or null when nothing is chosen. It is cleared on every
	 * refresh because a position in the old list does not point at the same product in the new
	 * one.
	 */
	Integer CurPos;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nomenklatura_catalog);
        
		// Both this readable handle and the writable one opened in AddProducts come from the same
		// events helper.
		events = DataAdapter.ConnectDataBase(this);
		dbSQL_R = events.getReadableDatabase();
        
    	//Забираем ID документа;
		Bundle extras = getIntent().getExtras();
		// The activity needs an extras bundle carrying the int Id_Doc. Every later query reads the
		// document row by this id.
		Id_Doc = extras.getInt("Id_Doc");
    	
    	//Указываем наборы данных...
		ProductGroupID="Focus";
    	//Конфигурируем экран, скорее заполняем наборы данных для список...
    	
		((EditText)findViewById(R.id.ProductGroupsEditText)).setText("Фокусні товари");
		
        // Needs ProductGroupID, set just above, and Id_Doc, so the first list shown is the focus
        // list for the document.
        RefreshScreen();
        
        ImageView CatalogImage = (ImageView) findViewById(R.id.CatalogImage);
    	Cursor CursorConst = dbSQL_R.rawQuery("select * from Const where _id='PictureHeight';", null);
    	Cursor CursorConst2 = dbSQL_R.rawQuery("select * from Const where _id='PictureWeight';", null);
    	// If either size constant is missing, the picture box falls back to 80 by 80. Otherwise
    	// PictureWeight sets the width and PictureHeight the height, so values 120 and 90 give a
    	// box 120 wide and 90 high.
    	if (CursorConst.getCount()==0 || CursorConst2.getCount()==0){
    		CatalogImage.setLayoutParams(new TableRow.LayoutParams(80,80));
    	}else{
    		CursorConst.moveToFirst();
    		CursorConst2.moveToFirst();
    		CatalogImage.setLayoutParams(new TableRow.LayoutParams(
    				CursorConst2.getInt(CursorConst2.getColumnIndexOrThrow("Value")),
    				CursorConst.getInt(CursorConst.getColumnIndexOrThrow("Value"))
    				));
    	}
    	
        ((ImageView)findViewById(R.id.CatalogImage)).setImageResource(R.drawable.info);
        NomenklaturaGroupsIntent = new Intent(this, com.PeldaVex.NomenklaturaGroups.class);
        
        // Registers this activity's onCreateContextMenu for long presses on list rows.
        getListView().setOnCreateContextMenuListener(this);
        
        CursorConst.close();
        CursorConst2.close();
    }
    
    /**
     * Adds no menu items. It moves Cursor1 to the pressed row, shows that row's barcode and full
     * name in a toast at the top of the screen, and sets InContex so the following click is
     * ignored.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
    	
    	// ставим курсор на строку, по которой вызвано меню
    	if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
    		Cursor1.moveToPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
    	}
    	Toast toast3 = Toast.makeText(getApplicationContext(), 
    		     Cursor1.getString(Cursor1.getColumnIndexOrThrow("ShtrihCod"))+'\n'+
    		     Cursor1.getString(Cursor1.getColumnIndexOrThrow("FullName")),
    		     Toast.LENGTH_LONG);
    		     toast3.setGravity(Gravity.TOP, 0, 0);
    		     toast3.show();    	
    	
    	InContex = true;
    }

    /**
     * Rebuilds the list for the current ProductGroupID, then refreshes the trade-point header. All
     * three queries return the same column aliases, because the adapter below maps those names to
     * row views.
     */
    public void RefreshScreen(){
    	
    	//Вытаскиваем из базы данных то/что нужно отобразить на экране...
    	//таблицу с номенклатурой...
    	
    	Cursor CursorConst = dbSQL_R.rawQuery("select * from Const where _id='OrderNomenklaturaByCode';", null);
    	Boolean OrderNomenklaturaByCode;
    	// If the ordering constant is missing, products are sorted by name. Only the exact text
    	// "true" switches to OrderByID.
    	if (CursorConst.getCount()==0){
    		OrderNomenklaturaByCode=false;
    	}else{
    		CursorConst.moveToFirst();
    		OrderNomenklaturaByCode=CursorConst.getString(CursorConst.getColumnIndexOrThrow("Value")).equals("true");
    	};    	
    	
    	//Цены/Склад берем из текущего документа...
    	Cursor Cursor2 =  dbSQL_R.rawQuery("select * from Schet where _id=" + Id_Doc + ";", null);
    	// Assumes the document row exists. Its price type, warehouse and counterparty drive every
    	// join below.
    	Cursor2.moveToFirst();

		PriceID = Cursor2.getString(Cursor2.getColumnIndexOrThrow("PriceTypeID"));
		WarehouseID = Cursor2.getString(Cursor2.getColumnIndexOrThrow("WarehouseID"));
		DocType = Cursor2.getInt(Cursor2.getColumnIndexOrThrow("DocType"));
    	
		//Почитаем некоторые параметры торговой точки...
		Cursor Cursor3 =  dbSQL_R.rawQuery("select * from TorgTochkiKontragenta where _id='" + Cursor2.getString(Cursor2.getColumnIndexOrThrow("KontragentID")) + "';", null);
		// The counterparty's trade point supplies FocusInfoID, which limits which SalesPriority
		// rows join or pass the filter.
		Cursor3.moveToFirst();		
				
   	    String QueryZeroControl="";
		//Дополнительная проверка по поводу того, что делаем с нулевыми остатками
		CursorConst = dbSQL_R.rawQuery("select * from Const where _id='HideWithoutStocks';", null);
		// When HideWithoutStocks is "true", rows whose effective stock is '0' are dropped.
		// Effective stock is the warehouse's Stocks value, or Nomenklatura.Ostatok when the item
		// has no Stocks row for that warehouse.
		if (CursorConst.getCount()>0) {
			CursorConst.moveToFirst();
			if(CursorConst.getString(CursorConst.getColumnIndexOrThrow("Value")).equals("true")){
				QueryZeroControl=" and (CASE WHEN Stocks.Stock IS null THEN  Nomenklatura.Ostatok ELSE Stocks.Stock END <> '0') ";
			}
		}
    	
		//Отбор по типу номенклатуры в зависимости от типа документа...
		if(DocType ==1){
			// For document type 1, only items whose type is null, empty, 'merch' or 'all' are
			// added to whatever stock filter was set above.
			QueryZeroControl=QueryZeroControl+" and (Nomenklatura.NomType IS null or Nomenklatura.NomType = '' or Nomenklatura.NomType = 'merch' or Nomenklatura.NomType = 'all') ";
		}
		
		if(DocType ==4){
			// For document type 4, the stock filter is discarded so items with zero stock still
			// show, and only the merch/all type filter remains.
			QueryZeroControl="";
			QueryZeroControl=QueryZeroControl+" and (Nomenklatura.NomType IS null or Nomenklatura.NomType = '' or Nomenklatura.NomType = 'merch' or Nomenklatura.NomType = 'all') ";
		}
		
		if(DocType ==2){
			// For document type 2, only 'storcheck' or 'all' items are listed. Other types get no
			// type filter.
			QueryZeroControl=QueryZeroControl+" and (Nomenklatura.NomType = 'storcheck' or Nomenklatura.NomType = 'all') ";
		}		
		
	    // Search branch: the phrase from the group edit field is bound through the ? parameter
	    // with % on both sides, so "mol" matches any name containing "mol".
	    if(ProductGroupID.equals("Filter")){
	    String OrderNomenklaturaBy;
		    if (OrderNomenklaturaByCode) {
		    	OrderNomenklaturaBy=" order by Nomenklatura.OrderByID;";
		    }else{
		    	OrderNomenklaturaBy=" order by Nomenklatura.Name;";
		    }
	    	
	    	//Это если по поиску...
	    	EditText t =(EditText)findViewById(R.id.ProductGroupsEditText);
	    	String SearchPhrase=t.getText().toString();
	    	// The WHERE condition Prices.PriceValue <> 0 also removes items with no price row for
	    	// this price type, because a NULL from the left join never satisfies <>. Folders are
	    	// excluded. The Schet_Nomenklatura join brings in quantities already entered in this
	    	// document.
	    	Cursor1 = dbSQL_R.rawQuery(
	    			"select Nomenklatura.EtoPapka as EtoPapka, Nomenklatura.Name as Name, Nomenklatura._id as _id, Nomenklatura.EdIzm as EdIzm, Nomenklatura.PhotoName as PhotoName, Nomenklatura.Fasovka as Fasovka, Nomenklatura.FasovkaFixed as FasovkaFixed, Nomenklatura.PriceGroup as PriceGroup, Nomenklatura.VAT as VAT, CASE WHEN Stocks.Stock IS null THEN  Nomenklatura.Ostatok ELSE Stocks.Stock END as Ostatok, Nomenklatura.ShtrihCod as ShtrihCod, Nomenklatura.FullName as FullName, Prices.PriceValue as PriceValue, Schet_Nomenklatura.Kolichestvo as Kolichestvo, Schet_Nomenklatura.KolichestvoUpr as KolichestvoUpr,  SalesPriority.FocusInfo as FocusInfo from Nomenklatura " + 
	    			"LEFT JOIN SalesPriority ON (Nomenklatura._id = SalesPriority.NomenklaturaID) AND ((SalesPriority.FocusInfoID = '" + Cursor3.getString(Cursor3.getColumnIndexOrThrow("FocusInfoID")) + "') OR (SalesPriority.FocusInfo <> 'Рек. в ТТ') ) " +
	    			"LEFT JOIN  Prices ON Nomenklatura._id = Prices.NomenklaturaID AND Prices.PriceTypeID = '" + PriceID + "' " +
	    			"LEFT JOIN Stocks ON ((Nomenklatura._id = Stocks.NomenklaturaID) AND (Stocks.WarehouseID = '" + WarehouseID + "')) " +
	    			"LEFT JOIN Schet_Nomenklatura  ON (Nomenklatura._id = Schet_Nomenklatura.NomenklaturaID) AND (SchetID=" + Id_Doc + ") " +
		    	    "where (Prices.PriceValue <> 0) " + QueryZeroControl +
		    	    "AND (Nomenklatura.EtoPapka = 'false') " +
		    	    "AND (Nomenklatura.Name Like ?)  " + 
		    	    OrderNomenklaturaBy, new String[] { "%" + SearchPhrase + "%" });
				
	    } else if (ProductGroupID.equals("Focus")) {
	    	String OrderNomenklaturaBy;
		    if (OrderNomenklaturaByCode) {
		    	// Focus rows are grouped by their FocusInfo text before the usual code or name
		    	// order.
		    	OrderNomenklaturaBy=" order by SalesPriority.FocusInfo, Nomenklatura.OrderByID;";
		    }else{
		    	OrderNomenklaturaBy=" order by SalesPriority.FocusInfo, Nomenklatura.Name;";
		    }	    	
	    	
	    	// Unlike the other branches, the SalesPriority condition sits in WHERE rather than in
	    	// the join. Items with no matching priority row therefore drop out, leaving only focus
	    	// products, while the other branches keep them with a null FocusInfo.
	    	Cursor1 = dbSQL_R.rawQuery(
					"select Nomenklatura.EtoPapka as EtoPapka,  Nomenklatura.Name as Name, Nomenklatura._id as _id, Nomenklatura.EdIzm as EdIzm, Nomenklatura.PhotoName as PhotoName, Nomenklatura.Fasovka as Fasovka, Nomenklatura.FasovkaFixed as FasovkaFixed, Nomenklatura.PriceGroup as PriceGroup, Nomenklatura.VAT as VAT, CASE WHEN Stocks.Stock IS null THEN  Nomenklatura.Ostatok ELSE Stocks.Stock END as Ostatok, Nomenklatura.ShtrihCod as ShtrihCod, Nomenklatura.FullName as FullName, Prices.PriceValue as PriceValue, Schet_Nomenklatura.Kolichestvo as Kolichestvo, Schet_Nomenklatura.KolichestvoUpr as KolichestvoUpr, SalesPriority.FocusInfo as FocusInfo from Nomenklatura " + 
					"LEFT JOIN SalesPriority ON (Nomenklatura._id = SalesPriority.NomenklaturaID) " +
					"LEFT JOIN Prices ON ((Nomenklatura._id = Prices.NomenklaturaID) AND (Prices.PriceTypeID = '" + PriceID + "')) " +
					"LEFT JOIN Stocks ON ((Nomenklatura._id = Stocks.NomenklaturaID) AND (Stocks.WarehouseID = '" + WarehouseID + "')) " +
					"LEFT JOIN Schet_Nomenklatura  ON (Nomenklatura._id = Schet_Nomenklatura.NomenklaturaID) AND (SchetID=" + Id_Doc + ") " +
		    	    "where (Nomenklatura.EtoPapka = 'false') AND (Prices.PriceValue <> 0) " + QueryZeroControl +
		    	    "AND ((SalesPriority.FocusInfoID = '" + Cursor3.getString(Cursor3.getColumnIndexOrThrow("FocusInfoID")) + "') OR (SalesPriority.FocusInfo <> 'Рек. в ТТ') ) " +
	    	    	OrderNomenklaturaBy, null);
	    	    
	    	
		} else {
			String OrderNomenklaturaBy;
		    if (OrderNomenklaturaByCode) {
		    	OrderNomenklaturaBy=" order by Nomenklatura.OrderByID;";
		    }else{
		    	OrderNomenklaturaBy=" order by Nomenklatura.Name;";
		    }
			
			//Вот теперь смотрю либо все подряд, либо группу...
			String  GroupFilter="";
	    	// With an empty id, every priced non-folder item is listed. Otherwise only items whose
	    	// RoditelID equals the group id appear, which means direct children only and not items
	    	// in deeper subgroups.
	    	if(!ProductGroupID.equals("")) GroupFilter=  " AND (Nomenklatura.RoditelID = '" + ProductGroupID + "') ";
	    	//Или просматриваем группу... Но это только, когда есть параметр на экране...
	    	
	    	Cursor1 = dbSQL_R.rawQuery(
	    			"select Nomenklatura.EtoPapka as EtoPapka, Nomenklatura.Name as Name, Nomenklatura._id as _id, Nomenklatura.EdIzm as EdIzm, Nomenklatura.PhotoName as PhotoName, Nomenklatura.Fasovka as Fasovka, Nomenklatura.FasovkaFixed as FasovkaFixed, Nomenklatura.PriceGroup as PriceGroup, Nomenklatura.VAT as VAT, CASE WHEN Stocks.Stock IS null THEN  Nomenklatura.Ostatok ELSE Stocks.Stock END as Ostatok, Nomenklatura.ShtrihCod as ShtrihCod, Nomenklatura.FullName as FullName, Prices.PriceValue as PriceValue, Schet_Nomenklatura.Kolichestvo as Kolichestvo, Schet_Nomenklatura.KolichestvoUpr as KolichestvoUpr,  SalesPriority.FocusInfo as FocusInfo from Nomenklatura " + 
	    			"LEFT JOIN SalesPriority ON (Nomenklatura._id = SalesPriority.NomenklaturaID) AND ((SalesPriority.FocusInfoID = '" + Cursor3.getString(Cursor3.getColumnIndexOrThrow("FocusInfoID")) + "') OR (SalesPriority.FocusInfo <> 'Рек. в ТТ') ) " +
	    			"LEFT JOIN  Prices ON Nomenklatura._id = Prices.NomenklaturaID AND Prices.PriceTypeID = '" + PriceID + "' " +
	    			"LEFT JOIN Stocks ON ((Nomenklatura._id = Stocks.NomenklaturaID) AND (Stocks.WarehouseID = '" + WarehouseID + "')) " +
	    			"LEFT JOIN Schet_Nomenklatura  ON (Nomenklatura._id = Schet_Nomenklatura.NomenklaturaID) AND (SchetID=" + Id_Doc + ") " +
		    	    "where (Prices.PriceValue <> 0) " + QueryZeroControl +
		    	    "AND (Nomenklatura.EtoPapka = 'false') " + GroupFilter + 
	    	    	OrderNomenklaturaBy, null);
	    }
    	// Hands Cursor1 to the activity lifecycle, so the activity deactivates and requeries it
    	// along with the screen.
    	startManagingCursor(Cursor1);
    	
    	// Paired by position with the view ids below: the eight columns fill the eight text views
    	// of the row layout in order.
    	String[] from = new String[] {"Kolichestvo", "KolichestvoUpr", "Name", "EdIzm", "Fasovka", "PriceValue", "Ostatok", "FocusInfo"};
    	int[] to = new int[] {R.id.textKF, R.id.textKU, R.id.text1, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7};    	
    	ListAdapter adapter = new SimpleCursorAdapter(this, R.layout.nomenklatura_row, Cursor1, from, to);
    	setListAdapter(adapter);
    	CurPos = null;	//позиция из прежнего списка к новому не относится...
    	
    	//Теперь выводим информацию по торговой точке...
		Cursor Cursor5 =  dbSQL_R.rawQuery("select * from Schet where _id=" + Id_Doc + ";", null);
		// Reads the document again for the header. Its counterparty id selects the trade point
		// whose address is shown.
		Cursor5.moveToFirst();     	
		
		Cursor Cursor4 =  dbSQL_R.rawQuery("select * from TorgTochkiKontragenta where _id='" + Cursor5.getString(Cursor5.getColumnIndexOrThrow("KontragentID")) + "';", null);
		Cursor4.moveToFirst();
		EditText e = (EditText)findViewById(R.id.TT_NAME);
		
    	SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    	Calendar calendar = Calendar.getInstance();    	
    	
    	// The header shows the trade point address on one line, then the weekday from DataAdapter
    	// and today's date in dd-MM-yyyy form.
    	e.setText(Cursor4.getString(Cursor4.getColumnIndexOrThrow("Adress"))+"\n"+
	                 			  DataAdapter.GetDayOfWeek()+"  "+dateFormat.format(calendar.getTime()));		
	    
		Cursor2.close();
		Cursor3.close();
		Cursor4.close();
		Cursor5.close();
		
		CursorConst.close();
		
		
		
		//проинициализируем картинку пустую ...
        ((ImageView)findViewById(R.id.CatalogImage)).setImageResource(R.drawable.info);
    	
    } 
    
    //После возрата на экран через некоторое время, нужно все поправить...
    @Override
    protected void onResume() {
        // The document's price type can change while this screen is in the background. The list is
        // requeried only when it differs from PriceID, so returning right after onCreate does no
        // second refresh.
        super.onResume();
		//Сначала проверяем тип цены...
        Cursor Cursor2 =  dbSQL_R.rawQuery("select * from Schet where _id=" + Id_Doc + ";", null);
        Cursor2.moveToFirst();
        
        if(!(Cursor2.getString(Cursor2.getColumnIndexOrThrow("PriceTypeID")).equals(PriceID))){
          //Обновляем экран
        	PriceID=Cursor2.getString(Cursor2.getColumnIndexOrThrow("PriceTypeID"));
        	RefreshScreen();
        }

        Cursor2.close();

    }   

    /**
     * Records the position even when the click is swallowed after a context menu, so the add
     * button still targets the row that was last pressed.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	CurPos 	= position;
    	if(InContex){
    		InContex=false;
    	} else {
    		//теперь необходимо показать картинку на элементе, пусть покажет фотографию из каталога...
            Cursor1.moveToPosition(position);
            ImageView CatalogImage = (ImageView) findViewById(R.id.CatalogImage);    	
            //Вспоминаем катинку
			File filePhoto = new File(Environment.getExternalStorageDirectory().getPath()+"/MobileTrade/Catalog", Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id"))+".jpg");
            // The photo is looked up first as <_id>.jpg in MobileTrade/Catalog on external
            // storage, then as <PhotoName>.jpg. If neither exists, the info icon is shown.
            if (filePhoto.exists()){
            	Uri outputFileURI = Uri.fromFile(filePhoto);            	
            	CatalogImage.setImageURI(outputFileURI);
            } else {
            	filePhoto = new File(Environment.getExternalStorageDirectory().getPath()+"/MobileTrade/Catalog", Cursor1.getString(Cursor1.getColumnIndexOrThrow("PhotoName"))+".jpg");
                if (filePhoto.exists()){
                	Uri outputFileURI = Uri.fromFile(filePhoto);
                	CatalogImage.setImageURI(outputFileURI);
                } else {
                	CatalogImage.setImageResource(R.drawable.info);
                }            	
            }

    	}
    }
    
    /**
     * Takes the product at CurPos into the selected-product fields and opens the quantity
     * screen(s). The writing itself happens later in AddProducts, when the screen results arrive.
     */
    public void onAddProduct(View view) {
    	if (CurPos == null){
    		Toast.makeText(this, "Виберіть позицію!", Toast.LENGTH_LONG).show();
    	} else {
    		Cursor1.moveToPosition(CurPos);
    	
    		NomenklaturaID		= Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id"));
    		NomenklaturaName	= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Name"));
    		PriceValue			= Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("PriceValue")).replaceAll(",", "."));
			PriceGroup			= Cursor1.getString(Cursor1.getColumnIndexOrThrow("PriceGroup"));
			NomenklaturaVAT		= Cursor1.getString(Cursor1.getColumnIndexOrThrow("VAT"));
			// Ostatok here is the effective stock chosen by the query's CASE, so a product with
			// "0" or a negative stock is marked invalid.
			Valid				= Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Ostatok"))) > 0;
    		
			//считываем настроечки...
			Cursor Cursor2 =  dbSQL_R.rawQuery("select * from Schet where _id=" + Id_Doc + ";", null);
	    	Cursor2.moveToFirst();

			CountF= Cursor2.getInt(Cursor2.getColumnIndexOrThrow("CountF"));
			CountU= Cursor2.getInt(Cursor2.getColumnIndexOrThrow("CountU"));
	    	
			Cursor Cursor21 =  dbSQL_R.rawQuery("select * from Schet where _id=" + Id_Doc + ";", null);
			Cursor21.moveToFirst();
			// Reads the OperatorProcessing flag; a value of 1 means the document is
			// operator-processed.
			OperatorProcessing = Cursor21.getInt(Cursor21.getColumnIndexOrThrow("OperatorProcessing"))==1;

    		//Начинаем заполнять переменные... 
	    	Kolichestvo		= 0;
	    	KolichestvoUpr  = 0;
	    	UpDate 			= false;

			Intent i;
			// Request 1 shows the quantity already in the document, if any. It marks UpDate so the
			// result edits that line rather than adding a duplicate.
			if (CountF==1){
				i = new Intent(this, com.PeldaVex.Keys_amount.class);
				
		        if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Kolichestvo")) == null){
		        	i.putExtra("old_value", "");
		        } else{
		        	i.putExtra("old_value", Cursor1.getString(Cursor1.getColumnIndexOrThrow("Kolichestvo"))); // вытащить что было раньше...
		        	UpDate = true;
		        }
		        
		        // Both sides are plain booleans, so & gives the same result as &&. FasovkaFixed is
		        // sent only for type 1 documents that are not operator-processed.
		        if (!OperatorProcessing & DocType==1){
		        	i.putExtra("FasovkaFixed", Cursor1.getString(Cursor1.getColumnIndexOrThrow("FasovkaFixed")));
		        }
		        
		        i.putExtra("Descr", "К-ть на ПН");
		        i.putExtra("Fasovka", Cursor1.getString(Cursor1.getColumnIndexOrThrow("Fasovka")));  //фасовка...
		        
	        	i.putExtra("AddInfo", NomenklaturaName); //информация по продаваемому товару...

		        startActivityForResult(i, 1);
			}
			
			// Request 2 is opened directly only when there is no first quantity screen. When both
			// flags are 1, onActivityResult chains to it after request 1. When both are 0, nothing
			// opens.
			if (CountU==1 && CountF==0){
				i = new Intent(this, com.PeldaVex.Keys_amount.class);
				
		        if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("KolichestvoUpr")) == null){
		        	i.putExtra("old_value", "");
		        } else{
		        	i.putExtra("old_value", Cursor1.getString(Cursor1.getColumnIndexOrThrow("KolichestvoUpr"))); // вытащить что было раньше...
		        	UpDate = true;
		        }
		        
		        if (!OperatorProcessing & DocType==1){
		        	i.putExtra("FasovkaFixed", Cursor1.getString(Cursor1.getColumnIndexOrThrow("FasovkaFixed")));
		        }
		        
		        i.putExtra("Descr", "К-ть на чек");
		        i.putExtra("Fasovka", Cursor1.getString(Cursor1.getColumnIndexOrThrow("Fasovka")));  //фасовка...
	        	i.putExtra("AddInfo", NomenklaturaName); //информация по продаваемому товару...
		        startActivityForResult(i, 2);
			}
	        
			Cursor2.close();
			Cursor21.close();
    	}
    }
    
    /**
     * Opens the group picker as request 5. Its result replaces the group, the visible group name
     * and RoditelID.
     */
    public void onChangeProductGroups(View view) {
    	//Переходим на экран групп номенклатуры...
    	NomenklaturaGroupsIntent.putExtra("RoditelID", RoditelID);  //передаем ID-шник...
    	
		startActivityForResult(NomenklaturaGroupsIntent, 5);	    

    }    
    
    /**
     * Switches to the search branch. The text currently in the group edit field becomes the search
     * phrase.
     */
    public void onSearchProduct(View view) {
		ProductGroupID="Filter";
        RefreshScreen();
    }    
   
    /**
     * Only clears the text. The list is not rebuilt until a new search or group is chosen.
     */
    public void onClearGroup(View view) {
    	//сбрасываем фильтры...
    	EditText e = (EditText)findViewById(R.id.ProductGroupsEditText);
    	e.setText("");
    }
    
    /**
     * Walks up the parent chain and appends each quoted parent id, stopping at RoditelID "0" or an
     * id with no row. For example, with A under G1 under G0 (parent "0"), the call for A starting
     * from "'A'" returns "'A','G1','G0'", ready for an SQL IN list.
     */
    public String GetNomenklaturaParentIndex(String NomenklaturaID, String NomenklaturaParentIndex){
		 String RoditelID;

		 Cursor Cursor2 =  dbSQL_R.rawQuery("select Nomenklatura._id as _id, Nomenklatura.RoditelID as RoditelID from Nomenklatura where (Nomenklatura._id = '" + NomenklaturaID + "');", null);		
		 if (Cursor2.getCount()==0){
			 Cursor2.close();
		 }else{
			 Cursor2.moveToFirst();

			 RoditelID = Cursor2.getString(Cursor2.getColumnIndexOrThrow("RoditelID"));
			 Cursor2.close();

			//Теперь проходимся по список родителей...
		    
			if(!RoditelID.equals("0")) NomenklaturaParentIndex = GetNomenklaturaParentIndex(RoditelID, NomenklaturaParentIndex+","+"'"+RoditelID+"'");
		}	
		
		//В результате получаем список ID-шников...
		return  NomenklaturaParentIndex;
	}	    
    
	/**
	 * Writes the selected product into the document using the fields set by onAddProduct and the
	 * quantities set in onActivityResult.
	 */
	public void AddProducts() {

		SQLiteDatabase dbSQL = events.getWritableDatabase();
		
		//Если запрещено вводить в был документ, то не вводим...
		//Теперь нужно понять, а так ли это.... документ издан или нет? Если нет, то можно ввести...
		Cursor CursorDS = dbSQL.rawQuery("select * from Schet where _id=" + Id_Doc + ";", null);
		CursorDS.moveToFirst();
		// A DocState above 1 blocks any write: the method returns without inserting or updating.
		if (CursorDS.getInt(CursorDS.getColumnIndexOrThrow("DocState"))>1){
			CursorDS.close();
		}else{
			CursorDS.close();
			
			if(NomenklaturaVAT==null) {
				NomenklaturaVAT="20";
			}
			
			//Добавляем новые записи...
			if (!UpDate){
				// A new line is inserted only when the combined quantity is non-zero. A 0 result
				// on a product not yet in the document writes nothing.
				if (Kolichestvo+KolichestvoUpr != 0){
				 
					Cursor Cursor2 =  dbSQL.rawQuery("select * from Schet where _id=" + Id_Doc + ";", null);
					Cursor2.moveToFirst(); 				
				 
					Cursor CursorDiscount;
					float Discount = 0;
				 
					if(PriceGroup==null) PriceGroup="";
					// With no price group, discounts can be attached to the product or any
					// ancestor group; otherwise only to the price group. Both lookups are limited
					// to the document's counterparty and to its price type or '0', and the lowest
					// Priority row wins.
					if (PriceGroup.equals("")){
						//То есть как-то надо посмотреть скидку...
						String NomenklaturaParentIndex = "'"+NomenklaturaID+"'";
						NomenklaturaParentIndex = GetNomenklaturaParentIndex(NomenklaturaID, NomenklaturaParentIndex);
					 
						CursorDiscount = dbSQL.rawQuery(
								"select * from DinamicDiscount where (DinamicDiscount.NomenklaturaID IN (" + NomenklaturaParentIndex + "))" +   
								"    AND (DinamicDiscount.TorgTochkaID = '" + Cursor2.getString(Cursor2.getColumnIndexOrThrow("KontragentID")) + "')" +  
								"    AND ((DinamicDiscount.PriceTypeID = '" + Cursor2.getString(Cursor2.getColumnIndexOrThrow("PriceTypeID")) + "') OR (DinamicDiscount.PriceTypeID = '0'))"+ 
								"order by Priority;", null);
					 
				 
					}else{
					 
						//То есть как-то надо посмотреть скидку...
						CursorDiscount = dbSQL.rawQuery(
								"select * from DinamicDiscount where (DinamicDiscount.NomenklaturaID = '" + PriceGroup + "')" +   
								"    AND (DinamicDiscount.TorgTochkaID = '" + Cursor2.getString(Cursor2.getColumnIndexOrThrow("KontragentID")) + "')" + 
								"    AND ((DinamicDiscount.PriceTypeID = '" + Cursor2.getString(Cursor2.getColumnIndexOrThrow("PriceTypeID")) + "') OR (DinamicDiscount.PriceTypeID = '0'))" +
								"order by Priority;", null);
					 
					}
				 
					// Discount is a percent taken from the first row, with any decimal comma
					// normalised. For price 100, discount 5 and quantity 3, CenaWithDiscount is
					// 95.00 and Summa is 285.00.
					if (CursorDiscount.getCount()>0){
						CursorDiscount.moveToFirst();
						//скидка из строки...
						Discount = Float.parseFloat(CursorDiscount.getString(CursorDiscount.getColumnIndexOrThrow("Discount")).replaceAll(",", "."));
					}
					ContentValues values = new ContentValues();
				 
					values.put("SchetID",				Id_Doc);
					values.put("NomenklaturaID",		NomenklaturaID);
					values.put("NomenklaturaName",		NomenklaturaName);
	        	
					values.put("Kolichestvo",			Kolichestvo);
					values.put("Cena",					PriceValue);
					values.put("Discount",				Discount);
					values.put("VAT",					NomenklaturaVAT);
		        
					values.put("KolichestvoUpr",		KolichestvoUpr);

					// DecimalFormat follows the default locale and may produce a comma, so each
					// amount is forced to a dot before storing.
					values.put("CenaWithDiscount",		new DecimalFormat("0.00").format(PriceValue*(1-Discount/100)).replaceAll(",", "."));
					values.put("Summa",					new DecimalFormat("0.00").format(Kolichestvo*PriceValue*(1-Discount/100)).replaceAll(",", "."));
					values.put("SummaUpr",				new DecimalFormat("0.00").format(KolichestvoUpr*PriceValue*(1-Discount/100)).replaceAll(",", "."));
					values.put("SummaAll",				new DecimalFormat("0.00").format((Kolichestvo+KolichestvoUpr)*PriceValue*(1-Discount/100)).replaceAll(",", "."));
					// SummaVatZero stays 0 for taxed goods. For VAT "0" it holds the full
					// discounted sum, which is how the loop below tells zero-VAT lines apart.
					values.put("SummaVatZero",			0);
		        
					if (NomenklaturaVAT.equals("0")) {
						values.put("SummaVatZero",		new DecimalFormat("0.00").format((Kolichestvo+KolichestvoUpr)*PriceValue*(1-Discount/100)).replaceAll(",", "."));
					}
		        
					if(Valid){
						values.put("Valid",				"1");
					}else{
						values.put("Valid",				"0");
					}

					// The existing lines, read before the insert, are split into taxed and
					// zero-VAT totals by SummaVatZero. An empty document gives both totals 0, so
					// no warning is shown.
					Cursor CursorT = dbSQL.rawQuery("select * from Schet_Nomenklatura where SchetID=" + Id_Doc + ";", null);
					float SummaAllWith=0;
					float SummaAllWithout=0;
					while (CursorT.moveToNext()) {
						if(Float.parseFloat(CursorT.getString(CursorT.getColumnIndexOrThrow("SummaVatZero")))==0){
							SummaAllWith=SummaAllWith+Float.parseFloat(CursorT.getString(CursorT.getColumnIndexOrThrow("Summa")))+
									Float.parseFloat(CursorT.getString(CursorT.getColumnIndexOrThrow("SummaUpr")));
						}else{
							SummaAllWithout=SummaAllWithout+Float.parseFloat(CursorT.getString(CursorT.getColumnIndexOrThrow("Summa")))+
									Float.parseFloat(CursorT.getString(CursorT.getColumnIndexOrThrow("SummaUpr")));
						}
					}
		        
					// Warns only when every existing line is taxed and the new product has VAT
					// "0".
					if (SummaAllWith>0 && SummaAllWithout==0 && NomenklaturaVAT.equals("0")){
						Toast.makeText(this, "Ви добавили товар без ПДВ в накладну з ПДВ!", Toast.LENGTH_LONG).show();
					}
		        
					// Warns only when every existing line is zero-VAT and the new product has VAT
					// "20". The line is inserted either way.
					if (SummaAllWithout>0 && SummaAllWith==0 && NomenklaturaVAT.equals("20")){
						Toast.makeText(this, "Ви добавили товар з ПДВ в накладну без ПДВ!", Toast.LENGTH_LONG).show();
					}
		        
					// insertOrThrow raises an exception if the insert fails, instead of returning
					// -1.
					dbSQL.insertOrThrow("Schet_Nomenklatura", null, values);
					// Called after every insert and update with the document id.
					AdditionalFunctions.SaveQuantity(dbSQL, Id_Doc.toString());
					Cursor2.close();
					CursorDiscount.close();
					CursorT.close();
				}
			}else{
			 
				//при желании можно проверять по переменной в строке, а можно быстро доставать из курсора...
				Cursor CursorSelected = dbSQL.rawQuery("select * from Schet_Nomenklatura where " +
						"(SchetID=" + Id_Doc + ")" +
						" AND (NomenklaturaID = '" + NomenklaturaID + "');", null);
				// The update path expects exactly the line found when UpDate was set. It keeps
				// that line's stored discount and recomputes every sum from the new quantities,
				// even when they are zero.
				CursorSelected.moveToFirst();
	    	 
	    	 
				String StrID = CursorSelected.getString(CursorSelected.getColumnIndexOrThrow("_id"));
				float Discount = CursorSelected.getFloat(CursorSelected.getColumnIndexOrThrow("Discount"));
	    	 
				ContentValues values = new ContentValues();

				values.put("Kolichestvo", 		Kolichestvo);
				values.put("Summa", 			new DecimalFormat("0.00").format(Kolichestvo*PriceValue*(1-Discount/100)).replaceAll(",", "."));
				values.put("KolichestvoUpr", 	KolichestvoUpr);
				values.put("SummaUpr", 			new DecimalFormat("0.00").format(KolichestvoUpr*PriceValue*(1-Discount/100)).replaceAll(",", "."));
				values.put("SummaAll", 			new DecimalFormat("0.00").format((Kolichestvo+KolichestvoUpr)*PriceValue*(1-Discount/100)).replaceAll(",", "."));
				values.put("SummaVatZero", 		0);
				
				if (NomenklaturaVAT.equals("0")) {
					values.put("SummaVatZero", 	new DecimalFormat("0.00").format((Kolichestvo+KolichestvoUpr)*PriceValue*(1-Discount/100)).replaceAll(",", "."));
				}

				if(Valid){
					values.put("Valid",			"1");
				}else{
					values.put("Valid",			"0");
				}

				// Updates only the one line by its _id. Price, name and VAT fields of the line are
				// left as they were inserted.
				dbSQL.update("Schet_Nomenklatura", values, "_id=?",new String[] { StrID });
				AdditionalFunctions.SaveQuantity(dbSQL, Id_Doc.toString());
				CursorSelected.close();
			}	
		}
	}  //Добавление номенклатуры...  
    
	    /**
	     * Request 5 changes the group and rebuilds the list. Requests 1 and 2 each store one
	     * quantity and call AddProducts; a cancelled screen writes nothing.
	     */
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	if (requestCode == 5) { 
	    		if (resultCode == RESULT_OK) {  
		    		//Смотрим, когда происходит выбор группы номенклатуры...
    				ProductGroupID= data.getStringExtra("NomenklaturaID");
    				EditText t = (EditText)findViewById(R.id.ProductGroupsEditText);
    				t.setText(data.getStringExtra("NomenklaturaName"));
    				RoditelID= data.getStringExtra("RoditelID");
    				RefreshScreen();
		    	}
	    	}

	    	
	    	if (requestCode == 1) { 
	    		if (resultCode == RESULT_OK) {  
	    			// The screen returns its value as text under "mytext".
	    			Kolichestvo 	= Float.parseFloat(data.getStringExtra("mytext"));
	    			AddProducts();
	    			
	    			// When the second quantity is also used, it is asked for next. A line exists
	    			// now if one already did or if Kolichestvo was non-zero and was just inserted,
	    			// so UpDate makes the second AddProducts update that line.
	    			if (CountU==1){
	    				Intent i = new Intent(this, com.PeldaVex.Keys.class);
	    				
			    		i.putExtra("old_value", "");
			    		UpDate = UpDate || Kolichestvo != 0;	//строка есть, если была или если её только что добавили...
	    				i.putExtra("Descr", "К-ть на чек");
	    				i.putExtra("AddInfo", NomenklaturaName);

	    				startActivityForResult(i, 2);
	    			}
		    	}
	    	}

	    	
	    	if (requestCode == 2) { 
	    		if (resultCode == RESULT_OK) {  
	    			// Kolichestvo keeps the value from request 1, or 0 from onAddProduct, so the
	    			// update or insert here writes both quantities together.
	    			KolichestvoUpr 	= Float.parseFloat(data.getStringExtra("mytext"));
	    			AddProducts();
		    	}
	    	}
	    }    
  
    
    
}
