/*
 * Shows and edits one document row of the Schet table, chosen by the integer extra Id_Doc, inside
 * a tabbed screen. onCreate reads the row's DocState, builds the tabs, fills the first tab through
 * RefreshScreen and may offer to log the current GPS point as a visit. Each click handler writes
 * its own column of that Schet row at once. Pickers started with startActivityForResult come back
 * through onActivityResult, keyed by request codes 1 to 4. The DocState value read in onCreate
 * gates the edits, and onPause, onStop and onCloseDocument save the comment, order number and end
 * time.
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
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Tab host activity; the first tab is a view from this layout, and the other tabs run their own
 * activities for the same document.
 */
public class DocDataReturn extends TabActivity {
    // Вне onCreate так как нужен в onPause события

    private Integer Id_Doc;

    /**
     * Database helper opened in onCreate and used by every handler, dialog listener and lifecycle
     * method to get the writable database.
     */
    private EventsData events;

    /**
     * Copy of the Schet.DocState column taken once in onCreate; handlers allow edits only while it
     * is at most 1. onChangeDeleted writes the column but does not update this field, so the gate
     * stays as loaded until the activity is created again.
     */
    private Integer DocState=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come first, because every query below and RefreshScreen depend on events.
        events = DataAdapter.ConnectDataBase(this);
        final SQLiteDatabase dbSQL = events.getWritableDatabase();

        setContentView(R.layout.doc_data_return);

        Bundle extras = getIntent().getExtras();
        // Bundle.getInt gives 0 when the extra is absent, so a missing extra queries the row with
        // _id 0.
        Id_Doc = extras.getInt("Id_Doc");

        TabHost mTabHost = getTabHost();

        Intent i_DocDataSelected=new Intent(this, DocDataSelected.class);
        i_DocDataSelected.putExtra("Id_Doc",Id_Doc);

        // The row is assumed to exist; moveToFirst on an empty cursor would make the getInt below
        // throw.
        Cursor Cursor2 = dbSQL.rawQuery("select * from Schet where _id="+(Id_Doc)+";", null);
        Cursor2.moveToFirst();
        DocState=Cursor2.getInt(Cursor2.getColumnIndexOrThrow("DocState"));

        // The first two tabs are always added: the static view and the DocDataSelected activity,
        // each given the same Id_Doc.
        mTabHost.addTab(mTabHost.newTabSpec("tab_test1").setIndicator("Основні").setContent(R.id.textview4));
        mTabHost.addTab(mTabHost.newTabSpec("tab_test2").setIndicator("Повернено").setContent(i_DocDataSelected));

        // The goods tab is added only for DocState 0 or 1, so a document in any other state shows
        // just two tabs.
        if((DocState==0)||(DocState==1)){
            Intent i_Nomenklatura=new Intent(this, Nomenklatura.class);
            i_Nomenklatura.putExtra("Id_Doc",Id_Doc);
            mTabHost.addTab(mTabHost.newTabSpec("tab_test3").setIndicator("Товари").setContent(i_Nomenklatura));
        }

        mTabHost.setCurrentTab(0);

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabName) {
                if (tabName.equals("tab_test2"))
                {
                }
                else if (tabName.equals("tab_test3"))
                {
                }
            }
        });

        // Fills the first tab before the GPS dialog appears; onResume will call it again once the
        // activity resumes.
        RefreshScreen();

        // A Const row UnUseGPS whose Value is exactly "true" skips the visit prompt; a missing row
        // or any other value shows it.
        Cursor Cursor3 = dbSQL.rawQuery("select * from Const where _id='UnUseGPS';", null);
        if (Cursor3.getCount()!=0){
            Cursor3.moveToFirst();
            if(Cursor3.getString(Cursor3.getColumnIndexOrThrow("Value")).equals("true")){
                return;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Фіксація візиту");
        builder.setMessage("Зафіксувати поточне місцезнаходження як місце візиту в торгову точку?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener runs later on click, so it takes the database from the events field
                // again rather than from the local of onCreate.
                final SQLiteDatabase dbSQL = events.getWritableDatabase();

                // LastLongitude and LastLatitude must each match exactly one Const row; if either
                // lookup fails, nothing is inserted and the dialog is only dismissed.
                Cursor CursorG1 = dbSQL.rawQuery("select * from Const where _id='LastLongitude';", null);
                if(CursorG1.getCount()==1){
                    CursorG1.moveToFirst();
                    Cursor CursorG2 = dbSQL.rawQuery("select * from Const where _id='LastLatitude';", null);
                    if(CursorG2.getCount()==1){
                        CursorG2.moveToFirst();

                        Cursor Cursor2 = dbSQL.rawQuery("select * from Schet where _id="+(String.valueOf(Id_Doc))+";", null);
                        Cursor2.moveToFirst();
                        // KontragentID of the document is used as the _id of the outlet row, whose
                        // Adress becomes the visit's TTNAme.
                        String Id_TT=Cursor2.getString(Cursor2.getColumnIndexOrThrow("KontragentID"));

                        Cursor Cursor4 = dbSQL.rawQuery("select * from TorgTochkiKontragenta where _id='"+(Id_TT)+"';", null);
                        Cursor4.moveToFirst();

                        ContentValues values = new ContentValues();

                        values.put("Longitude",CursorG1.getString(CursorG1.getColumnIndexOrThrow("Value")));
                        values.put("Latitude",CursorG2.getString(CursorG2.getColumnIndexOrThrow("Value")));

                        // Time holds the full timestamp and Date only the day, both from the
                        // device clock at the moment OK is pressed.
                        values.put("Time",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));

                        values.put("TTNAme",Cursor4.getString(Cursor4.getColumnIndexOrThrow("Adress")));
                        values.put("TT_ID",Id_TT);

                        values.put("Date",new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));

                        // insertOrThrow throws an SQLException on a failed insert, so the dismiss
                        // below is then never reached.
                        dbSQL.insertOrThrow("NewOrderPointsGPS", null, values);

                    }
                }

                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();

        dialog.show();

    }

    /**
     * Reloads the Schet row and copies its flags, texts and looked-up names into the first tab's
     * widgets. It is called from onCreate, onResume and after a price type or warehouse is picked.
     */
    public void RefreshScreen(){
        final SQLiteDatabase dbSQL = events.getWritableDatabase();

        Cursor Cursor2 = dbSQL.rawQuery("select * from Schet where _id="+(Id_Doc)+";", null);
        Cursor2.moveToFirst();

        // The two foreign keys are read now so their names can be looked up after the checkboxes
        // are filled.
        String PriceTypeID=Cursor2.getString(Cursor2.getColumnIndexOrThrow("PriceTypeID"));
        String WarehouseID=Cursor2.getString(Cursor2.getColumnIndexOrThrow("WarehouseID"));

        // Each box is ticked when its column equals 1; a column with another value leaves the box
        // as it already is, with no setChecked(false).
        CheckBox UprCout=(CheckBox)findViewById(R.id.UprCout);
        if(Cursor2.getInt(Cursor2.getColumnIndexOrThrow("CountU"))==1)UprCout.setChecked(true);
        CheckBox FinCout=(CheckBox)findViewById(R.id.FinCout);
        if(Cursor2.getInt(Cursor2.getColumnIndexOrThrow("CountF"))==1)FinCout.setChecked(true);
        CheckBox Deleted=(CheckBox)findViewById(R.id.Deleted);
        // The Deleted box mirrors DocState equal to 1, the value onChangeDeleted writes when it is
        // ticked.
        if(Cursor2.getInt(Cursor2.getColumnIndexOrThrow("DocState"))==1)Deleted.setChecked(true);

        CheckBox OperatorProcessing=(CheckBox)findViewById(R.id.OperatorProcessing);
        if(Cursor2.getInt(Cursor2.getColumnIndexOrThrow("OperatorProcessing"))==1)OperatorProcessing.setChecked(true);
        CheckBox PayNow=(CheckBox)findViewById(R.id.PayNow);
        if(Cursor2.getInt(Cursor2.getColumnIndexOrThrow("PayNow"))==1)PayNow.setChecked(true);
        CheckBox PayWithDiscountNow=(CheckBox)findViewById(R.id.PayWithDiscountNow);
        if(Cursor2.getInt(Cursor2.getColumnIndexOrThrow("PayWithDiscountNow"))==1)PayWithDiscountNow.setChecked(true);
        CheckBox PayWithPrint=(CheckBox)findViewById(R.id.PayWithPrint);
        if(Cursor2.getInt(Cursor2.getColumnIndexOrThrow("PayWithPrint"))==1)PayWithPrint.setChecked(true);
        CheckBox WithoutPay=(CheckBox)findViewById(R.id.WithoutPay);
        if(Cursor2.getInt(Cursor2.getColumnIndexOrThrow("WithoutPay"))==1)WithoutPay.setChecked(true);
        CheckBox IgnoreDebt=(CheckBox)findViewById(R.id.IgnoreDebt);
        if(Cursor2.getInt(Cursor2.getColumnIndexOrThrow("IgnoreDebt"))==1)IgnoreDebt.setChecked(true);
        CheckBox SelfDelivery=(CheckBox)findViewById(R.id.SelfDelivery);
        if(Cursor2.getInt(Cursor2.getColumnIndexOrThrow("SelfDelivery"))==1)SelfDelivery.setChecked(true);

        if((Cursor2.getInt(Cursor2.getColumnIndexOrThrow("CountU"))==1)&&(Cursor2.getInt(Cursor2.getColumnIndexOrThrow("CountF"))==1)){
            FinCout=(CheckBox)findViewById(R.id.FinCout);
            FinCout.setChecked(true);
        }

        EditText Comment= (EditText)findViewById(R.id.CommentEditText);
        Comment.setText(Cursor2.getString(Cursor2.getColumnIndexOrThrow("Comment")));
        EditText OrderNum= (EditText)findViewById(R.id.OrderNumEditText);
        OrderNum.setText(Cursor2.getString(Cursor2.getColumnIndexOrThrow("OrderNum")));
        EditText ArrivalDate= (EditText)findViewById(R.id.ArrivalDateEditText);
        ArrivalDate.setText(Cursor2.getString(Cursor2.getColumnIndexOrThrow("ArrivalDate")));

        EditText SummaPay= (EditText)findViewById(R.id.SummaPay);
        SummaPay.setText(Cursor2.getString(Cursor2.getColumnIndexOrThrow("SummaPay")));

        // A price type or warehouse id with no matching row leaves that field's text unchanged.
        Cursor Cursor3 = dbSQL.rawQuery("select * from Project_PriceType where _id='"+(PriceTypeID)+"';", null);
        if(Cursor3.getCount()>0){
            Cursor3.moveToFirst();
            EditText PriceType= (EditText)findViewById(R.id.PriceTypeEditText);
            PriceType.setText(Cursor3.getString(Cursor3.getColumnIndexOrThrow("Name")));
        }
        Cursor CursorW = dbSQL.rawQuery("select * from Warehouses where _id='"+(WarehouseID)+"';", null);
        if(CursorW.getCount()>0){
            CursorW.moveToFirst();
            EditText Warehouse= (EditText)findViewById(R.id.WarehouseEditText);
            Warehouse.setText(CursorW.getString(CursorW.getColumnIndexOrThrow("Name")));
        }
        // The outlet row is expected to exist, because Adress is read from it without a count
        // check.
        Cursor Cursor4 = dbSQL.rawQuery("select * from TorgTochkiKontragenta where _id='"+(Cursor2.getString(Cursor2.getColumnIndexOrThrow("KontragentID")))+"';", null);
        Cursor4.moveToFirst();
        EditText TT_NAME=(EditText)findViewById(R.id.TT_NAME);
        // The outlet field shows the address, then on a new line the weekday from
        // DataAdapter.GetDayOfWeek and today's date as dd-MM-yyyy, not the arrival date.
        TT_NAME.setText(Cursor4.getString(Cursor4.getColumnIndexOrThrow("Adress"))+"\n"+DataAdapter.GetDayOfWeek()+"  "+new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime()));

        // All four cursors are closed here, after every value has been read from them.
        Cursor2.close();
        Cursor3.close();
        CursorW.close();
        Cursor4.close();
    }

    protected void onResume() {
        super.onResume();
        // Re-reads the row on every resume, so changes made in the other tabs or pickers show up
        // when the user returns.
        RefreshScreen();
    }

    protected void onPause() {
        super.onPause();

        // The comment typed in the field is saved on every pause while the document is editable,
        // so leaving the screen any way keeps it.
        if(DocState<=1){
            EditText CommentEditText=(EditText)findViewById(R.id.CommentEditText);
            String Comment=CommentEditText.getText().toString() ;
            // The text is passed through FileTransfer.xmlEscapeText before it is stored.
            Comment=FileTransfer.xmlEscapeText(Comment);

            ContentValues values = new ContentValues();
            values.put("Comment",Comment);
            SQLiteDatabase dbSQL = events.getWritableDatabase();

            String[] args={Id_Doc.toString()};
            dbSQL.update("Schet", values,"_id=?",args);
        }

    }

    public void onClose(android.view.View v) {
        finish();
    }

    /**
     * DocTimeEnd is written on every stop whatever the state, so the column keeps the time of the
     * latest stop.
     */
    protected void onStop() {
        super.onStop();
        ContentValues values = new ContentValues();
        values.put("DocTimeEnd",new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime()));
        SQLiteDatabase dbSQL = events.getWritableDatabase();

        String[] args={Id_Doc.toString()};
        dbSQL.update("Schet", values,"_id=?",args);
    }

    /**
     * Close button handler. For DocState 0 or 1 it saves the comment, escaped as in onPause, and
     * the order number as typed, then finishes.
     */
    public void onCloseDocument(android.view.View v) {
        SQLiteDatabase dbSQL = events.getWritableDatabase();

        if((DocState==0)||(DocState==1)){
            EditText CommentEditText=(EditText)findViewById(R.id.CommentEditText);
            String Comment=CommentEditText.getText().toString() ;
            Comment=FileTransfer.xmlEscapeText(Comment);

            ContentValues values = new ContentValues();
            values.put("Comment",Comment);

            String[] args={Id_Doc.toString()};
            dbSQL.update("Schet", values,"_id=?",args);

            EditText OrderNEditText=(EditText)findViewById(R.id.OrderNumEditText);

            ContentValues values2 = new ContentValues();
            values2.put("OrderNum",OrderNEditText.getText().toString());

            String[] args2={Id_Doc.toString()};
            dbSQL.update("Schet", values2,"_id=?",args2);
        }
        // Reads UserID from Const and falls back to 1 when the row is absent; a present Value must
        // parse as an integer or parseInt throws.
        Cursor Cursor1 = dbSQL.rawQuery("select * from Const where _id='UserID';", null);
        Integer UserId;
        if(Cursor1.getCount()==0){
            UserId=1;
        }else{
            Cursor1.moveToFirst();
            UserId=Integer.parseInt(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
        }

        // finish then triggers onPause and onStop, which write the comment again and DocTimeEnd.
        finish();
    }

    //Изменения суммы оплаты
    public void onChangeSummaPay(android.view.View v) {
        // Opens the Keys activity with the current amount as old_value. This has no DocState
        // check, but onActivityResult drops request 3 when DocState is above 1.
        EditText SummaPayEditText=(EditText)findViewById(R.id.SummaPay);

        final Intent intent = new Intent(this, Keys.class);
        intent.putExtra("old_value", SummaPayEditText.getText().toString());
        startActivityForResult(intent, 3);

    }

    //Изменения разового коммента
    public void onChangeComment(android.view.View v) {
        // Saves the comment in the same escaped form as onPause, then hides the soft keyboard and
        // moves focus to the arrival date field.
        if(DocState<=1){
            EditText CommentEditText=(EditText)findViewById(R.id.CommentEditText);
            String Comment=CommentEditText.getText().toString() ;
            Comment=FileTransfer.xmlEscapeText(Comment);

            ContentValues values = new ContentValues();
            values.put("Comment",Comment);
            SQLiteDatabase dbSQL = events.getWritableDatabase();

            String[] args={Id_Doc.toString()};
            dbSQL.update("Schet", values,"_id=?",args);

            InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(CommentEditText.getWindowToken(), 0);

            EditText AE=(EditText)findViewById(R.id.ArrivalDateEditText);
            AE.requestFocus();
        }
    }

    //Изменения номера документа
    public void onChangeOrderNum(android.view.View v) {
        // The order number is stored exactly as typed, with no escaping, unlike the comment.
        if(DocState<=1){
            EditText OrderNumEditText=(EditText)findViewById(R.id.OrderNumEditText);

            ContentValues values = new ContentValues();
            values.put("OrderNum",OrderNumEditText.getText().toString());
            SQLiteDatabase dbSQL = events.getWritableDatabase();

            String[] args={Id_Doc.toString()};
            dbSQL.update("Schet", values,"_id=?",args);

            InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(OrderNumEditText.getWindowToken(), 0);

            EditText AE=(EditText)findViewById(R.id.ArrivalDateEditText);
            AE.requestFocus();
        }
    }

    //Заполненеи по документу
    public void onFillByDocument(android.view.View v) {
        // Opens Documents in selection mode over all documents with DocType "9"; the chosen
        // document comes back as request code 4.
        if(DocState<=1){
            Intent i = new Intent(this, Documents.class);
            i.putExtra("SelectMode", true);
            i.putExtra("AllDocs", true);
            i.putExtra("DocType", "9");

            startActivityForResult(i,4);
        }
    }

    //Изменения типа цены
    public void onChangePriceType(android.view.View v) {
        // The chosen price type comes back as request code 1 with the extra PriceID.
        if(DocState<=1){
            Intent i = new Intent(this, PriceTypes.class);

            startActivityForResult(i,1);
        }
    }
    //Изменение склада
    public void onChangeWarehouse(android.view.View v) {
        // The chosen warehouse comes back as request code 2 with the extra WarehouseID.
        if(DocState<=1){
            Intent i = new Intent(this, Warehouses.class);

            startActivityForResult(i,2);
        }
    }
    //Изменение счетчика упр
    public void onChangeCountU(android.view.View v) {
        // Saves the UprCout box into CountU. Unless the Const flag TwoTypeOrder is "true", it also
        // makes CountF the opposite and offers to move every line's quantity into KolichestvoUpr.
        if(DocState<=1){
            CheckBox UprCout=(CheckBox)findViewById(R.id.UprCout);

            ContentValues values = new ContentValues();
            // ContentValues binds a Boolean as 1 or 0, which RefreshScreen reads back with
            // getInt()==1.
            values.put("CountU",UprCout.isChecked());
            SQLiteDatabase dbSQL = events.getWritableDatabase();

            String[] args={Id_Doc.toString()};
            dbSQL.update("Schet", values,"_id=?",args);

            // With TwoTypeOrder "true" the two boxes are independent, so only CountU is saved and
            // nothing else happens.
            Cursor Cursor3 = dbSQL.rawQuery("select * from Const where _id='TwoTypeOrder';", null);
            if (Cursor3.getCount()==1){
                Cursor3.moveToFirst();
                if(Cursor3.getString(Cursor3.getColumnIndexOrThrow("Value")).equals("true")){
                    return;
                }
            }
            // Otherwise the boxes are kept opposite: ticking UprCout unticks FinCout and the
            // reverse, and CountF is saved to match.
            CheckBox FinCout=(CheckBox)findViewById(R.id.FinCout);
            FinCout.setChecked(!UprCout.isChecked());
            ContentValues values2 = new ContentValues();
            values2.put("CountF",FinCout.isChecked());

            String[] args2={Id_Doc.toString()};
            dbSQL.update("Schet", values2,"_id=?",args2);

            // The dialog is offered whether the box was ticked or unticked; its OK always moves
            // quantities from Kolichestvo to KolichestvoUpr.
            Cursor Cursor2 = dbSQL.rawQuery("select * from Schet_Nomenklatura where SchetID="+(Id_Doc)+";", null);

            // Offer to move the entered goods only when the document has lines
            if (Cursor2.getCount()>0){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle("Зміна типу торгівлі!");
                builder.setMessage("Перенести набрані товари?");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final SQLiteDatabase dbSQL = events.getWritableDatabase();
                        Cursor Cursor2 = dbSQL.rawQuery("select * from Schet_Nomenklatura where SchetID="+(String.valueOf(Id_Doc))+";", null);

                        // Only lines with Kolichestvo above 0 are rewritten; the others keep all
                        // their values.
                        while (Cursor2.moveToNext()) {
                            if(Cursor2.getInt(Cursor2.getColumnIndexOrThrow("Kolichestvo"))>0){
                                String StrID=Cursor2.getString(Cursor2.getColumnIndexOrThrow("_id"));
                                float PriceValue=Cursor2.getFloat(Cursor2.getColumnIndexOrThrow("Cena"));
                                float Discount=Cursor2.getFloat(Cursor2.getColumnIndexOrThrow("Discount"));
                                Integer Kolichestvo=0;
                                // The whole quantity moves: Kolichestvo becomes 0 and
                                // KolichestvoUpr takes the old Kolichestvo read as an int.
                                Integer KolichestvoUpr=Cursor2.getInt(Cursor2.getColumnIndexOrThrow("Kolichestvo"));

                                ContentValues values = new ContentValues();

                                values.put("Discount",Discount);
                                values.put("Kolichestvo",Kolichestvo);
                                values.put("KolichestvoUpr",KolichestvoUpr);

                                // Sums use Cena times (1 - Discount/100), formatted with two
                                // decimals. DecimalFormat follows the default locale, so a comma
                                // separator is replaced by a point. Example: Cena 100, Discount
                                // 10, quantity 3 gives Summa 0.00, SummaUpr 270.00, SummaAll
                                // 270.00 and CenaWithDiscount 90.00.
                                values.put("Summa",new DecimalFormat("0.00").format(Kolichestvo*PriceValue*(1-(Discount/100))).replaceAll(",", "."));
                                values.put("SummaUpr",new DecimalFormat("0.00").format(KolichestvoUpr*PriceValue*(1-(Discount/100))).replaceAll(",", "."));
                                values.put("SummaAll",new DecimalFormat("0.00").format((Kolichestvo+KolichestvoUpr)*PriceValue*(1-(Discount/100))).replaceAll(",", "."));
                                values.put("CenaWithDiscount",new DecimalFormat("0.00").format(PriceValue*(1-(Discount/100))).replaceAll(",", "."));

                                String NomenklaturaVAT=Cursor2.getString(Cursor2.getColumnIndexOrThrow("VAT"));
                                // SummaVatZero is reset to 0 and set to the full SummaAll only
                                // when the line's VAT text is exactly "0".
                                values.put("SummaVatZero",0);
                                if((NomenklaturaVAT.equals("0"))){
                                    values.put("SummaVatZero",new DecimalFormat("0.00").format((Kolichestvo+KolichestvoUpr)*PriceValue*(1-(Discount/100))).replaceAll(",", "."));
                                }

                                String[] args={StrID};
                                dbSQL.update("Schet_Nomenklatura", values,"_id=?",args);
                            }
                        }

                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();

                dialog.show();
            }
        }
    }
    //Изменение счетчика фин
    public void onChangeCountF(android.view.View v) {
        // Mirror of onChangeCountU. It saves CountF and, unless TwoTypeOrder is "true", sets
        // CountU to the opposite and offers to move quantities from KolichestvoUpr back into
        // Kolichestvo.
        if(DocState<=1){
            CheckBox FinCout=(CheckBox)findViewById(R.id.FinCout);

            ContentValues values = new ContentValues();
            values.put("CountF",FinCout.isChecked());
            SQLiteDatabase dbSQL = events.getWritableDatabase();

            String[] args={Id_Doc.toString()};
            dbSQL.update("Schet", values,"_id=?",args);

            Cursor Cursor3 = dbSQL.rawQuery("select * from Const where _id='TwoTypeOrder';", null);
            if (Cursor3.getCount()==1){
                Cursor3.moveToFirst();
                if(Cursor3.getString(Cursor3.getColumnIndexOrThrow("Value")).equals("true")){
                    return;
                }
            }
            CheckBox UprCout=(CheckBox)findViewById(R.id.UprCout);
            UprCout.setChecked(!FinCout.isChecked());
            ContentValues values2 = new ContentValues();
            values2.put("CountU",UprCout.isChecked());

            String[] args2={Id_Doc.toString()};
            dbSQL.update("Schet", values2,"_id=?",args2);

            Cursor Cursor2 = dbSQL.rawQuery("select * from Schet_Nomenklatura where SchetID="+(Id_Doc)+";", null);

            // Offer to move the entered goods only when the document has lines
            if (Cursor2.getCount()>0){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle("Зміна типу торгівлі!");
                builder.setMessage("Перенести набрані товари?");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final SQLiteDatabase dbSQL = events.getWritableDatabase();
                        Cursor Cursor2 = dbSQL.rawQuery("select * from Schet_Nomenklatura where SchetID="+(String.valueOf(Id_Doc))+";", null);

                        while (Cursor2.moveToNext()) {
                            // Here the selection runs the other way: lines with KolichestvoUpr
                            // above 0 are moved.
                            if(Cursor2.getInt(Cursor2.getColumnIndexOrThrow("KolichestvoUpr"))>0){
                                String StrID=Cursor2.getString(Cursor2.getColumnIndexOrThrow("_id"));
                                float PriceValue=Cursor2.getFloat(Cursor2.getColumnIndexOrThrow("Cena"));
                                float Discount=Cursor2.getFloat(Cursor2.getColumnIndexOrThrow("Discount"));
                                // KolichestvoUpr becomes Kolichestvo and KolichestvoUpr is set to
                                // 0, so SummaUpr is 0.00 and Summa carries the whole amount.
                                Integer Kolichestvo=Cursor2.getInt(Cursor2.getColumnIndexOrThrow("KolichestvoUpr"));
                                Integer KolichestvoUpr=0;

                                ContentValues values = new ContentValues();

                                values.put("Discount",Discount);
                                values.put("Kolichestvo",Kolichestvo);
                                values.put("KolichestvoUpr",KolichestvoUpr);

                                // The same formulas as in onChangeCountU. Example: Cena 50,
                                // Discount 0, KolichestvoUpr 4 gives Summa 200.00, SummaUpr 0.00,
                                // SummaAll 200.00.
                                values.put("Summa",new DecimalFormat("0.00").format(Kolichestvo*PriceValue*(1-(Discount/100))).replaceAll(",", "."));
                                values.put("SummaUpr",new DecimalFormat("0.00").format(KolichestvoUpr*PriceValue*(1-(Discount/100))).replaceAll(",", "."));
                                values.put("SummaAll",new DecimalFormat("0.00").format((Kolichestvo+KolichestvoUpr)*PriceValue*(1-(Discount/100))).replaceAll(",", "."));
                                values.put("CenaWithDiscount",new DecimalFormat("0.00").format(PriceValue*(1-(Discount/100))).replaceAll(",", "."));

                                String NomenklaturaVAT=Cursor2.getString(Cursor2.getColumnIndexOrThrow("VAT"));
                                values.put("SummaVatZero",0);
                                if((NomenklaturaVAT.equals("0"))){
                                    values.put("SummaVatZero",new DecimalFormat("0.00").format((Kolichestvo+KolichestvoUpr)*PriceValue*(1-(Discount/100))).replaceAll(",", "."));
                                }
                                String[] args={StrID};
                                dbSQL.update("Schet_Nomenklatura", values,"_id=?",args);
                            }
                        }

                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();

                dialog.show();
            }
        }
    }

    /**
     * Each of the simple flag handlers below copies one checkbox into its matching Schet column as
     * 1 or 0 while DocState is at most 1.
     */
    public void onChangePayNow(android.view.View v) {
        if(DocState<=1){
            CheckBox PayNow=(CheckBox)findViewById(R.id.PayNow);

            ContentValues values = new ContentValues();
            values.put("PayNow",PayNow.isChecked());
            SQLiteDatabase dbSQL = events.getWritableDatabase();

            String[] args={Id_Doc.toString()};
            dbSQL.update("Schet", values,"_id=?",args);
        }
    }

    public void onChangePayWithDiscountNow(android.view.View v) {
        if(DocState<=1){
            CheckBox PayWithDiscountNow=(CheckBox)findViewById(R.id.PayWithDiscountNow);

            ContentValues values = new ContentValues();
            values.put("PayWithDiscountNow",PayWithDiscountNow.isChecked());
            SQLiteDatabase dbSQL = events.getWritableDatabase();

            String[] args={Id_Doc.toString()};
            dbSQL.update("Schet", values,"_id=?",args);
        }
    }

    public void onPayWithPrint(android.view.View v){
        if(DocState<=1){
            CheckBox PayWithPrint=(CheckBox)findViewById(R.id.PayWithPrint);

            ContentValues values = new ContentValues();
            values.put("PayWithPrint",PayWithPrint.isChecked());
            SQLiteDatabase dbSQL = events.getWritableDatabase();

            String[] args={Id_Doc.toString()};
            dbSQL.update("Schet", values,"_id=?",args);
        }
    }

    public void onWithoutPay(android.view.View v){
        if(DocState<=1){
            final CheckBox WithoutPay=(CheckBox)findViewById(R.id.WithoutPay);

            // Only ticking the box asks for confirmation. OK saves the ticked state; Cancel
            // unticks the box and saves 0. Unticking the box saves 0 at once.
            if(WithoutPay.isChecked()){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle("Підтвердження акції");
                builder.setMessage("Товари будуть відвантажені безкоштовно. Ви впевнені в тому, що це замовлення відповідає умовам акції?");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The box is found again inside the listener; after OK it is still ticked,
                        // so 1 is stored.
                        CheckBox WithoutPay=(CheckBox)findViewById(R.id.WithoutPay);

                        ContentValues values = new ContentValues();
                        values.put("WithoutPay",WithoutPay.isChecked());
                        SQLiteDatabase dbSQL = events.getWritableDatabase();

                        String[] args={Id_Doc.toString()};
                        dbSQL.update("Schet", values,"_id=?",args);

                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel unticks the box before saving, so the stored value is 0.
                        CheckBox WithoutPay=(CheckBox)findViewById(R.id.WithoutPay);
                        WithoutPay.setChecked(false);

                        ContentValues values = new ContentValues();
                        values.put("WithoutPay",WithoutPay.isChecked());
                        SQLiteDatabase dbSQL = events.getWritableDatabase();

                        String[] args={Id_Doc.toString()};
                        dbSQL.update("Schet", values,"_id=?",args);

                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();

                dialog.show();

            }else{
                ContentValues values = new ContentValues();
                values.put("WithoutPay",WithoutPay.isChecked());
                SQLiteDatabase dbSQL = events.getWritableDatabase();

                String[] args={Id_Doc.toString()};
                dbSQL.update("Schet", values,"_id=?",args);
            }
        }
    }

    public void onChangeSelfDelivery(android.view.View v) {
        if(DocState<=1){
            CheckBox SelfDelivery=(CheckBox)findViewById(R.id.SelfDelivery);

            ContentValues values = new ContentValues();
            values.put("SelfDelivery",SelfDelivery.isChecked());
            SQLiteDatabase dbSQL = events.getWritableDatabase();

            String[] args={Id_Doc.toString()};
            dbSQL.update("Schet", values,"_id=?",args);
        }
    }

    public void onChangeIgnoreDebt(android.view.View v) {
        if(DocState<=1){
            CheckBox IgnoreDebt=(CheckBox)findViewById(R.id.IgnoreDebt);

            ContentValues values = new ContentValues();
            values.put("IgnoreDebt",IgnoreDebt.isChecked());
            SQLiteDatabase dbSQL = events.getWritableDatabase();

            String[] args={Id_Doc.toString()};
            dbSQL.update("Schet", values,"_id=?",args);
        }
    }

    public void onChangeOperatorProcessing(android.view.View v) {
        if(DocState<=1){
            CheckBox OperatorProcessing=(CheckBox)findViewById(R.id.OperatorProcessing);

            ContentValues values = new ContentValues();

            values.put("OperatorProcessing",OperatorProcessing.isChecked());

            SQLiteDatabase dbSQL = events.getWritableDatabase();

            String[] args={Id_Doc.toString()};
            dbSQL.update("Schet", values,"_id=?",args);
        }
    }

    /**
     * Moves the arrival date back one day. The field must hold yyyy-MM-dd text of at least ten
     * characters; shorter text throws in substring and non-digits throw in parseInt.
     */
    public void onChangeArrivalMinus(android.view.View v) {
        if(DocState<=1){
            EditText ArrivalDate=(EditText)findViewById(R.id.ArrivalDateEditText);

            Calendar mydate = Calendar.getInstance();
            // Year, month and day are cut from fixed positions; the month has 1 subtracted because
            // Calendar months start at 0, and the time of day stays as now.
            mydate.set(Integer.parseInt(ArrivalDate.getText().toString().substring(0,4)), Integer.parseInt(ArrivalDate.getText().toString().substring(5,7))-1,Integer.parseInt(ArrivalDate.getText().toString().substring(8,10)));
            // add on DAY_OF_YEAR carries into the month and year, so going back from the first day
            // of a month gives the last day of the previous month.
            mydate.add(Calendar.DAY_OF_YEAR,-1);
            ContentValues values = new ContentValues();
            // The same yyyy-MM-dd text is both stored and shown, so the next click parses the same
            // format.
            values.put("ArrivalDate",new SimpleDateFormat("yyyy-MM-dd").format(mydate.getTime()));

            ArrivalDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(mydate.getTime()));

            SQLiteDatabase dbSQL = events.getWritableDatabase();

            String[] args={Id_Doc.toString()};
            dbSQL.update("Schet", values,"_id=?",args);
        }
    }

    /**
     * Moves the arrival date forward one day with the same parsing and format rules as
     * onChangeArrivalMinus; the last day of a month rolls into the next month.
     */
    public void onChangeArrivalPlus(android.view.View v) {
        if(DocState<=1){
            EditText ArrivalDate=(EditText)findViewById(R.id.ArrivalDateEditText);

            Calendar mydate = Calendar.getInstance();
            mydate.set(Integer.parseInt(ArrivalDate.getText().toString().substring(0,4)), Integer.parseInt(ArrivalDate.getText().toString().substring(5,7))-1,Integer.parseInt(ArrivalDate.getText().toString().substring(8,10)));
            mydate.add(Calendar.DAY_OF_YEAR,1);
            ContentValues values = new ContentValues();
            values.put("ArrivalDate",new SimpleDateFormat("yyyy-MM-dd").format(mydate.getTime()));

            ArrivalDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(mydate.getTime()));

            SQLiteDatabase dbSQL = events.getWritableDatabase();

            String[] args={Id_Doc.toString()};
            dbSQL.update("Schet", values,"_id=?",args);
        }
    }

    //Изменение статуса(удален или нет)
    public void onChangeDeleted(android.view.View v) {
        // Writes the box state straight into DocState, so ticking sets it to 1 and unticking sets
        // it to 0.
        if(DocState<=1){
            CheckBox Deleted=(CheckBox)findViewById(R.id.Deleted);

            ContentValues values = new ContentValues();
            values.put("DocState",Deleted.isChecked());
            SQLiteDatabase dbSQL = events.getWritableDatabase();

            String[] args={Id_Doc.toString()};
            dbSQL.update("Schet", values,"_id=?",args);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All results are ignored when the DocState read in onCreate is above 1, including a sum
        // typed in Keys.
        if(DocState<=1){
            // Request 1 comes from PriceTypes; the new PriceTypeID is saved and RefreshScreen
            // shows its name.
            if (requestCode == 1) {
                if(resultCode == RESULT_OK){
                    ContentValues values = new ContentValues();
                    values.put("PriceTypeID",data.getStringExtra("PriceID"));
                    SQLiteDatabase dbSQL = events.getWritableDatabase();

                    String[] args={Id_Doc.toString()};
                    dbSQL.update("Schet", values,"_id=?",args);

                    RefreshScreen();
                }
            }
            // Request 2 comes from Warehouses; the new WarehouseID is saved and the screen
            // refreshed.
            if (requestCode == 2) {
                if(resultCode == RESULT_OK){
                    ContentValues values = new ContentValues();
                    values.put("WarehouseID",data.getStringExtra("WarehouseID"));
                    SQLiteDatabase dbSQL = events.getWritableDatabase();

                    String[] args={Id_Doc.toString()};
                    dbSQL.update("Schet", values,"_id=?",args);
                    RefreshScreen();
                }
            }
            // Request 3 comes from Keys; the returned mytext is saved as SummaPay and put in the
            // field directly, with no full refresh.
            if (requestCode == 3) {
                if(resultCode == RESULT_OK){
                    ContentValues values = new ContentValues();
                    values.put("SummaPay",data.getStringExtra("mytext"));
                    SQLiteDatabase dbSQL = events.getWritableDatabase();

                    String[] args={Id_Doc.toString()};
                    dbSQL.update("Schet", values,"_id=?",args);
                    EditText SummaPayEditText=(EditText)findViewById(R.id.SummaPay);
                    SummaPayEditText.setText(data.getStringExtra("mytext"));
                }
            }
            // Request 4 copies the goods lines of the chosen document into this one.
            if (requestCode == 4) {
                if(resultCode == RESULT_OK){
                    // SchetID comes back as a string and must parse as an integer, otherwise
                    // parseInt throws.
                    Integer Id_DocBase=Integer.parseInt(data.getStringExtra("SchetID"));

                    final SQLiteDatabase dbSQL = events.getWritableDatabase();
                    Cursor CursorT1 = dbSQL.rawQuery("select * from Schet_Nomenklatura where SchetID="+(Id_Doc)+";", null);

                    // Lines are copied only when this document has none yet, so running it twice
                    // never doubles the lines; otherwise a toast is shown.
                    if (CursorT1.getCount() == 0){
                        Cursor CursorT = dbSQL.rawQuery("select * from Schet_Nomenklatura where SchetID="+(Id_DocBase)+";", null);

                        while (CursorT.moveToNext()) {
                            ContentValues values = new ContentValues();
                            // Each source line is copied column by column as text, with only
                            // SchetID changed to point at this document; sums are copied, not
                            // recomputed.
                            values.put("SchetID",Id_Doc);

                            values.put("NomenklaturaID", CursorT.getString(CursorT.getColumnIndexOrThrow("NomenklaturaID")));
                            values.put("NomenklaturaName", CursorT.getString(CursorT.getColumnIndexOrThrow("NomenklaturaName")));
                            values.put("Kolichestvo", CursorT.getString(CursorT.getColumnIndexOrThrow("Kolichestvo")));
                            values.put("Cena", CursorT.getString(CursorT.getColumnIndexOrThrow("Cena")));
                            values.put("Discount", CursorT.getString(CursorT.getColumnIndexOrThrow("Discount")));
                            values.put("VAT", CursorT.getString(CursorT.getColumnIndexOrThrow("VAT")));
                            values.put("KolichestvoUpr", CursorT.getString(CursorT.getColumnIndexOrThrow("KolichestvoUpr")));
                            values.put("CenaWithDiscount", CursorT.getString(CursorT.getColumnIndexOrThrow("CenaWithDiscount")));
                            values.put("Summa", CursorT.getString(CursorT.getColumnIndexOrThrow("Summa")));
                            values.put("SummaUpr", CursorT.getString(CursorT.getColumnIndexOrThrow("SummaUpr")));
                            values.put("SummaAll", CursorT.getString(CursorT.getColumnIndexOrThrow("SummaAll")));
                            values.put("SummaVatZero", CursorT.getString(CursorT.getColumnIndexOrThrow("SummaVatZero")));
                            values.put("Valid", CursorT.getString(CursorT.getColumnIndexOrThrow("Valid")));

                            dbSQL.insertOrThrow("Schet_Nomenklatura", null, values);
                        }
                    }else{
                        Toast.makeText(this, "Заповнення доступне тільки в новому документі!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

}
