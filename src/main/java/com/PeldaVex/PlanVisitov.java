/*
 * Shows the day's visit plan as a list of PlanVisitov comments, each placed in one of two row
 * views depending on whether its outlet has order or payment totals dated today, and turns a tap
 * on a row into a spinner menu of actions for that outlet. RefreshScreen builds the list cursor
 * held in Cursor1, reads the user id and starts GGA parsing when the GPS provider is on.
 * onListItemClick stores the tapped index in CurPos and opens the menu, and
 * MyOnItemSelectedListener reads Cursor1 at CurPos to start the chosen screen. A new order must
 * pass GPS, photo, store-check, distance and unpaid-document gates before DataAdapter.NewOrder
 * runs, and a password reply returns through onActivityResult. isGPS is shared between the NMEA
 * callbacks and the order gate.
 */
package com.PeldaVex;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * ListActivity supplies the ListView that the cursor adapter fills, while the layout also holds
 * Spinner01, which serves as the per-row action menu.
 */
public class PlanVisitov extends ListActivity {

	/**
	 * Database helper from DataAdapter.ConnectDataBase; every query in this class and each
	 * DataAdapter call that creates a document goes through it.
	 */
	private EventsData events;
	/**
	 * List cursor whose row order, set by ORDER BY Comentar, matches the ListView positions, so
	 * CurPos indexes it. RefreshScreen replaces it, and locals also named Cursor1 in RefreshScreen
	 * and in the new-order branch shadow it there.
	 */
	private Cursor Cursor1;
	/**
	 * ListView position of the last tapped row; set in onListItemClick before the menu opens and
	 * read by the menu actions and by the password result.
	 */
	private Integer CurPos;
	/**
	 * GPS fix flag: written by parseNMEA from GGA sentences, or forced true by the new-order
	 * branch when the UnWorkWithoutGPS setting is not "true"; false until one of those happens.
	 */
	private boolean isGPS;
	/**
	 * User id from the Const row UserID, or 1 when that row is missing; passed to the store-check,
	 * photo and questionnaire screens and used for the order password check.
	 */
	private Integer ID_Pocket;
    /**
     * True right after a row tap so that the selection callback caused by attaching the spinner
     * adapter is ignored; onItemSelected flips it on each call that does not return early.
     */
    private boolean FirstTimeSpinner;
    /**
     * The two listener fields are created lazily in addNmeaListener and kept, so repeated
     * registrations hand LocationManager the same object; which one is used depends on the SDK
     * level.
     */
    private OnNmeaMessageListener nmeaMessageListener;
    private GpsStatus.NmeaListener nmeaListener;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         
		setContentView(R.layout.plan_visitov);		     
        // Loading happens only here and after a matching order password; onResume does not rebuild
        // the list.
        RefreshScreen();

    }

    private void RefreshScreen(){
        // Locale.US keeps the digits ASCII whatever the device locale, because this string is
        // compared as text with Schet.DocDateFilter in both sales subqueries.
        String CurDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());

        // Per counterparty, the total of Summa + SummaUpr over order lines whose document is dated
        // today. A NULL in either column makes that line's sum NULL, which SUM skips: lines (100,
        // 20) and (50, NULL) total 120. The WHERE on Schet drops lines with no matching Schet row
        // despite the LEFT JOIN.
        String QuerySalesTT = " select 0 as _id, "
                + " SUM(Schet_Nomenklatura.Summa + Schet_Nomenklatura.SummaUpr) as SaledCount,"
                + " Schet.KontragentID from Schet_Nomenklatura LEFT JOIN Schet ON (Schet_Nomenklatura.SchetID = Schet._id)"
                + " where (Schet.DocDateFilter = '" + CurDate + "') "
                + " GROUP BY "
                + " Schet.KontragentID ";

        // Same grouping for today's payment lines in Schet_Pay, giving the paid total per
        // counterparty.
        String QuerySalesTT2 = " select 0 as _id, "
                + " SUM(Schet_Pay.Summa) as SaledCount,"
                + " Schet.KontragentID from Schet_Pay LEFT JOIN Schet ON (Schet_Pay.SchetID = Schet._id)"
                + " where (Schet.DocDateFilter = '" + CurDate + "') "
                + " GROUP BY "
                + " Schet.KontragentID ";

		// Kept in the field because the selection listener and onActivityResult reuse the same
		// helper.
		events = DataAdapter.ConnectDataBase(this);
		SQLiteDatabase dbSQL = events.getReadableDatabase();

        try {
            // Joins each plan row to both totals by TorgTochka = KontragentID. A missing total
            // counts as 0; if either total is above 0 the comment goes to ComentarGreen and
            // ComentarWhite gets '', otherwise the reverse. Example: an order total of 120 and no
            // payments gives ComentarGreen = Comentar. Ordering by Comentar fixes the row order
            // that CurPos relies on.
            Cursor1 = dbSQL.rawQuery(
                            "select PlanVisitov._id as _id, PlanVisitov.Comentar AS Comentar,"
                                    + " PlanVisitov.TorgTochka AS TorgTochka,"
                                    + " CASE WHEN ((CASE WHEN SalesH.SaledCount IS null THEN 0 "
                                    + " ELSE SalesH.SaledCount END > 0)"
                                    + " or (CASE WHEN SalesP.SaledCount IS null THEN 0 "
                                    + " ELSE SalesP.SaledCount END > 0)) THEN '' "
                                    + "         ELSE PlanVisitov.Comentar END AS ComentarWhite, "
                                    + "CASE WHEN ((CASE WHEN SalesH.SaledCount IS null THEN 0 "
                                    + " ELSE SalesH.SaledCount END > 0)  "
                                    + " or (CASE WHEN SalesP.SaledCount IS null THEN 0 "
                                    + " ELSE SalesP.SaledCount END > 0)) THEN PlanVisitov.Comentar "
                                    + "         ELSE '' END AS ComentarGreen from PlanVisitov"
                                    + " LEFT JOIN ( " + QuerySalesTT + " ) as SalesH "
                                    + " ON (PlanVisitov.TorgTochka = SalesH.KontragentID) "
                                    + " LEFT JOIN ( " + QuerySalesTT2 + " ) as SalesP "
                                    + " ON (PlanVisitov.TorgTochka = SalesP.KontragentID)"
                                    + " GROUP BY"
                                    + " PlanVisitov._id, PlanVisitov.Comentar,"
                                    + " PlanVisitov.TorgTochka, ComentarGreen, ComentarWhite"
                                    + " Order BY PlanVisitov.Comentar;", null);
        }catch (Exception e) {
            // On a query error only a toast is shown, and the code below runs on with whatever
            // Cursor1 held before.
            Toast.makeText(this, R.string.Mistake, Toast.LENGTH_SHORT).show();
        }
		
		// Hands the list cursor to the activity, which deactivates, requeries and closes it along
		// with the activity lifecycle.
		startManagingCursor(Cursor1);
        // ComentarWhite is bound to text1a and ComentarGreen to text1b in plan_visitov_row;
        // SimpleCursorAdapter needs the _id column that the query aliases.
        ListAdapter adapter = new SimpleCursorAdapter(this, R.layout.plan_visitov_row, Cursor1, new String[] {"ComentarWhite", "ComentarGreen"}, new int[] { R.id.text1a, R.id.text1b });
        setListAdapter(adapter);

        // This local shadows the Cursor1 field for the rest of the method, so closing it below
        // leaves the list cursor open.
        Cursor Cursor1 = dbSQL.rawQuery("select * from Const where _id='UserID';",null);
        if (Cursor1.getCount()==0){
            ID_Pocket = 1;
        }
        else {
            Cursor1.moveToFirst();
            // Value must parse as an integer, otherwise parseInt throws NumberFormatException
            // here.
            ID_Pocket = Integer.parseInt(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
        }
        Cursor1.close();

        LocationManager locManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        try {
            // isProviderEnabled may throw; the empty catch leaves gps_enabled false, so no
            // listener is added.
            gps_enabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {}
        // Every refresh registers the same NMEA listener again, which keeps one registration.
        if(gps_enabled) {
            addNmeaListener(locManager);
        }
    }
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Opens the outlet list screen; the public (View) signature fits a click handler named in the
	 * layout.
	 */
	public void onTextView_NewTT(View view){

		Intent i = new Intent(this, TorgoviTochki.class);
		startActivity(i);
		
	} 
	
	public void onTextView_AllDocs(View view){

		Intent i = new Intent(this, AllDocuments.class);
		// AllDocs true without an outlet id, the counterpart of menu position 5, which passes
		// Id_TT with AllDocs false.
		i.putExtra("AllDocs", true);
		startActivity(i);
		
	}

	@Override
	public void onListItemClick(ListView parent,View v, int position, long id) {

        // Set before the adapter is attached: attaching it makes the spinner report its initial
        // selection, and that first callback must not run an action.
        FirstTimeSpinner = true;

		CurPos = position;		
		SQLiteDatabase dbSQL = events.getReadableDatabase();

		Spinner  spinner = (Spinner) findViewById(R.id.Spinner01);
		ArrayAdapter<String> spinnerArrayAdapter;

        // The two full menus differ only by the questionnaire entry at index 8, so the trailing
        // Cancel sits at 9 or at 8. Menu positions map directly onto the switch cases in
        // MyOnItemSelectedListener.
        if (AdditionalFunctions.QuestionnaireAllowed(dbSQL)) {

            spinnerArrayAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_dropdown_item,
                    new String[]{"Борги торгової точки", "Нове замовлення", "Нова оплата", "Новий сторчек", "Нове повернення", "Документи торгової точки", "Властивості торгової точки", "Ново фото", "Нова анкета", getString(R.string.Cancel)});

        }else{

            spinnerArrayAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_dropdown_item,
                    new String[]{"Борги торгової точки", "Нове замовлення", "Нова оплата", "Новий сторчек", "Нове повернення", "Документи торгової точки", "Властивості торгової точки", "Нове фото", getString(R.string.Cancel)});

        }

        // A Const row CheckMode whose Value is exactly "true" swaps in a three-item list and
        // returns before the full menu is attached; any other value or a missing row keeps the
        // full menu.
        Cursor Cursor1 = dbSQL.rawQuery("select * from Const where _id='CheckMode';",null);
        if (Cursor1.getCount()!=0){
            Cursor1.moveToFirst();
            if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("true")){
                spinnerArrayAdapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_dropdown_item,
                        new String[]{"Борги торгової точки", "Інвентаризація", getString(R.string.Cancel)});
                spinner.setAdapter(spinnerArrayAdapter);

                // Index 2 is Cancel in the three-item check-mode list. Positions here map onto the
                // same switch cases as the full list, so "Інвентаризація" at position 1 runs case
                // 1, a new order whose product list check mode turns into a scan input, and Cancel
                // at position 2 reaches case 2, which leaves the switch on it.
                spinner.setSelection(2);
                spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
                // performClick opens the dropdown at once, so tapping a row shows the menu
                // directly.
                spinner.performClick();
                return;
            }
        }
        Cursor1.close();

        spinner.setAdapter(spinnerArrayAdapter);
        // Preselects the last item, Cancel: index 9 of ten or 8 of nine. Choosing any other item
        // is then a change that fires onItemSelected, while choosing Cancel fires nothing.
        if (AdditionalFunctions.QuestionnaireAllowed(dbSQL)){
            spinner.setSelection(9);
        }else{
            spinner.setSelection(8);
        }

        spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
        spinner.performClick();

	}
	
	/**
	 * Runs the chosen menu action for the outlet at CurPos; each case moves the list cursor to
	 * CurPos and reads its TorgTochka column as the outlet id.
	 */
	private class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

	    @Override
	    public void onItemSelected(AdapterView<?> parent,
	        View view, int pos, long id) {

            // Skips the callback that follows a row tap. Cases that return instead of breaking
            // skip the flip at the end, leaving the flag false so the next pick is still handled.
            if (!FirstTimeSpinner) {

                SQLiteDatabase dbSQL = events.getReadableDatabase();

                switch (pos) {
                    case 0:
                        Cursor1.moveToPosition(CurPos);
                        Intent DebtIntent = new Intent(parent.getContext(), Dolgy.class);
                        DebtIntent.putExtra("id_TT", Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka")));
                        DebtIntent.putExtra("FromDoc", false);
                        startActivity(DebtIntent);
                        break;

                    case 1: /* NewOrder Kontragent */
                    {
                        // Here Cursor1 is still the field; the local declared further down in this
                        // block shadows it only from that point on.
                        Cursor1.moveToPosition(CurPos);
                        // The outlet row must exist, since getString on an empty cursor after
                        // moveToFirst throws. This cursor later supplies Latitude and Longitude as
                        // well.
                        Cursor Cursor3 = dbSQL.rawQuery("select * from TorgTochkiKontragenta where _id = ?;", new String[]{Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka"))});
                        Cursor3.moveToFirst();

                        String DebtAttention = Cursor3.getString(Cursor3.getColumnIndexOrThrow("DebtAttention"));

                        // A non-empty DebtAttention is shown as a long custom toast; it only
                        // warns, and the order flow continues.
                        if ((DebtAttention != null) && (!DebtAttention.equals(""))) {

                            LayoutInflater inflater = getLayoutInflater();
                            View layout = inflater.inflate(R.layout.toast, (ViewGroup) findViewById(R.id.llToast));

                            TextView title = (TextView) layout.findViewById(R.id.tvTitleToast);
                            title.setText("Внимание!");
                            TextView text = (TextView) layout.findViewById(R.id.tvTextToast);
                            text.setText(DebtAttention);
                            Toast toast = new Toast(getApplicationContext());
                            toast.setDuration(Toast.LENGTH_LONG);
                            toast.setView(layout);
                            toast.show();

                        }
                        // From here on the name Cursor1 means this settings cursor, which is why
                        // later lines reach the list cursor through PlanVisitov.this.Cursor1.
                        Cursor Cursor1 = dbSQL.rawQuery("select * from Const where _id='UnWorkWithoutGPS';", null);
                        if (Cursor1.getCount() != 0) {
                            Cursor1.moveToFirst();
                            if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("true")) {
                                LocationManager locManager = (LocationManager) parent.getContext().getSystemService(Context.LOCATION_SERVICE);
                                boolean gps_enabled = false;
                                try {
                                    gps_enabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                                } catch (Exception ex) {
                                }
                                // With UnWorkWithoutGPS set to "true", the GPS provider must be
                                // on. The NMEA listener only updates isGPS for later checks, so the
                                // signal check below uses whatever the GGA sentences received so
                                // far reported. When the setting is absent or not "true", isGPS is
                                // forced true.
                                if (gps_enabled) {
                                    addNmeaListener(locManager);
                                } else {
                                    Toast.makeText(parent.getContext(), "Заборонено створювати замовлення при виключеному GPS!", Toast.LENGTH_LONG).show();
                                    // This break leaves the outer switch, so no order is made and
                                    // the flag flip at the end still runs.
                                    break;
                                }
                            } else {
                                isGPS = true;
                            }
                        } else {
                            isGPS = true;
                        }

                        Cursor1.close();

                        if (!isGPS) {
                            Toast.makeText(PlanVisitov.this, "Заборонено створювати замовлення при відсутності сигналу GPS!", Toast.LENGTH_LONG).show();
                            break;
                        }


                        // The photo check runs first and the store-check check only if it passes;
                        // both must hold for the distance gate and the order. Otherwise control
                        // reaches the return below the block, which skips the flag flip.
                        if (AdditionalFunctions.AllPhotosDone(dbSQL, PlanVisitov.this.Cursor1.getString(PlanVisitov.this.Cursor1.getColumnIndexOrThrow("TorgTochka")), PlanVisitov.this) && AdditionalFunctions.AllStoreChecksDone(dbSQL, PlanVisitov.this.Cursor1.getString(PlanVisitov.this.Cursor1.getColumnIndexOrThrow("TorgTochka")), PlanVisitov.this)) {

                            // 1000 m remains the result when the outlet has coordinates but the
                            // LastLongitude or LastLatitude row is not present exactly once, so
                            // that case fails the 300 m check below.
                            Double Length = 1000.0;
                            Float TT_Longitude, TT_Latitude;

                            TT_Longitude = 0f;
                            TT_Latitude = 0f;

                            if (Cursor3.getString(Cursor3.getColumnIndexOrThrow("Latitude")) != null) {
                                TT_Latitude = Float.parseFloat(Cursor3.getString(Cursor3.getColumnIndexOrThrow("Latitude")));
                            }
                            if (Cursor3.getString(Cursor3.getColumnIndexOrThrow("Longitude")) != null) {
                                TT_Longitude = Float.parseFloat(Cursor3.getString(Cursor3.getColumnIndexOrThrow("Longitude")));
                            }

                            // Only positive values for both count as stored outlet coordinates;
                            // otherwise Length becomes 0 and the distance check passes.
                            if ((TT_Longitude > 0f) && (TT_Latitude > 0f)) {
                                Cursor CursorG1 = dbSQL.rawQuery("select * from Const where _id='LastLongitude';", null);
                                if (CursorG1.getCount() == 1) {
                                    CursorG1.moveToFirst();

                                    Cursor CursorG2 = dbSQL.rawQuery("select * from Const where _id='LastLatitude';", null);
                                    if (CursorG2.getCount() == 1) {
                                        CursorG2.moveToFirst();
                                        try {

                                            // Device position comes from the last stored Const
                                            // values; a parse error sets Length to 0, which
                                            // passes.
                                            Float Latitude = Float.parseFloat(CursorG2.getString(CursorG2.getColumnIndexOrThrow("Value")));
                                            Float Longitude = Float.parseFloat(CursorG1.getString(CursorG1.getColumnIndexOrThrow("Value")));

                                            // Flat approximation: the latitude difference times
                                            // 111.195 km, and the longitude difference also scaled
                                            // by the cosine of the device latitude. At latitude
                                            // 50, 0.004 degrees of longitude gives 0.004 × 111.195
                                            // × 0.643 ≈ 0.286 km, 286 m, which passes; 0.003
                                            // degrees of latitude gives 333.6 m, which fails.
                                            Float deltaX = (TT_Latitude - Latitude);
                                            Float deltaY = TT_Longitude - Longitude;

                                            // distance in metres, 111.195 km per degree
                                            Length = Math.sqrt(Math.pow(deltaX * 111.195, 2) + Math.pow((deltaY * 111.195 * Math.cos(Math.toRadians(Latitude))), 2)) * 1000;

                                        } catch (Exception e) {
                                            Length = 0.0;
                                        }
                                    }
                                    CursorG2.close();
                                }

                                CursorG1.close();

                            } else {
                                Length = 0.0;
                            }

                            // Above 300 m an alert is shown and the method returns, so the flag is
                            // not flipped.
                            if (Length > 300) {

                                AdditionalFunctions.showErrorAlert("Ваша відстань до ТТ перевищує 300 м!", PlanVisitov.this);
                                return;

                            } else {

                                String Id_TT = PlanVisitov.this.Cursor1.getString(PlanVisitov.this.Cursor1.getColumnIndexOrThrow("TorgTochka"));

                                // The unpaid-document check runs only when PaymentFailures has at
                                // least one row; the row contents are not read.
                                Cursor CursorTmp = dbSQL.rawQuery("select PaymentFailures._id from PaymentFailures ;", null);

                                if (CursorTmp.getCount() > 0) {

                                    String CurDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());

                                    // For this outlet, TorgTochkiMoney rows with Personal 'true'
                                    // and DocType 'ПРН', each left-joined by DocNumber alone to
                                    // today's payment lines. SummaO is NULL when no payment line
                                    // dated today carries that number.
                                    Cursor CursorR = dbSQL.rawQuery("select TorgTochkiMoney._id, "
                                            + "TorgTochkiMoney.DocType, "
                                            + "TorgTochkiMoney.DocNumber, "
                                            + "TorgTochkiMoney.DocDate, "
                                            + " TorgTochkiMoney.Summa, Schet_PayS.Summa as SummaO "
                                            + " from TorgTochkiMoney "
                                            + " LEFT JOIN (select Schet_Pay.DocNumber, Schet_Pay.Summa"
                                            + "              from Schet_Pay"
                                            + "              LEFT JOIN Schet ON (Schet_Pay.SchetID = Schet._id)"
                                            + "              where (Schet.DocDateFilter = '" + CurDate + "') "
                                            + " ) as Schet_PayS ON ((TorgTochkiMoney.DocNumber = Schet_PayS.DocNumber))"
                                            + " where TorgTochka_ID=? and (Personal = 'true') and (TorgTochkiMoney.DocType = 'ПРН') ;", new String[]{Id_TT});

                                    if (CursorR.getCount() > 0) {
                                        // The first row without a payment stops the flow with a
                                        // toast naming its DocNumber, and the method returns
                                        // without creating the order.
                                        while (CursorR.moveToNext()) {
                                            if (CursorR.getString(CursorR.getColumnIndexOrThrow("SummaO")) == null) {
                                                Toast.makeText(PlanVisitov.this, "Зробіть оплати по PH: " + CursorR.getString(CursorR.getColumnIndexOrThrow("DocNumber")), Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                        }
                                    }
                                    CursorR.close();

                                }
                                CursorTmp.close();

                                // Called with false here; the password path in onActivityResult
                                // calls it again with true. The result code picks the reaction
                                // below, and codes not listed do nothing.
                                int NewOrderResult = DataAdapter.NewOrder(events, PlanVisitov.this.Cursor1.getString(PlanVisitov.this.Cursor1.getColumnIndexOrThrow("TorgTochka")), false);
                                switch (NewOrderResult) {
                                    // Request code 4 routes the text typed in Keys to
                                    // onActivityResult, which checks it and repeats the order
                                    // call.
                                    case 0:
                                        //запрос пароля
                                        Intent PasswordIntent = new Intent(parent.getContext(), Keys.class);
                                        PasswordIntent.putExtra("old_value", "");
                                        PasswordIntent.putExtra("Descr", "Пароль замовлення!");
                                        startActivityForResult(PasswordIntent, 4);
                                        break;

                                    case 1:
                                    case 11:
                                        // Opens the newest Schet row, taking the last row of an
                                        // unordered select to be the document NewOrder just
                                        // created.
                                        Cursor CursorM = dbSQL.rawQuery("select _id from Schet ;", null);
                                        CursorM.moveToLast();

                                        Intent DocIntent = new Intent(parent.getContext(), DocData.class);
                                        DocIntent.putExtra("Id_Doc", CursorM.getInt(CursorM.getColumnIndexOrThrow("_id")));
                                        startActivity(DocIntent);
                                        CursorM.close();
                                        Cursor3.close();
                                        break;

                                    // Codes 5 to 8 only show a message and open no document, while
                                    // 15 to 18 open the newest document and pass the same text as
                                    // Message.
                                    case 5:
                                        AdditionalFunctions.showMessageAlert("Закінчилася ліцензія на алкоголь!", parent.getContext());
                                        break;

                                    case 6:
                                        AdditionalFunctions.showMessageAlert("Закінчилася ліцензія на тютюн!", parent.getContext());
                                        break;

                                    case 7:
                                        AdditionalFunctions.showMessageAlert("Закінчився договір!", parent.getContext());
                                        break;

                                    case 8:
                                        AdditionalFunctions.showMessageAlert("Торгова точка заблокована супервайзером!", parent.getContext());
                                        break;

                                    case 15:
                                        CursorM = dbSQL.rawQuery("select _id from Schet ;", null);
                                        CursorM.moveToLast();

                                        DocIntent = new Intent(parent.getContext(), DocData.class);
                                        DocIntent.putExtra("Id_Doc", CursorM.getInt(CursorM.getColumnIndexOrThrow("_id")));
                                        DocIntent.putExtra("Message", "Закінчилася ліцензія на алкоголь!");
                                        startActivity(DocIntent);
                                        CursorM.close();
                                        break;

                                    case 16:
                                        CursorM = dbSQL.rawQuery("select _id from Schet ;", null);
                                        CursorM.moveToLast();

                                        DocIntent = new Intent(parent.getContext(), DocData.class);
                                        DocIntent.putExtra("Id_Doc", CursorM.getInt(CursorM.getColumnIndexOrThrow("_id")));
                                        DocIntent.putExtra("Message", "Закінчилася ліцензія на тютюн!");
                                        startActivity(DocIntent);
                                        CursorM.close();
                                        break;

                                    case 17:
                                        CursorM = dbSQL.rawQuery("select _id from Schet ;", null);
                                        CursorM.moveToLast();

                                        DocIntent = new Intent(parent.getContext(), DocData.class);
                                        DocIntent.putExtra("Id_Doc", CursorM.getInt(CursorM.getColumnIndexOrThrow("_id")));
                                        DocIntent.putExtra("Message", "Закінчився договір!");
                                        startActivity(DocIntent);
                                        CursorM.close();
                                        break;

                                    case 18:
                                        CursorM = dbSQL.rawQuery("select _id from Schet ;", null);
                                        CursorM.moveToLast();

                                        DocIntent = new Intent(parent.getContext(), DocData.class);
                                        DocIntent.putExtra("Id_Doc", CursorM.getInt(CursorM.getColumnIndexOrThrow("_id")));
                                        DocIntent.putExtra("Message", "Торгова точка заблокована супервайзером!");
                                        startActivity(DocIntent);
                                        CursorM.close();
                                        break;
                                }
                            }
                            // Leaves the outer switch after any result code; the return below is
                            // reached only when the photo or store-check check fails.
                            break;
                        }
                        return;
                    }

                    case 2:
                        // In the three-item check-mode list position 2 is Cancel, which does
                        // nothing.
                        if (parent.getItemAtPosition(pos).equals(getString(R.string.Cancel))) break;
                        // In the full menu position 2 is the payment item, so the Cancel test
                        // above lets it through.
                        Cursor1.moveToPosition(CurPos);

                        // Payment needs only the photo check; a failing check returns and leaves
                        // the flag unflipped. NewPay returning false opens nothing.
                        if (AdditionalFunctions.AllPhotosDone(dbSQL, Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka")), PlanVisitov.this)) {
                            if (DataAdapter.NewPay(events, Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka")))) {
                                Cursor CursorM = dbSQL.rawQuery("select _id from Schet ;", null);
                                CursorM.moveToLast();

                                Intent PayIntent = new Intent(parent.getContext(), DocDataPay.class);
                                PayIntent.putExtra("Id_Doc", CursorM.getInt(CursorM.getColumnIndexOrThrow("_id")));
                                PayIntent.putExtra("id_TT", Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka")));
                                startActivity(PayIntent);
                                CursorM.close();
                            }
                            break;
                        }
                        return;

                    case 3:
                        Cursor1.moveToPosition(CurPos);

                        Intent StoreCheckIntent = new Intent(parent.getContext(), StoreCheckTemplates.class);
                        StoreCheckIntent.putExtra("id_TT", Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka")));

                        StoreCheckIntent.putExtra("FromDoc", false);
                        // The user id goes along with the outlet id, as for the photo and
                        // questionnaire screens.
                        StoreCheckIntent.putExtra("ID_Pocket", ID_Pocket);

                        startActivity(StoreCheckIntent);
                        break;

                    case 4:
                        Cursor1.moveToPosition(CurPos);
                        // When NewReturn reports true, the newest Schet row is opened as the
                        // return document.
                        if (DataAdapter.NewReturn(events, Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka")))) {
                            Cursor CursorM = dbSQL.rawQuery("select _id from Schet ;", null);
                            CursorM.moveToLast();

                            Intent ReturnIntent = new Intent(parent.getContext(), DocDataReturn.class);
                            ReturnIntent.putExtra("Id_Doc", CursorM.getInt(CursorM.getColumnIndexOrThrow("_id")));
                            ReturnIntent.putExtra("id_TT", Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka")));
                            startActivity(ReturnIntent);
                            CursorM.close();
                        }
                        break;

                    case 5:
                        Cursor1.moveToPosition(CurPos);
                        Intent DocIntent = new Intent(parent.getContext(), AllDocuments.class);
                        DocIntent.putExtra("Id_TT", Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka")));
                        DocIntent.putExtra("AllDocs", false);
                        startActivity(DocIntent);
                        break;
                    case 6:
                        Cursor1.moveToPosition(CurPos);

                        Intent InfoIntent = new Intent(parent.getContext(), TorgTochkiInfo.class);
                        InfoIntent.putExtra("id_TT", Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka")));
                        InfoIntent.putExtra("FromDoc", false);
                        startActivity(InfoIntent);
                        break;
                    case 7:
                        Cursor1.moveToPosition(CurPos);

                        Intent PhotoIntent = new Intent(parent.getContext(), CapturePhoto.class);
                        PhotoIntent.putExtra("id_TT", Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka")));
                        PhotoIntent.putExtra("FromDoc", false);
                        PhotoIntent.putExtra("ID_Pocket", ID_Pocket);
                        startActivity(PhotoIntent);
                        break;

                    case 8:
                        // Position 8 is the questionnaire only in the ten-item menu; in the
                        // nine-item menu it is Cancel, and this repeated check makes that case do
                        // nothing.
                        if (AdditionalFunctions.QuestionnaireAllowed(dbSQL)){
                            Cursor1.moveToPosition(CurPos);

                            Intent QuestionnaireIntent = new Intent(parent.getContext(), QuestionnaireTemplates.class);
                            QuestionnaireIntent.putExtra("id_TT", Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka")));
                            QuestionnaireIntent.putExtra("FromDoc", false);
                            QuestionnaireIntent.putExtra("ID_Pocket", ID_Pocket);
                            startActivity(QuestionnaireIntent);
                        }
                        break;
                }
            }

            // Flips after a handled or skipped callback; the next row tap sets it back to true.
            FirstTimeSpinner = !FirstTimeSpinner;
	    }

	    @Override
	    public void onNothingSelected(AdapterView<?> parent) {
	      // Do nothing.
	    }
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Request 4 carries the order password from Keys; request 1 with RESULT_OK opens the
    	// newest Schet row.
    	SQLiteDatabase dbSQL = events.getReadableDatabase();

    	if (requestCode == 4)
    		if (resultCode == RESULT_OK){

  	  
  	        String password = data.getStringExtra("mytext");
  	        // The text under mytext must equal FileTransfer.GetPasswordForZakaz for this user id;
  	        // on a mismatch nothing is created.
  	        if (!password.equals(FileTransfer.GetPasswordForZakaz(ID_Pocket))){
  	        	Toast.makeText(this, "Пароль не правильний! Відправте замовлення в офіс!!!", Toast.LENGTH_LONG).show();
  	  	        return;
  	        }

    	    // RefreshScreen re-runs the list query and replaces Cursor1 before CurPos is applied,
    	    // so the position indexes the fresh cursor; it also registers the NMEA listener again.
    	    RefreshScreen();
    	    Cursor1.moveToPosition(CurPos);
            // Called with true once the password matched; its result code is not checked, and the
            // newest Schet row is opened.
            DataAdapter.NewOrder(events, Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka")), true);
    		Cursor CursorM = dbSQL.rawQuery("select _id from Schet ;", null);
    		CursorM.moveToLast();

    		Intent DocIntent = new Intent(PlanVisitov.this, DocData.class);
    		DocIntent.putExtra("Id_Doc", CursorM.getInt(CursorM.getColumnIndexOrThrow("_id")));
    		startActivity(DocIntent);
    		CursorM.close();

    		}

		if (requestCode == 1)
	        if (resultCode == RESULT_OK) {

	        	Cursor CursorM = dbSQL.rawQuery("select _id from Schet ;", null);
	    		CursorM.moveToLast();

	    		Intent DocIntent = new Intent(PlanVisitov.this, DocData.class);
	    		DocIntent.putExtra("Id_Doc", CursorM.getInt(CursorM.getColumnIndexOrThrow("_id")));
	    		startActivity(DocIntent);
	    		CursorM.close();
	    }

    }

	// From SDK 24 the sentences come to an OnNmeaMessageListener; SDK 35 no longer calls a
	// GpsStatus.NmeaListener, which older SDKs still need. The listener is made once, and adding
	// it again leaves the LocationManager with one registration.
	private void addNmeaListener(LocationManager locManager) {
		if (Build.VERSION.SDK_INT >= 24) {
			if (nmeaMessageListener == null) nmeaMessageListener = new OnNmeaMessageListener() {
				@Override
				public void onNmeaMessage(String nmea, long timestamp) {
					parseNMEA(nmea);
				}
			};
			// A null Handler delivers the callbacks on the calling thread's looper, here the main
			// thread that runs RefreshScreen and the menu.
			locManager.addNmeaListener(nmeaMessageListener, null);
		} else {
			if (nmeaListener == null) nmeaListener = new GpsStatus.NmeaListener() {
				@Override
				public void onNmeaReceived(long timestamp, String nmea) {
					parseNMEA(nmea);
				}
			};
			locManager.addNmeaListener(nmeaListener);
		}
	}

	private void parseNMEA(String nmea) {
		// The first six characters are the address field, such as $GPGGA; a sentence shorter than
		// six characters makes substring throw.
		String type = nmea.substring(0, 6);

		// GGA from any standard talker: GPS, GLONASS, Galileo, BeiDou, QZSS, NavIC or several (GN).
		if (type.matches("\\$(GP|GL|GA|GB|BD|GQ|GI|GN)GGA")) {
			// skip six comma-separated fields to reach the GPS fix quality indicator
			String fields = nmea.substring(nmea.indexOf(",") + 1);
			fields = fields.substring(fields.indexOf(",") + 1);
			fields = fields.substring(fields.indexOf(",") + 1);
			fields = fields.substring(fields.indexOf(",") + 1);
			fields = fields.substring(fields.indexOf(",") + 1);
			fields = fields.substring(fields.indexOf(",") + 1);

			// Each step drops text up to the next comma. For $GNGGA,time,lat,N,lon,E,1,07,... the
			// remainder starts "1,07", so isGPS becomes true; quality 0, 2 or an empty field,
			// which leaves a comma first, gives false. The latest GGA from any talker wins.
			isGPS = fields.substring(0, 1).equals("1");
		}

	}

}
