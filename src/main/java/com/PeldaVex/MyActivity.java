package com.PeldaVex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Tabs are hosted by TabActivity and progress is shown with ProgressDialog, both deprecated
 * Android APIs, so deprecation warnings are suppressed for the whole class, including its inner
 * task classes.
 */
@SuppressWarnings("deprecation")
public class MyActivity extends TabActivity   {
    /**
     * Progress dialog of the most recently started exchange. Each button handler replaces it
     * before starting a task. Every task's onProgressUpdate writes its dialog text here rather
     * than to the dialog it was given, while onPostExecute hides the task's own reference.
     */
    ProgressDialog dialog;
    /**
     * Tab host of this TabActivity; it is cleared and refilled whenever the database is
     * reconnected, after a company switch or after a successful data load.
     */
    TabHost mTabHost;
    /**
     * Counter appended to tab tags. onCreate uses 4 for the client tab and 5 for documents, and
     * every rebuild adds 1 before each of its two tabs: the first rebuild uses 6 and 7, the next 8
     * and 9. So a rebuilt tab never takes a tag used before.
     */
    Integer TabID;
    /**
     * Service tab spec, built once in onCreate and re-added after every clearAllTabs, so the same
     * layout view comes back as the third tab.
     */
    TabHost.TabSpec thirdTab;
    /**
     * Fallback server host for every server-address lookup in Const that finds no row.
     */
    String DefaultIP="192.168.1.1";
    /**
     * Database helper from DataAdapter.ConnectDataBase, read by the UI, the listener and the
     * background tasks at the moment they run. It is reassigned when the database is reconnected,
     * so a task started later sees the new helper.
     */
    private EventsData events;
    /**
     * Set only by StartRouting, whose body runs only below API 26. On newer devices both fields
     * stay null, so the removeUpdates calls in the send and finish handlers throw and are caught
     * there.
     */
    private LocationListener locListener;
    /**
     * Location service handle, fetched again in StartRouting each time it registers the listener.
     */
    private LocationManager locManager;

    /**
     * Builds the tabs, makes sure the last-position rows exist and starts tracking. events must be
     * connected before any Const lookup, and the rows are inserted before tracking starts so the
     * listener has rows to update.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        TabID=4;

        // Работа со вкладками
        mTabHost = getTabHost();

        // The service tab shows a view of this activity's layout rather than a child activity; the
        // spec is kept in a field so rebuilds can add it again.
        thirdTab = mTabHost.newTabSpec("tab_test2").setIndicator("Сервіс").setContent(R.id.textview2);

        // Default content of the first tab; it is replaced below by PlanDelivery when DeliveryMode
        // is on.
        Intent PlanVisitov1 = new Intent(this, PlanVisitov.class);
        Intent AllDocs = new Intent(this, AllDocuments.class);

        // Connects the database before any Const lookup; the same helper is stored in events for
        // the tasks and the listener.
        events = DataAdapter.ConnectDataBase(this);
        SQLiteDatabase dbSQL = events.getWritableDatabase();
        // DeliveryMode switches the first tab to PlanDelivery only when its row exists and Value
        // is exactly the text "true". A missing row or any other value, such as "True", keeps
        // PlanVisitov. The same check is repeated wherever the tabs are rebuilt.
        Cursor Cursor1 = dbSQL.rawQuery("select * from Const where _id='DeliveryMode';", null);
        if (Cursor1.getCount()!=0){
            Cursor1.moveToFirst();
            if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("true")) PlanVisitov1 = new Intent(this, PlanDelivery.class);
        };

		// The client tab label carries the value returned by DataAdapter.GetDBID for this context,
		// so it changes when a different database is connected.
		mTabHost.addTab(mTabHost.newTabSpec("tab_test"+TabID.toString()).setIndicator("Клієнти "+DataAdapter.GetDBID(this)).setContent(PlanVisitov1));

        TabID=5;
        mTabHost.addTab(mTabHost.newTabSpec("tab_test"+TabID.toString()).setIndicator("Документи").setContent(AllDocs));

        mTabHost.addTab(thirdTab);
        mTabHost.setCurrentTab(0);

        try
        {
            // Seeds LastLongitude with an empty Value. insertOrThrow throws when the row cannot be
            // inserted, for example on a constraint conflict, and the catch only prints the
            // exception. A stored value is then kept, and the next seed still runs.
            ContentValues cv = new ContentValues();
            cv.put("_id", "LastLongitude");
            cv.put("Value","");
            dbSQL.insertOrThrow("Const", null, cv);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Same seeding for LastLatitude, in its own try so a failure of the previous insert does
        // not skip it.
        try
        {
            ContentValues cv = new ContentValues();
            cv.put("_id", "LastLatitude");
            cv.put("Value","");
            dbSQL.insertOrThrow("Const", null, cv);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // LastTime starts empty. When the listener reads it back with getFloat, the empty text
        // gives 0, which is how it recognises that no marked point has been stored yet.
        try
        {
            ContentValues cv = new ContentValues();
            cv.put("_id", "LastTime");
            cv.put("Value","");
            dbSQL.insertOrThrow("Const", null, cv);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        };


        // UnUseGPS set to "true" ends onCreate here, so this method starts neither the service nor
        // the listener. onResume, which runs right after onCreate, starts the service on API 26
        // and later without this check.
        Cursor CursorGPS= dbSQL.rawQuery("select * from Const where _id='UnUseGPS';", null);
        if (CursorGPS.getCount()!=0){
            CursorGPS.moveToFirst();
            if (CursorGPS.getString(CursorGPS.getColumnIndexOrThrow("Value")).equals("true")) return;
        }

		//Запускаем сервис маршрутизации.
        if (Build.VERSION.SDK_INT >= 26) {
        // From API 26 on, tracking is handed to the LocationTracer foreground service; below that,
        // StartRouting registers MyLocationListener inside this activity.
        startForegroundService(new Intent(this, LocationTracer.class));
		} else {
        StartRouting();        }

    };

    /**
     * GPS listener used below API 26. Each location update is stored as a track row in PositionGPS
     * and mirrored into the LastLongitude and LastLatitude rows of Const. It also becomes a marked
     * point in NewOrderPointsGPS on the first update, and afterwards whenever more than 30 minutes
     * have passed since the last marked point.
     */
    class MyLocationListener implements LocationListener
    {
        /**
         * Time of the last marked point in epoch milliseconds, reloaded from LastTime on each
         * update. Because it is a float it is rounded: values near 1.7e12 ms are stored in steps
         * of 2^17 = 131072 ms, about two minutes, which is small against the 30-minute interval.
         */
        float	LastTimeLocation;

        @Override
        public void onLocationChanged(Location loc)
        {
            // A null Location is ignored and writes nothing.
            if (loc != null)
            {
                SQLiteDatabase dbSQL = events.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("Longitude", loc.getLongitude());
                cv.put("Latitude",loc.getLatitude());
                cv.put("Altitude",loc.getAltitude());
                cv.put("Accuracy",loc.getAccuracy());
                cv.put("Status","run");
                // Time carries the full timestamp and Date only the day, as yyyy-MM-dd. The upload
                // and route export select today's rows by comparing Date with a string in the same
                // format, so both patterns must stay in step.
                cv.put("Time",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
                cv.put("Date",new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
                // insertOrThrow is not wrapped here, so a failed insert throws out of
                // onLocationChanged and the later updates for this location do not run.
                dbSQL.insertOrThrow("PositionGPS", null, cv);
                // Shows the raw longitude and latitude as a long toast on every update.
                Toast.makeText(MyActivity.this,loc.getLongitude()+",  "+loc.getLatitude(),Toast.LENGTH_LONG).show();

                ContentValues cv2 = new ContentValues();
                // Longitude and latitude are stored as doubles in the Const rows that onCreate
                // seeded; update changes nothing if a row is missing.
                cv2.put("Value", loc.getLongitude());
                String[] args2 = {"LastLongitude"};
                dbSQL.update("Const", cv2, "_id=?", args2);

                ContentValues cv3 = new ContentValues();
                cv3.put("Value", loc.getLatitude());
                String[] args3 = {"LastLatitude"};
                dbSQL.update("Const", cv3, "_id=?", args3);


                // Reloads LastTime. When the query does not return exactly one row, the field
                // keeps its value from the previous update, or 0 on the first.
                Cursor CursorG1 = dbSQL.rawQuery("select * from Const where _id='LastTime';", null);
                if (CursorG1.getCount()==1) {
                    CursorG1.moveToFirst();
                    LastTimeLocation= CursorG1.getFloat(CursorG1.getColumnIndexOrThrow("Value"));
                };
                // 0 means no marked point yet, as with the empty LastTime seeded by onCreate. The
                // start point is stored with a fixed label and LastTime is set to now. The field
                // is set to the same moment, so the 30-minute test below sees almost no elapsed
                // time and adds no second point for this update.
                if (LastTimeLocation==0)
                {
                    ContentValues cv4 = new ContentValues();
                    cv4.put("Longitude", loc.getLongitude());
                    cv4.put("Latitude",loc.getLatitude());
                    cv4.put("Time",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
                    cv4.put("TTNAme","Запустили MobileTrade AE");
                    cv4.put("Date",new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
                    dbSQL.insertOrThrow("NewOrderPointsGPS", null, cv4);

                    ContentValues cv6 = new ContentValues();
                    // Stores the current epoch milliseconds as a Long; the next update reads it
                    // back as a float.
                    cv6.put("Value", Calendar.getInstance().getTime().getTime());
                    String[] args6 = {"LastTime"};
                    dbSQL.update("Const", cv6, "_id=?", args6);

                    LastTimeLocation = Calendar.getInstance().getTime().getTime();

                }

                //Точка каждые 30 минут
                if (Calendar.getInstance().getTime().getTime()-LastTimeLocation > 1800000)
                {
                    // Reached when now minus the last marked time exceeds 1800000 ms, that is 30
                    // minutes. With the last point at T, an update at T + 1900000 passes the test
                    // and stores a point whose label is its own timestamp; an update at T +
                    // 1700000 stores nothing.
                    ContentValues cv4 = new ContentValues();
                    cv4.put("Longitude", loc.getLongitude());
                    cv4.put("Latitude",loc.getLatitude());
                    cv4.put("Time",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
                    cv4.put("TTNAme",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
                    dbSQL.insertOrThrow("NewOrderPointsGPS", null, cv4);

                    // Moves LastTime to now. The field itself is left as it was and is refreshed
                    // from Const on the next update.
                    ContentValues cv5 = new ContentValues();
                    cv5.put("Value", Calendar.getInstance().getTime().getTime());
                    String[] args5 = {"LastTime"};
                    dbSQL.update("Const", cv5, "_id=?", args5);

                }

                // Closed after both branches that may depend on the value read from it.
                CursorG1.close();

            }

        }

        /**
         * Provider and status changes are ignored; whether GPS is on is checked only when
         * StartRouting registers the listener.
         */
        @Override
        public void onProviderDisabled(String provider) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

    }

    //Функция обработчик нажатия на кнопку
    public void onButtonClick_DBManager(View v)
    {
        // Opens the database manager with request code 2; on RESULT_OK, onActivityResult
        // reconnects and rebuilds the tabs.
        Intent intent = new Intent(this, DatabasesManager.class);
        startActivityForResult(intent,2);
    }

    //Функция обработчик нажатия на кнопку
    public void onMyButtonClick_NewDay(View v) {

        // Decides how the new day's data is loaded. License and LicenseCorp are read from Const
        // and trimmed. With both empty a demo database is built; with LicenseCorp set it is
        // checked through FileTransfer.CheckLicense; otherwise License must equal the value of
        // FileTransfer.GetPasswordByIMEI. Only a passing check calls RealiseNewDay.
        SQLiteDatabase dbSQL = events.getReadableDatabase();
        Cursor Cursor1= dbSQL.rawQuery("select * from Const where _id='License';", null);
        String password ="";
        // A missing row leaves the password empty, which counts the same as an empty Value.
        if (Cursor1.getCount()>0) {
            Cursor1.moveToFirst();
            password=Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).trim();		};

        Cursor1= dbSQL.rawQuery("select * from Const where _id='LicenseCorp';", null);
        String passwordCorp ="";
        if (Cursor1.getCount()>0) {
            Cursor1.moveToFirst();
            passwordCorp=Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).trim();		};

        //Без лицензии работаем в демо-режиме
        if (password.equals("")&&passwordCorp.equals("")) {
            // Demo path: after the alert the demo task runs, and this branch does not call
            // StartRouting.
            AdditionalFunctions.showErrorAlert(getString(R.string.ProgramWillWorkInDemoMode), this);
            RealiseNewDayDemo();
        } else {
            // LicenseCorp wins when both are set; License is then not checked at all.
            if(!passwordCorp.equals("")) {
                try{
                    // A false CheckLicense shows an alert and returns before StartRouting. An
                    // exception only shows a toast and falls through to StartRouting without
                    // loading data.
                    if (FileTransfer.CheckLicense(this,passwordCorp)) {RealiseNewDay();} else  {AdditionalFunctions.showErrorAlert(getString(R.string.NoLicenseOnWebSite), this); return;};

                }
                catch (Exception ex)  {Toast.makeText(this, R.string.CannotConnectLicenseServer, Toast.LENGTH_SHORT).show();     };
            } else {
                if(!password.equals("")) {
                    try{
                        // A wrong License shows an alert but, unlike the corporate branch, does
                        // not return, so StartRouting still runs.
                        if(password.equals(FileTransfer.GetPasswordByIMEI(this))) {RealiseNewDay();} else  {AdditionalFunctions.showErrorAlert(getString(R.string.WrongLicense), this);};

                    }
                    catch (Exception ex)  {Toast.makeText(this, R.string.mistake, Toast.LENGTH_SHORT).show();     }
                }
            };
            // Registers the GPS listener again after the check; on API 26 and later StartRouting
            // does nothing.
            StartRouting();
            Cursor1.close();
        };
    }

    /**
     * Shows a cancelable spinner and starts the demo database task; the new dialog becomes the
     * shared dialog field that the task's messages update.
     */
    public void RealiseNewDayDemo()
    {
        dialog = new ProgressDialog(this);
        dialog.setCancelable(true);
        dialog.setMessage("Створення демобази...");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // With STYLE_SPINNER the progress and max values are not displayed; they only set the
        // dialog's starting state.
        dialog.setProgress(0);
        dialog.setMax(100);
        dialog.show();
        new asynkTAskDemo(dialog).execute();
    };


    /**
     * Same dialog setup as the demo path, then starts asynkTAsk, which downloads and loads the
     * working data.
     */
    public void RealiseNewDay()
    {
        dialog = new ProgressDialog(this);
        dialog.setCancelable(true);
        dialog.setMessage("Зєднання з сервером...");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setProgress(0);
        dialog.setMax(100);
        dialog.show();
        new asynkTAsk(dialog).execute();
    };


    /**
     * Handles results of the activities started with request codes 2 (database manager), 4
     * (password prompt) and 3. Each branch acts only on RESULT_OK.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // The database may have changed in the manager, so events is reconnected before
                // the rebuilt tabs read it.
                events=DataAdapter.ConnectDataBase(this);
                // The first tab is selected before clearAllTabs. The tabs are then added in the
                // same order as in onCreate, so their indexes stay 0, 1 and 2.
                mTabHost.setCurrentTab(0);
                mTabHost.clearAllTabs();
                Intent PlanVisitov1 = new Intent(this, PlanVisitov.class);
                Intent AllDocs = new Intent(this, AllDocuments.class);
                events = DataAdapter.ConnectDataBase(this);
                SQLiteDatabase dbSQL = events.getWritableDatabase();
                Cursor Cursor1 = dbSQL.rawQuery("select * from Const where _id='DeliveryMode';", null);
                if (Cursor1.getCount()!=0){
                    Cursor1.moveToFirst();
                    if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("true")) PlanVisitov1 = new Intent(this, PlanDelivery.class);
                };

                // Each rebuilt tab gets a tag number one above the last one used, for example 6
                // and 7 after onCreate's 4 and 5.
                TabID=TabID+1;
                mTabHost.addTab(mTabHost.newTabSpec("tab_test"+TabID.toString()).setIndicator("Клієнти "+DataAdapter.GetDBID(this)).setContent(PlanVisitov1));
                TabID=TabID+1;
                mTabHost.addTab(mTabHost.newTabSpec("tab_test"+TabID.toString()).setIndicator("Документи").setContent(AllDocs))	;

                mTabHost.addTab(thirdTab);
                mTabHost.setCurrentTab(0);

                Toast.makeText(this, "Фірму змінено", Toast.LENGTH_SHORT).show();
                Cursor1.close();
            }
        };

        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                // The text entered in the Password activity comes back in the mytext extra.
                String password = data.getStringExtra("mytext");

                String PasswordEditText="";
                SQLiteDatabase dbSQL = events.getReadableDatabase();
                Cursor Cursor1 = dbSQL.rawQuery("select * from Const where _id='Password';", null);
                // With no Password row the entered text is compared with a built-in default;
                // otherwise it is compared with the stored Value. A match opens Settings; anything
                // else opens Settings_user and shows a warning toast.
                if (Cursor1.getCount()==0) PasswordEditText="4826"; else
                {
                    Cursor1.moveToFirst();
                    PasswordEditText=Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                };

                if (password.equals(PasswordEditText))
                {
                    Intent i = new Intent(this, Settings.class);
                    startActivity(i);
                }
                else
                {
                    Intent i = new Intent(this, Settings_user.class);
                    startActivity(i);
                    Toast.makeText(this, "Ви не адміністратор!!!", Toast.LENGTH_SHORT).show();
                }
                Cursor1.close();

            }
        };

        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                String password = data.getStringExtra("mytext");
            }
        };

    };

    //Функция обработчик нажатия на кнопку
    public void onButtonClick_SendData(View v)
    {
        //Отправляем данные на сервер
        dialog = new ProgressDialog(this);
        dialog.setCancelable(true);
        dialog.setMessage("Зєднання з сервером...");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setProgress(0);
        dialog.setMax(100);
        dialog.show();
        // The upload runs in the background; the rest of this handler continues at once on the UI
        // thread without waiting for it.
        new asynkTaskUpload(dialog).execute();

        //Отключаем службу маршрутизации и опять ее запускаем
        try {locManager.removeUpdates(locListener);}catch(Exception ex){ex.printStackTrace(); } ;

        //Запускаем сервис маршрутизации.
        if (Build.VERSION.SDK_INT >= 26) {
            // After the in-activity listener is removed, tracking starts again as in onCreate.
            // Below API 26, StartRouting registers the kept listener object anew.
            startForegroundService(new Intent(this, LocationTracer.class));
        } else {
            StartRouting();        }
    }

    //Функция обработчик нажатия на кнопку
    public void onButtonClick_Finish(View v)
    {

        // NewFinish runs on the UI thread before the upload task is created, so whatever it
        // changes in the database is in place before the task reads it.
        DataAdapter.NewFinish(events);

        //Отправляем данные на сервер
        dialog = new ProgressDialog(this);
        dialog.setCancelable(true);
        dialog.setMessage("Зєднання з сервером...");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setProgress(0);
        dialog.setMax(100);
        dialog.show();
        // Same upload as the send button, but tracking is not started again afterwards. Only the
        // in-activity listener is removed; this handler does not stop LocationTracer.
        new asynkTaskUpload(dialog).execute();

        //Отключаем службу маршрутизации
        try {locManager.removeUpdates(locListener);}catch(Exception ex){ex.printStackTrace(); } ;
    }

    /**
     * Runs on every return to this activity and right after onCreate. It starts the LocationTracer
     * service on API 26 and later, or calls StartRouting below that, which applies the UnUseGPS
     * check itself.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(new Intent(this, LocationTracer.class));
        } else {
            StartRouting();        }

    }

    //Функция обработчик нажатия на кнопку
    public void onButtonClick_SendPhoto(View v)
    {

        // The Wi-Fi check only warns: the alert is shown and the upload still starts on any
        // network.
        ConnectivityManager manager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        boolean isWifi= manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
        if(isWifi==false) {
            AdditionalFunctions.showErrorAlert("Для передачі фото рекомендується використовувати WiFi.", this);
        }


        //Отправляем данные на сервер
        dialog = new ProgressDialog(this);
        dialog.setCancelable(true);
        dialog.setMessage("Зєднання з сервером...");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setProgress(0);
        dialog.setMax(100);
        dialog.show();
        // The photo upload starts first. Since API 11, AsyncTask.execute runs tasks one after
        // another on a single background thread, so the picture download started below waits for
        // it to finish.
        new asynkTaskUploadPhoto(dialog).execute();

        //Если установлено использовать фото заказов, то скачиваем картинки с сервера
        SQLiteDatabase db = events.getReadableDatabase();


        // UseFotoOrder set to "true" also fetches catalog pictures. The dialog field is then
        // replaced, so the progress text of both tasks goes to this second dialog, while the
        // upload task's onPostExecute hides the first through its own reference.
        Cursor CursorConst = db.rawQuery("select * from Const where _id='UseFotoOrder';", null);
        if (CursorConst.getCount()>0)
        {
            CursorConst.moveToFirst();
            if (CursorConst.getString(CursorConst.getColumnIndexOrThrow("Value")).equals("true"))
            {
                dialog = new ProgressDialog(this);
                dialog.setCancelable(true);
                dialog.setMessage("Зєднання з сервером...");
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setProgress(0);
                dialog.setMax(100);
                dialog.show();
                new asynkTAskDownloadPhoto(dialog).execute();
            }
        }

        CursorConst.close();

    }

    /**
     * Registers MyLocationListener for GPS updates, only below API 26; on newer devices the body
     * is skipped and LocationTracer does the tracking. UnUseGPS set to "true" returns before
     * anything is registered.
     */
    public void StartRouting()
    {


        if (Build.VERSION.SDK_INT < 26)
        {

        SQLiteDatabase db = events.getReadableDatabase();
        Cursor Cursor1 = db.rawQuery("select * from Const where _id='UnUseGPS';", null);

        if (Cursor1.getCount()!=0){
            Cursor1.moveToFirst();
            if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("true")) return;
        }

        locManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean gps_enabled = false;
        // Any exception from isProviderEnabled leaves gps_enabled false, so no updates are
        // requested.
        try {gps_enabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER); } catch(Exception ex) {};

        // The listener object is created once and reused by later calls, so removeUpdates in the
        // button handlers refers to the same object that was registered.
        if (locListener == null) locListener = new MyLocationListener();

        // Minimum time 0 ms and minimum distance 50 m: an update is delivered whenever the device
        // has moved at least 50 metres. With GPS off nothing is requested on this call.
        if(gps_enabled) 			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 50, locListener);

        Cursor1.close();
        }
    }

    //Функция обработчик нажатия на кнопку
    public void onButtonClick_UnSendedDocs(View v)
    {
        // Opens the document list with UnSendedDocs set to true.
        Intent i = new Intent(this, Documents.class);
        i.putExtra("UnSendedDocs",true);
        startActivity(i);
    }

    //Функция обработчик нажатия на кнопку
    public void onButtonClick_ExtFiles(View v)
    {
        Intent i = new Intent(this, ExternalFiles.class);
        startActivity(i);
    }

    //Функция обработчик нажатия на кнопку
    public void onButtonClick_Settings(View v)
    {
        // Asks for a password under request code 4; onActivityResult picks Settings or
        // Settings_user from the answer.
        Intent i = new Intent(this, Password.class);
        i.putExtra("old_value","");
        i.putExtra("Descr","Пароль!");
        startActivityForResult(i,4);

    }

    //Функция обработчик нажатия на кнопку
    public void onButtonClick_ReportSales(View v)
    {
        Intent i = new Intent(this, ReportSales.class);
        startActivity(i);
    }

    //Показываем непрочитанное сообщение из офиса
    void ShowUnreadMessage()
    {
        // Opens only the first row whose IsReaded is the text 'false', so several unread messages
        // are shown one per call. The exchange tasks call this on progress code 99.
        SQLiteDatabase dbSQL = events.getReadableDatabase();
        Cursor Cursor1 = dbSQL.rawQuery("select * from Messages where IsReaded = 'false';", null);
        if (Cursor1.getCount()>0) {
            Cursor1.moveToFirst();
            Intent intent = new Intent(this, Messages.class);
            // Message passes the text and GlobalID passes the row's identifier to the Messages
            // activity.
            intent.putExtra("Message", Cursor1.getString(Cursor1.getColumnIndexOrThrow("Message")));
            intent.putExtra("GlobalID",  Cursor1.getString(Cursor1.getColumnIndexOrThrow("GlobalID")));
            startActivity(intent);
        };
        Cursor1.close();
    }

    //Функция обработчик нажатия на кнопку
    public void onButtonClick_ReportRest(View v)
    {
        Intent i = new Intent(this, ReportRest.class);
        startActivity(i);
    }

    //Функция обработчик нажатия на кнопку
    public void onButtonClick_ReportProgress(View v)
    {
        Intent i = new Intent(this, ReportProgress.class);
        startActivity(i);
    }

    //Функция обработчик нажатия на кнопку
    public void onButtonClick_ReportDebts(View v)
    {
        Intent i = new Intent(this, ReportDebts.class);
        startActivity(i);
    }

    //Функция обработчик нажатия на кнопку
    public void onButtonClick_About(View v)
    {
        Intent i = new Intent(this, About.class);
        startActivity(i);
    }

    //Функция обработчик нажатия на кнопку
    public void onButtonClick_UpdateProgram(View v)
    {
        //Получаем обновление с сервера
        dialog = new ProgressDialog(this);
        dialog.setCancelable(true);
        dialog.setMessage("Зєднання з сервером...");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setProgress(0);
        dialog.setMax(100);
        dialog.show();
        new asynkTAskDownloadUpdate(dialog).execute();
    }


    /**
     * Downloads a new application package and hands it to the system installer. Only the FTP
     * settings branch downloads anything. With the file-transfer connection type the download
     * block is skipped, UploadResult keeps its initial value, and the run ends in the else branch
     * with the download-error message.
     */
    public class asynkTAskDownloadUpdate extends AsyncTask<Void, Integer, Void > {

        int myProgress=0;
        /**
         * Dialog passed in by the button handler; only onPostExecute uses it, while progress text
         * goes to the activity's dialog field.
         */
        ProgressDialog progress;

        public asynkTAskDownloadUpdate(ProgressDialog progress) {
            this.progress = progress;
        };

        @Override
        protected void onPostExecute(Void result) {
            // hide() leaves the dialog object in place; each new run creates its own dialog.
            progress.hide();
        }

        @Override
        protected void onPreExecute() {

            myProgress=0;
        }

        /**
         * Reads UserID and ConnectionType from Const first; the host, port, user and password
         * follow only for the non-file-transfer type.
         */
        protected Void doInBackground(Void... arg0) {
            String UploadResult = "";
            Integer ID_Pocket;
            String ID_Connection;
            Cursor Cursor1;
            SQLiteDatabase dbSQL_Const = events.getReadableDatabase();

            Cursor1 = dbSQL_Const.rawQuery("select * from Const where _id='UserID';", null);
            // A missing UserID row gives 1 in this task; a non-numeric Value makes parseInt throw.
            if (Cursor1.getCount()==0) {ID_Pocket=1;} else
            {
                Cursor1.moveToFirst();
                ID_Pocket= Integer.parseInt( Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")) );
            };
            Cursor1 = dbSQL_Const.rawQuery("select * from Const where _id='ConnectionType';", null);
            // A missing ConnectionType counts as the file-transfer type, compared through the same
            // string resource.
            if (Cursor1.getCount()==0) {ID_Connection=getString(R.string.FileTransfer);} else
            {
                Cursor1.moveToFirst();
                ID_Connection= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
            };

            if (!ID_Connection.equals(getString(R.string.FileTransfer)))
            {	String IP = "";
                String IP_Name = "";
                String IP_Password= "";
                String IP_Port = "21";

                // The update is fetched with the same host, port, user and password rows as the
                // FTP data exchange.
                Cursor1 = dbSQL_Const.rawQuery("select * from Const where _id='ServerIPLocalPhoto';", null);
                if (Cursor1.getCount()==0) {IP=DefaultIP;} else
                {
                    Cursor1.moveToFirst();
                    IP= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                };
                Cursor1 = dbSQL_Const.rawQuery("select * from Const where _id='ServerIPLocalPhotoPort';", null);
                if (Cursor1.getCount()==0) {IP_Port="21";} else
                {
                    Cursor1.moveToFirst();
                    IP_Port= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                };
                Cursor1 = dbSQL_Const.rawQuery("select * from Const where _id='UserLocalPhoto';", null);
                if (Cursor1.getCount()==0) {IP_Name="";} else
                {
                    Cursor1.moveToFirst();
                    IP_Name= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                }
                Cursor1 = dbSQL_Const.rawQuery("select * from Const where _id='PasswordLocalPhoto';", null);
                if (Cursor1.getCount()==0) {IP_Password="";} else
                {
                    Cursor1.moveToFirst();
                    IP_Password= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                };


                //Удаляем старую версию
                publishProgress(5);
                // The package has a fixed .apk name in the external storage root. An old copy is
                // removed first, and a failed delete shows the no-SD-card message.
                File fileWorkFile = new File(Environment.getExternalStorageDirectory().getPath()+"/PeldaVex.apk");
                if (fileWorkFile.exists()) {if(!fileWorkFile.delete()) publishProgress(4); };

                //Получаем нужную версию с сервера
                publishProgress(3);
                // The "NKT_" prefix and the user number go to FileTransfer.DownloadUpdate, whose
                // result string decides what follows.
                UploadResult = FileTransfer.DownloadUpdate(ID_Pocket, IP, IP_Name, IP_Password, "NKT_", IP_Port);
                publishProgress(4);
                // A busy server ends the run with a toast before any install is attempted.
                if (UploadResult.equals(getString(R.string.ServerIsBusy))) { publishProgress(17); return null; }
            }

            // Only TransferIsOver starts installation: an ACTION_VIEW intent with the
            // package-archive MIME type hands the file to the app that handles it. Any exception
            // is printed and the run still closes normally.
            if (UploadResult.equals(getString(R.string.TransferIsOver)))
            {
                try {

                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath()+"/PeldaVex.apk")), "application/vnd.android.package-archive");
                    startActivity(intent);

                    File fileWorkFile = new File(Environment.getExternalStorageDirectory().getPath()+"/PeldaVex.apk");
                    if (!fileWorkFile.exists())  if(!fileWorkFile.delete()) publishProgress(4);
                    publishProgress(5);

                } catch(Exception ex) {
                    ex.printStackTrace();
                };
            } else
            {
                publishProgress(6);
            }
            Cursor1.close();
            return null;
        }

        /**
         * Codes this task publishes: 3, 4, 5 and 6 set the text of the activity's dialog field,
         * and 17 shows a busy-server toast.
         */
        protected void onProgressUpdate(Integer... progr) {
            if (progr[0]==1) {
                Toast.makeText(MyActivity.this, R.string.NoServerConnection, Toast.LENGTH_LONG).show();
            };
            if (progr[0]==2) {
                Toast.makeText(MyActivity.this, R.string.UpDateHasBeenDownloaded, Toast.LENGTH_LONG).show();
            };
            if (progr[0]==3) {
                dialog.setMessage(getString(R.string.LoadingUptade));
            };
            if (progr[0]==4) {
                dialog.setMessage(getString(R.string.NoSDCard));
            }
            if (progr[0]==5) {
                dialog.setMessage(getString(R.string.DownloadingHasEndedUp));
            }
            if (progr[0]==6) {
                dialog.setMessage(getString(R.string.MistakeOccuredDuringDownload));
            }
            if (progr[0]==17) {
                Toast.makeText(MyActivity.this, R.string.ServerIsBusy, Toast.LENGTH_LONG).show();
            };
        }

    };

    /**
     * Loads the working data for a new day. The file-transfer branch downloads zipped NKT_ data
     * and UKT_ stocks; the FTP branch downloads NKT_, UKT_ and RKT_ files and then the FKT_ and
     * CKT_ folders. Each result string is compared with string resources. A busy server or missing
     * rights ends the run, TransferIsOver leads to a SAX load, and a successful main load
     * publishes 2, which rebuilds the tabs.
     */
    public class asynkTAsk extends AsyncTask<Void, Integer, Void > {

        int myProgress=0;
        ProgressDialog progress;

        public asynkTAsk(ProgressDialog progress) {
            this.progress = progress;
        };

        @Override
        protected void onPostExecute(Void result) {
            progress.hide();
        }

        @Override
        protected void onPreExecute() {

            myProgress=0;
        }

        /**
         * Every download result is a string compared with resource texts, so each branch below
         * depends on FileTransfer returning exactly those texts.
         */
        protected Void doInBackground(Void... arg0) {

            Integer ID_Pocket;
            SQLiteDatabase dbSQL_Const = events.getReadableDatabase();
            Cursor Cursor1 = dbSQL_Const.rawQuery("select * from Const where _id='UserID';", null);
            // A missing UserID gives 999 in this task, the number the demo load uses. The upload,
            // update and picture-download tasks fall back to 1.
            if (Cursor1.getCount()==0) {ID_Pocket=999;} else
            {
                Cursor1.moveToFirst();
                ID_Pocket= Integer.parseInt( Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")) );
            };
            String ID_Connection;
            Cursor1 = dbSQL_Const.rawQuery("select * from Const where _id='ConnectionType';", null);
            if (Cursor1.getCount()==0) {ID_Connection=getString(R.string.FileTransfer);} else
            {
                Cursor1.moveToFirst();
                ID_Connection= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
            };

            if (ID_Connection.equals(getString(R.string.FileTransfer)))
            {
                String ServerIPLocal="";
                String ServerIPLocalPort="";
                String ServerIPInternet="";
                // Stays 0 when Const has no ServerPort row; FileTransfer receives the value as is.
                int ServerPort = 0;
                Cursor1 = dbSQL_Const.rawQuery("select * from Const where _id='ServerIPLocal';", null);
                if (Cursor1.getCount()==0) {ServerIPLocal=DefaultIP;} else
                {
                    Cursor1.moveToFirst();
                    ServerIPLocal= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                }
                Cursor1 = dbSQL_Const.rawQuery("select * from Const where _id='ServerIPLocalPort';", null);
                if (Cursor1.getCount()==0) {ServerIPLocalPort=DefaultIP;} else
                {
                    Cursor1.moveToFirst();
                    ServerIPLocalPort= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                }
                Cursor1 = dbSQL_Const.rawQuery("select * from Const where _id='ServerIPInternet';", null);
                if (Cursor1.getCount()==0) {ServerIPInternet=DefaultIP;} else
                {
                    Cursor1.moveToFirst();
                    ServerIPInternet= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                };
                Cursor1 = dbSQL_Const.rawQuery("select * from Const where _id='ServerPort';", null);
                if (Cursor1.getCount()>0) {
                    Cursor1.moveToFirst();
                    ServerPort=  Cursor1.getInt(Cursor1.getColumnIndexOrThrow("Value"));
                }
                publishProgress(5);
                // Main data comes through DownloadDataZipW and stocks through DownloadDataZip, two
                // FileTransfer methods called with the same arguments.
                String UploadResult = FileTransfer.DownloadDataZipW(ID_Pocket, ServerIPLocal, ServerIPInternet, "NKT_" , ServerPort);
                publishProgress(4);
                // UnZipFile runs before the result is checked, so it is called even when the
                // download did not succeed.
                FileTransfer.UnZipFile("NKT_", ID_Pocket);
                if (UploadResult.equals(getString(R.string.ServerIsBusy))) { publishProgress(17); return null; };
                // On TransferIsOver the dialog shows the database load. UpdateDataBaseBySAX
                // returning true publishes 2, which rebuilds the tabs; false publishes 8, an error
                // toast.
                if (UploadResult.equals(getString(R.string.TransferIsOver))) { publishProgress(3);
                    if (DataAdapter.UpdateDataBaseBySAX(events,ID_Pocket)) publishProgress(2); else publishProgress(8);
                } else
                {
                    // Any other result shows the no-connection alert, and the stocks download
                    // below is still tried.
                    publishProgress(1);
                };

                UploadResult = FileTransfer.DownloadDataZip(ID_Pocket, ServerIPLocal, ServerIPInternet, "UKT_" , ServerPort);
                FileTransfer.UnZipFile("UKT_", ID_Pocket);
                if (UploadResult.equals(getString(R.string.ServerIsBusy))) { publishProgress(17); return null; };
                // Stocks are loaded only on TransferIsOver; the return value of UpdateStocksBySAX
                // is not checked.
                if (UploadResult.equals(getString(R.string.TransferIsOver))) { publishProgress(6);
                    DataAdapter.UpdateStocksBySAX(events,ID_Pocket);
                };

                // 7 reports that stocks are done, and 99 opens an unread office message if there
                // is one.
                publishProgress(7);
                publishProgress(99);
            } else
            {
                String ServerIPLocal="";
                String UserFTP="";
                String PasswordFTP="";
                String PortFTP="";

                Cursor1 = dbSQL_Const.rawQuery("select * from Const where _id='ServerIPLocalPhoto';", null);
                if (Cursor1.getCount()==0) {ServerIPLocal=DefaultIP;} else
                {
                    Cursor1.moveToFirst();
                    ServerIPLocal= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                };
                Cursor1 = dbSQL_Const.rawQuery("select * from Const where _id='ServerIPLocalPhotoPort';", null);
                // The FTP port defaults to the text "21" when there is no row.
                if (Cursor1.getCount()==0) {PortFTP="21";} else
                {
                    Cursor1.moveToFirst();
                    PortFTP= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                };
                Cursor1 = dbSQL_Const.rawQuery("select * from Const where _id='UserLocalPhoto';", null);
                if (Cursor1.getCount()==0) {UserFTP="";} else
                {
                    Cursor1.moveToFirst();
                    UserFTP= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                }
                Cursor1 = dbSQL_Const.rawQuery("select * from Const where _id='PasswordLocalPhoto';", null);
                if (Cursor1.getCount()==0) {PasswordFTP="";} else
                {
                    Cursor1.moveToFirst();
                    PasswordFTP= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                };
                publishProgress(5);
                String UploadResult = FileTransfer.DownloadDataFTP(ID_Pocket,ServerIPLocal, UserFTP, PasswordFTP, "NKT_" , PortFTP);
                publishProgress(4);
                if (UploadResult.equals(getString(R.string.ServerIsBusy))) { publishProgress(17); return null; };
                // NoRightFileSysytem from an FTP download ends the run with code 18, an alert
                // showing that resource's text.
                if (UploadResult.equals(getString(R.string.NoRightFileSysytem))) { publishProgress(18); return null; };

                if (UploadResult.equals(getString(R.string.TransferIsOver)))
                {
                    publishProgress(3);
                    if (DataAdapter.UpdateDataBaseBySAX(events,ID_Pocket)) publishProgress(2); else publishProgress(8);
                } else
                {
                    publishProgress(1);
                };
                UploadResult = FileTransfer.DownloadDataFTP(ID_Pocket, ServerIPLocal, UserFTP, PasswordFTP, "UKT_" , PortFTP);
                if (UploadResult.equals(getString(R.string.ServerIsBusy))) { publishProgress(17); return null; };
                if (UploadResult.equals(getString(R.string.NoRightFileSysytem))) { publishProgress(18); return null; };
                if (UploadResult.equals(getString(R.string.TransferIsOver))) { publishProgress(6);
                    DataAdapter.UpdateStocksBySAX(events,ID_Pocket);
                };


                // RKT_ is loaded with UpdateRNsBySAX on TransferIsOver; other results pass on to
                // the folder downloads.
                UploadResult = FileTransfer.DownloadDataFTP(ID_Pocket,ServerIPLocal, UserFTP, PasswordFTP, "RKT_" , PortFTP);
                if (UploadResult.equals(getString(R.string.ServerIsBusy))) { publishProgress(17); return null; };
                if (UploadResult.equals(getString(R.string.NoRightFileSysytem))) { publishProgress(18); return null; };

                if (UploadResult.equals(getString(R.string.TransferIsOver)))
                {
                    publishProgress(6);
                    DataAdapter.UpdateRNsBySAX(events,ID_Pocket);
                };

                //Дополнительные файлы и каталог
                UploadResult = FileTransfer.DownloadFolderDataFTP(ID_Pocket,ServerIPLocal, UserFTP, PasswordFTP, "FKT_" , PortFTP, "/MobileTrade/ExtFiles");

                // The FKT_ and CKT_ downloads fill folders on the device. Only a busy server ends
                // the run; a success just changes the dialog text.
                if (UploadResult.equals(getString(R.string.ServerIsBusy))) { publishProgress(17); return null; };
                if (UploadResult.equals(getString(R.string.TransferIsOver)))
                {
                    publishProgress(6);
                };

                UploadResult = FileTransfer.DownloadFolderDataFTP(ID_Pocket, ServerIPLocal, UserFTP, PasswordFTP, "CKT_" , PortFTP, "/MobileTrade/Catalog");
                if (UploadResult.equals(getString(R.string.ServerIsBusy))) { publishProgress(17); return null; };
                if (UploadResult.equals(getString(R.string.TransferIsOver)))
                {
                    publishProgress(6);
                };
                publishProgress(7);
                publishProgress(99);
            };
            Cursor1.close();
            return null;
        }

        /**
         * Runs on the UI thread, which is why the tab rebuild for code 2 is done here and not in
         * doInBackground. 1, 17 and 18 are alerts, 3 to 7 change the dialog text, 8 is an error
         * toast and 99 shows an unread message.
         */
        protected void onProgressUpdate(Integer... progr) {
            if (progr[0]==1) {
                AlertDialog.Builder ad = new AlertDialog.Builder(MyActivity.this);
                ad.setTitle("Помилка при обміні");
                ad.setMessage("Немає зєднання з сервером!");
                ad.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int arg1) { dialog.dismiss();}
                });
                AlertDialog alert = ad.create();
                alert.show();
            };
            if (progr[0]==2) {
                mTabHost.setCurrentTab(0);
                mTabHost.clearAllTabs();
                Intent PlanVisitov1 = new Intent(MyActivity.this, PlanVisitov.class);
                Intent AllDocs = new Intent(MyActivity.this, AllDocuments.class);

                // Reconnects so the rebuilt tabs and later tasks use a helper over the freshly
                // loaded data.
                events = DataAdapter.ConnectDataBase(MyActivity.this);

                SQLiteDatabase dbSQL = events.getWritableDatabase();
                Cursor Cursor1 = dbSQL.rawQuery("select * from Const where _id='DeliveryMode';", null);
                if (Cursor1.getCount()!=0){
                    Cursor1.moveToFirst();
                    if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("true")) PlanVisitov1 = new Intent(MyActivity.this, PlanDelivery.class);
                };
                Cursor1.close();

                // Fresh tag numbers, as in onActivityResult.
                TabID=TabID+1;
                mTabHost.addTab(mTabHost.newTabSpec("tab_test"+TabID.toString()).setIndicator("Клієнти "+DataAdapter.GetDBID( MyActivity.this )).setContent(PlanVisitov1));
                TabID=TabID+1;
                mTabHost.addTab(mTabHost.newTabSpec("tab_test"+TabID.toString()).setIndicator("Документи").setContent(AllDocs))	;
                mTabHost.addTab(thirdTab);
                mTabHost.setCurrentTab(0);

                Toast.makeText(MyActivity.this, "Дані оновлено!!!", Toast.LENGTH_LONG).show();

            };
            if (progr[0]==3) {
                dialog.setMessage("Завантаження даних в БД...");
            };
            if (progr[0]==4) {
                dialog.setMessage("Обрабка даних...");
            }
            if (progr[0]==5) {
                dialog.setMessage("Отримання даних...");
            }

            if (progr[0]==6) {
                dialog.setMessage("Завантаження залишків в БД...");
            };
            if (progr[0]==7) {
                dialog.setMessage("Залишки завантажено");
            };
            if (progr[0]==8) {
                Toast.makeText(MyActivity.this, R.string.TransferError, Toast.LENGTH_LONG).show();
            };

            if (progr[0]==17) {
                AlertDialog.Builder ad = new AlertDialog.Builder(MyActivity.this);
                ad.setTitle("Помилка при обміні");
                ad.setMessage(getString(R.string.ServerIsBusy));
                ad.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int arg1) { dialog.dismiss();}
                });
                AlertDialog alert = ad.create();
                alert.show();
            }
            if (progr[0]==18) {
                AlertDialog.Builder ad = new AlertDialog.Builder(MyActivity.this);
                ad.setTitle("Помилка при обміні");
                ad.setMessage(getString(R.string.NoRightFileSysytem));
                ad.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int arg1) { dialog.dismiss();}
                });
                AlertDialog alert = ad.create();
                alert.show();
            }

            if (progr[0]==99) ShowUnreadMessage();
        }

    };

    /**
     * Builds a demo database. The DeliveryMode flag is read, FileTransfer.DownloadDataDemo fetches
     * data for that mode, and the result is loaded under user number 999. Progress codes work as
     * in asynkTAsk.
     */
    public class asynkTAskDemo extends AsyncTask<Void, Integer, Void > {

        int myProgress=0;
        ProgressDialog progress;

        public asynkTAskDemo(ProgressDialog progress) {
            this.progress = progress;
        };

        @Override
        protected void onPostExecute(Void result) {
            progress.hide();
        }

        @Override
        protected void onPreExecute() {

            myProgress=0;
        }

        protected Void doInBackground(Void... arg0) {

            publishProgress(5);

            // Stays false when the row is missing or its Value is not "true".
            Boolean DeliveryMode=false;

            SQLiteDatabase dbSQL = events.getWritableDatabase();
            Cursor Cursor1 = dbSQL.rawQuery("select * from Const where _id='DeliveryMode';", null);
            if (Cursor1.getCount()!=0){
                Cursor1.moveToFirst();
                if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("true")) DeliveryMode=true;
            };
            Cursor1.close();

            // Passes the activity as context plus the mode flag; only TransferIsOver continues to
            // the load.
            String UploadResult = FileTransfer.DownloadDataDemo(MyActivity.this, DeliveryMode);
            if (UploadResult.equals(getString(R.string.TransferIsOver)))
            {
                publishProgress(3);
                // 999 is the number asynkTAsk uses when Const has no UserID.
                if (DataAdapter.UpdateDataBaseBySAX(events,999)) publishProgress(2); else publishProgress(8);
                // The unread-message check runs only after a successful download.
                publishProgress(99);
            } else
            {
                publishProgress(1);
            };
            return null;
        }

        /**
         * Same handling as asynkTAsk for the codes this task publishes: 1 alert, 2 tab rebuild, 3
         * and 5 dialog text, 8 error toast, 99 unread message.
         */
        protected void onProgressUpdate(Integer... progr) {
            if (progr[0]==1) {
                AlertDialog.Builder ad = new AlertDialog.Builder(MyActivity.this);
                ad.setTitle("Помилка при обміні");
                ad.setMessage("Немає зєднання з сервером!");
                ad.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int arg1) { dialog.dismiss();}
                });
                AlertDialog alert = ad.create();
                alert.show();
            };
            if (progr[0]==2) {
                mTabHost.setCurrentTab(0);
                mTabHost.clearAllTabs();
                Intent PlanVisitov1 = new Intent(MyActivity.this, PlanVisitov.class);
                Intent AllDocs = new Intent(MyActivity.this, AllDocuments.class);

                events = DataAdapter.ConnectDataBase(MyActivity.this);
                SQLiteDatabase dbSQL = events.getWritableDatabase();
                Cursor Cursor1 = dbSQL.rawQuery("select * from Const where _id='DeliveryMode';", null);
                if (Cursor1.getCount()!=0){
                    Cursor1.moveToFirst();
                    if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")).equals("true")) PlanVisitov1 = new Intent(MyActivity.this, PlanDelivery.class);
                };
                Cursor1.close();

                TabID=TabID+1;
                mTabHost.addTab(mTabHost.newTabSpec("tab_test"+TabID.toString()).setIndicator("Клієнти "+DataAdapter.GetDBID( MyActivity.this )).setContent(PlanVisitov1));
                TabID=TabID+1;
                mTabHost.addTab(mTabHost.newTabSpec("tab_test"+TabID.toString()).setIndicator("Документи").setContent(AllDocs))	;
                mTabHost.addTab(thirdTab);
                mTabHost.setCurrentTab(0);

                Toast.makeText(MyActivity.this, "Дані оновлено!!!", Toast.LENGTH_LONG).show();
            };
            if (progr[0]==3) {
                dialog.setMessage("Завантаження даних в БД...");
            };

            if (progr[0]==5) {
                dialog.setMessage("Отримання даних...");
            }
            if (progr[0]==8) {
                Toast.makeText(MyActivity.this, R.string.TransferError, Toast.LENGTH_LONG).show();
            };

            if (progr[0]==99) ShowUnreadMessage();
        }

    };

    // Text written into the upload and route files: the characters XML reserves become entities.
    static String xmlText(String t) {
        // String.valueOf turns a null column into the text "null". The ampersand is replaced
        // first, so the entities added for the angle brackets are not escaped again: "A&B <x>"
        // becomes "A&amp;B &lt;x&gt;". Quotes are left as they are, which is enough inside element
        // text.
        return String.valueOf(t).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // The upload finds its row errors on its worker thread; their toast is shown on the UI thread.
    void toastOnUiThread(final int message) {
        // message is final so the anonymous Runnable can capture it; the toast appears once the UI
        // thread runs the queued Runnable.
        runOnUiThread(new Runnable() { public void run() { Toast.makeText(MyActivity.this, message, Toast.LENGTH_LONG).show(); } });
    }

    /**
     * Sends the day's work to the server. It deletes old exchange files and fetches order statuses
     * (TKT_). It writes open documents, their lines, new clients, payments, answers and today's
     * marked points to Upload_<user>.xml, and lets DataAdapter.MatchDocss mark documents. Then it
     * sends the file, fetches stocks (and, on FTP, the extra folders), and builds and sends
     * today's route as a KML file.
     */
    public class asynkTaskUpload extends AsyncTask<Void, Integer, Void > {

        int myProgress=0;
        ProgressDialog progress;

        public asynkTaskUpload(ProgressDialog progress) {
            this.progress = progress;
        };

        @Override
        protected void onPostExecute(Void result) {
            progress.hide();
        }

        @Override
        protected void onPreExecute() {

            myProgress=0;
        }

        /**
         * The whole upload runs on the worker thread. Early returns skip all later steps and the
         * final code 99, while onPostExecute still hides the dialog.
         */
        protected Void doInBackground(Void... arg0) {

            //Удаляем старые файлы на телефоне
            try {
                // Lists the external storage root. If list() returns null the loop throws, and the
                // catch shows error 4, but the upload goes on.
                File dir = new File(Environment.getExternalStorageDirectory().getPath());
                String[] children = dir.list();

                for (int i=0; i<children.length; i++) {
                    // Names longer than 6 characters are at least 7 long, so all four prefix
                    // substrings are in range. "Upload_12.xml" is removed by the Upload_ test and
                    // "Route_12_x.kml" by the Route_ test; delete failures are ignored.
                    if (children[i].length()>6)
                    {
                        if (children[i].substring(0, 6).equals("Route_")) if (!new File(Environment.getExternalStorageDirectory().getPath()+"/"+children[i]).delete()) {} ;
                        if (children[i].substring(0, 4).equals("NKT_")) if (!new File(Environment.getExternalStorageDirectory().getPath()+"/"+children[i]).delete()) {} ;
                        if (children[i].substring(0, 4).equals("TKT_")) if (!new File(Environment.getExternalStorageDirectory().getPath()+"/"+children[i]).delete()) {} ;
                        if (children[i].substring(0, 7).equals("Upload_")) if (!new File(Environment.getExternalStorageDirectory().getPath()+"/"+children[i]).delete()) {} ;
                    }
                };
            } catch (Exception ex) {publishProgress(4);};

            Cursor Cursor1;
            Integer ID_Pocket;
            SQLiteDatabase dbSQL = events.getWritableDatabase();
            Cursor1 = dbSQL.rawQuery("select * from Const where _id='UserID';", null);
            // A missing UserID gives 1 in this task.
            if (Cursor1.getCount()==0) {ID_Pocket=1;} else
            {
                Cursor1.moveToFirst();
                ID_Pocket= Integer.parseInt( Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")) );
            };
            String ID_Connection;
            Cursor1 = dbSQL.rawQuery("select * from Const where _id='ConnectionType';", null);
            if (Cursor1.getCount()==0) {ID_Connection=getString(R.string.FileTransfer);} else
            {
                Cursor1.moveToFirst();
                ID_Connection= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
            };
            String UploadResult;

            //Получаем статусы заказов
            if (ID_Connection.equals(getString(R.string.FileTransfer)))
            {
                // File-transfer branch: order statuses arrive as a zipped TKT_ file for this user.
                String ServerIPLocal="";
                String ServerIPInternet="";
                int ServerPort = 0;
                Cursor1 = dbSQL.rawQuery("select * from Const where _id='ServerIPLocal';", null);
                if (Cursor1.getCount()==0) {ServerIPLocal=DefaultIP;} else
                {
                    Cursor1.moveToFirst();
                    ServerIPLocal= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                }
                Cursor1 = dbSQL.rawQuery("select * from Const where _id='ServerIPInternet';", null);
                if (Cursor1.getCount()==0) {ServerIPInternet=DefaultIP;} else
                {
                    Cursor1.moveToFirst();
                    ServerIPInternet= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                };
                Cursor1 = dbSQL.rawQuery("select * from Const where _id='ServerPort';", null);
                if (Cursor1.getCount()>0) {
                    Cursor1.moveToFirst();
                    ServerPort=  Cursor1.getInt(Cursor1.getColumnIndexOrThrow("Value"));
                }

                publishProgress(11);
                String UploadResult1 = FileTransfer.DownloadDataZip(ID_Pocket,ServerIPLocal, ServerIPInternet, "TKT_" , ServerPort);
                FileTransfer.UnZipFile("TKT_", ID_Pocket);
                if (UploadResult1.equals(getString(R.string.ServerIsBusy))) { publishProgress(17); return null; };
                // After a completed download, UpdateTickets returning false publishes 2, an error
                // toast; a true result shows nothing.
                if (UploadResult1.equals(getString(R.string.TransferIsOver))&&!DataAdapter.UpdateTickets(events,ID_Pocket)) { publishProgress(2); };
                if (UploadResult1.equals(getString(R.string.ServerIsBusy))) { publishProgress(17); return null; };

            } else
            {
                String ServerIPLocal="";
                String UserFTP="";
                String PasswordFTP="";
                String PortFTP="";

                Cursor1 = dbSQL.rawQuery("select * from Const where _id='ServerIPLocalPhoto';", null);
                if (Cursor1.getCount()==0) {ServerIPLocal=DefaultIP;} else
                {
                    Cursor1.moveToFirst();
                    ServerIPLocal= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                };
                Cursor1 = dbSQL.rawQuery("select * from Const where _id='ServerIPLocalPhotoPort';", null);
                if (Cursor1.getCount()==0) {PortFTP="21";} else
                {
                    Cursor1.moveToFirst();
                    PortFTP= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                };
                Cursor1 = dbSQL.rawQuery("select * from Const where _id='UserLocalPhoto';", null);
                if (Cursor1.getCount()>0) {
                    Cursor1.moveToFirst();
                    UserFTP= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                }
                Cursor1 = dbSQL.rawQuery("select * from Const where _id='PasswordLocalPhoto';", null);
                if (Cursor1.getCount()>0) {
                    Cursor1.moveToFirst();
                    PasswordFTP= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                };

                publishProgress(11);
                // FTP branch: TransferError and NoConnection end the run with alert 19, and a busy
                // server with alert 17. In these cases nothing is written to the upload file.
                UploadResult = FileTransfer.DownloadDataFTP(ID_Pocket,ServerIPLocal, UserFTP, PasswordFTP, "TKT_" , PortFTP);
                if (UploadResult.equals(getString(R.string.TransferError))) { publishProgress(19); return null; };
                if (UploadResult.equals(getString(R.string.ServerIsBusy))) { publishProgress(17); return null; };
                if (UploadResult.equals(getString(R.string.NoConnection))) { publishProgress(19); return null; };
                if (UploadResult.equals(getString(R.string.TransferIsOver))&&!DataAdapter.UpdateTickets(events,ID_Pocket)) { publishProgress(2); };
            };


            publishProgress(13);

            try
            {
                String CurrentDate;

                //Кодировка файла выгрузки
                Cursor1 = dbSQL.rawQuery("select * from Const where _id='CodePageType';", null);
                String CodePageName;
                // CodePageType names the charset of the upload file, UTF-8 when there is no row.
                // An unknown name makes the OutputStreamWriter constructor throw, which the outer
                // catch reports as error 4.
                if (Cursor1.getCount()==0) {CodePageName="UTF-8";} else
                {
                    Cursor1.moveToFirst();
                    CodePageName=Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                };

                //Определяем используем ли документы оценки
                boolean SalesTemplatesExist = false;
                // Any row in SalesTemplates adds a TemplateStatus element to every exported line.
                if (dbSQL.rawQuery("select * from SalesTemplates;", null).getCount()!=0){
                    SalesTemplatesExist = true;
                };

                // Upload_<user>.xml in the storage root, for example Upload_12.xml for user 12;
                // the Upload_ clean-up at the start removes earlier copies.
                File fileSD = new File(Environment.getExternalStorageDirectory().getPath()+"/Upload_"+ID_Pocket.toString()+".xml");

                // A false createNewFile only shows the no-card toast; the write is still
                // attempted.
                if (!fileSD.exists()) { if(!fileSD.createNewFile()) { publishProgress( 3 );  }};

                // FileOutputStream opened without append replaces any previous content of the
                // file.
                BufferedWriter outFile = new BufferedWriter( new OutputStreamWriter(new FileOutputStream(fileSD),	CodePageName));

                // Root element of the dataset; every section below adds child elements until it is
                // closed at the end.
                outFile.write( "<?xml version=\"1.0\" standalone=\"yes\"?>" );
                outFile.newLine();
                outFile.write( "<MTdbDataSet xmlns=\"http://tempuri.org/MTdbDataSet.xsd\">" );
                outFile.newLine();

                //Schet_Nomenklatura
                Cursor CursorNomenklatura = dbSQL.rawQuery("select Schet_Nomenklatura.NomenklaturaID,  Schet_Nomenklatura.Kolichestvo, Schet_Nomenklatura.Cena, Schet_Nomenklatura._id, Schet_Nomenklatura.SchetID, Schet_Nomenklatura.Discount, Schet_Nomenklatura.KolichestvoUpr, Schet_Nomenklatura.TemplateStatus from Schet_Nomenklatura LEFT JOIN Schet ON (Schet_Nomenklatura.SchetID = Schet._id) where ((Schet.DocState =0) OR (Schet.DocState =3)) AND ((Schet_Nomenklatura.Kolichestvo > 0) OR (Schet_Nomenklatura.KolichestvoUpr > 0)  OR (Schet.DocType =2) );", null);
                // Selects lines of documents in DocState 0 or 3 that have a positive quantity in
                // either unit, plus every line of a DocType 2 document regardless of quantity.
                while (CursorNomenklatura.moveToNext())
                {
                    try
                    {
                        // A NomenklaturaID stored as the text "null" skips the line. A real SQL
                        // NULL makes getString return null and equals throw. That failure, like
                        // any other in a line, goes to the catch below, which shows a toast,
                        // closes the file and ends the whole upload. The later sections skip only
                        // the bad row.
                        if (!CursorNomenklatura.getString(0).equals("null")) {
                            outFile.write("  <Schet_Nomenklatura>"); outFile.newLine();
                            outFile.write("     <NomenklaturaID>"+ CursorNomenklatura.getString(0)+"</NomenklaturaID>"); outFile.newLine();
                            // If reading the quantity throws, 0 is written instead; a null value
                            // does not throw and is written as "null".
                            try{outFile.write("     <Kolichestvo>"+CursorNomenklatura.getString(1)+"</Kolichestvo>"); }catch(Exception ex){ outFile.write("     <Kolichestvo>0</Kolichestvo>"); };
                            outFile.newLine();
                            outFile.write("     <Cena>"+CursorNomenklatura.getString(2) +"</Cena>"); outFile.newLine();

                            outFile.write("     <ID>"+ CursorNomenklatura.getString(3)+"</ID>"); ;outFile.newLine();
                            outFile.write("     <SchetID>"+ CursorNomenklatura.getString(4)+"</SchetID>"); ;outFile.newLine();
                            outFile.write("     <Discount>"+ CursorNomenklatura.getString(5)+"</Discount>"); ;outFile.newLine();

                            try{outFile.write("     <KolichestvoUpr>"+CursorNomenklatura.getString(6)+"</KolichestvoUpr>"); }catch(Exception ex){ outFile.write("     <KolichestvoUpr>0</KolichestvoUpr>"); };
                            outFile.newLine();
                            // SummaUpr, IsOld and Summa are written as 0 for every line.
                            outFile.write("     <SummaUpr>0</SummaUpr>");outFile.newLine();
                            outFile.write("     <IsOld>0</IsOld>");outFile.newLine();
                            outFile.write("     <Summa>0</Summa>");outFile.newLine();

                            if (SalesTemplatesExist)
                            {
                                outFile.write("     <TemplateStatus>"+ CursorNomenklatura.getString(7)+"</TemplateStatus>");outFile.newLine();
                            }

                            outFile.write( "  </Schet_Nomenklatura>" );
                            outFile.newLine();
                        };
                    }
                    catch(Exception ex) { toastOnUiThread(R.string.ErrorPreparingMerchants); outFile.close();	return null;} ;
                };


                //Schet_NewClient
                Cursor CursorNewClient = dbSQL.rawQuery("select * from Schet_NewClient LEFT JOIN Schet ON (Schet_NewClient.SchetID = Schet._id) where ((Schet.DocState =0) OR (Schet.DocState =3));", null);
                // New-client cards of open documents. The query uses select * over a join, so the
                // indexes follow Schet_NewClient's column order, then Schet's: index 1 is written
                // as SchetID and 2 as Client_Name. Rows whose name is the text "null" are skipped,
                // and a failing row shows a toast while the loop continues.
                while (CursorNewClient.moveToNext())
                {
                    try{
                        if (!CursorNewClient.getString(2).equals("null")) {
                            outFile.write("  <Schet_NewClient>"); outFile.newLine();
                            outFile.write("     <SchetID>"+CursorNewClient.getString(1)+"</SchetID>"); outFile.newLine();
                            outFile.write("     <Client_Name>"+xmlText(CursorNewClient.getString(2))+"</Client_Name>"); outFile.newLine();
                            outFile.write("     <Client_INN>"+ xmlText(CursorNewClient.getString(3))+"</Client_INN>"); outFile.newLine();
                            outFile.write("     <Client_EDRPOU>"+ xmlText(CursorNewClient.getString(4))+"</Client_EDRPOU>"); ;outFile.newLine();
                            outFile.write("     <Client_NomSvid>"+ xmlText(CursorNewClient.getString(5))+"</Client_NomSvid>"); ;outFile.newLine();
                            outFile.write("     <Client_NomDog>"+ xmlText(CursorNewClient.getString(6))+"</Client_NomDog>"); ;outFile.newLine();
                            outFile.write("     <Client_DataDog>"+ xmlText(CursorNewClient.getString(7))+"</Client_DataDog>"); ;outFile.newLine();
                            outFile.write("     <Client_Adress>"+xmlText(CursorNewClient.getString(8))+"</Client_Adress>"); outFile.newLine();
                            outFile.write("     <Client_Phone>"+ xmlText(CursorNewClient.getString(9))+"</Client_Phone>"); ;outFile.newLine();
                            outFile.write("     <Client_Person>"+ xmlText(CursorNewClient.getString(10))+"</Client_Person>"); ;outFile.newLine();
                            outFile.write("     <TT_NAME>"+ xmlText(CursorNewClient.getString(11))+"</TT_NAME>"); ;outFile.newLine();
                            outFile.write("     <TT_Adress>"+ xmlText(CursorNewClient.getString(12))+"</TT_Adress>"); ;outFile.newLine();
                            outFile.write("     <TT_Phone>"+xmlText(CursorNewClient.getString(13))+"</TT_Phone>"); outFile.newLine();
                            outFile.write("     <TT_Person>"+ xmlText(CursorNewClient.getString(14))+"</TT_Person>"); ;outFile.newLine();
                            outFile.write("     <TT_OutCity>"+ CursorNewClient.getString(15)+"</TT_OutCity>"); ;outFile.newLine();
                            outFile.write("     <TT_PayDays>"+ xmlText(CursorNewClient.getString(16))+"</TT_PayDays>"); ;outFile.newLine();
                            outFile.write("     <Comment>"+ xmlText(CursorNewClient.getString(17))+"</Comment>"); ;outFile.newLine();
                            outFile.write("     <Client_Passport>"+ xmlText(CursorNewClient.getString(18))+"</Client_Passport>"); ;outFile.newLine();

                            outFile.write( "  </Schet_NewClient>" );
                            outFile.newLine();
                        };
                    }
                    catch(Exception ex) { toastOnUiThread(R.string.ErrorPreparingNewClients);	} ;
                };


                //DocumentyKontragenta
                Cursor CursorDocs = dbSQL.rawQuery("select Schet._id,  Schet.DocNumber, Schet.DocDate, Schet.DocType, Schet.KontragentID, Schet.PriceTypeID, Schet.DocTime, " +
                        "Schet.Comment, Schet.PayNow, Schet.ArrivalDate, Schet.PayWithDiscountNow, Schet.PayWithPrint, Schet.SelfDelivery, Schet.IgnoreDebt, Schet.OperatorProcessing, Schet.WithoutPay, Schet.OrderNum, Schet.WarehouseID, Schet.SummaPay, Schet.DocTimeEnd, Schet.TotalAmount " +
                        "from Schet LEFT JOIN Schet_Nomenklatura ON (Schet_Nomenklatura.SchetID = Schet._id) where ((Schet.DocState =0) OR (Schet.DocState =3))  AND (" +
                        "(Schet_Nomenklatura.Kolichestvo > 0) OR (Schet_Nomenklatura.KolichestvoUpr > 0) OR (Schet.DocType = 3) OR (Schet.DocType = 5) OR (Schet.DocType =7)  OR (Schet.DocType = 8) OR (Schet.DocType =2)) GROUP BY Schet._id,  Schet.DocNumber, Schet.DocDate, Schet.DocType, " +
                        "Schet.KontragentID, Schet.PriceTypeID, Schet.DocTime, " +
                        "Schet.Comment, Schet.PayNow, Schet.ArrivalDate, Schet.PayWithDiscountNow, Schet.PayWithPrint, Schet.SelfDelivery, Schet.IgnoreDebt, Schet.OperatorProcessing, Schet.WithoutPay, Schet.OrderNum, Schet.WarehouseID, Schet.SummaPay;", null);
                // MinSum of 0, or no MinSum row, turns the minimum-order check off.
                int MinSum=0;
                Cursor CursorMinSum = dbSQL.rawQuery("select * from Const where _id='MinSum';", null);
                if (CursorMinSum.getCount()>0)
                {
                    CursorMinSum.moveToFirst();
                    MinSum=  CursorMinSum.getInt(CursorMinSum.getColumnIndexOrThrow("Value"));
                };
                CursorMinSum.close();
                // GROUP BY over the document columns makes each qualifying document appear once,
                // even though the join yields one row per line.
                while (CursorDocs.moveToNext())
                {
                    try {

                        //Заказы меньше минимальной суммы не отправляем
                        if ((MinSum>0)&&(CursorDocs.getString(3).equals("1")))
                        {
                            // For order documents (DocType "1"), the line totals in SummaAll are
                            // added up. With MinSum 500 and lines of 120.5 and 300, the sum 420.5
                            // is short: if WithoutPay, index 15, is "0", the document gets
                            // DocState 1 and is left out of this and later uploads, which take
                            // only states 0 and 3. With WithoutPay "1" it is sent anyway. Its
                            // lines were already written in the Schet_Nomenklatura section above.
                            Cursor CursorT = dbSQL.rawQuery("select * from Schet_Nomenklatura where SchetID="+CursorDocs.getString(0)+";", null);
                            float Tempfloat=0;
                            while (CursorT.moveToNext())
                            {
                                Tempfloat+=Float.parseFloat(CursorT.getString(CursorT.getColumnIndexOrThrow("SummaAll")));
                            };
                            if ((MinSum>Tempfloat)&&(CursorDocs.getString(15).equals("0"))) {
                                ContentValues cv = new ContentValues();
                                cv.put("DocState", 1);
                                String[] args = {CursorDocs.getString(0)};
                                dbSQL.update("Schet", cv, "_id=?", args);
                                continue;

                            };
                            CursorT.close();
                        }
                        // Document element. Index 4 is written both as TorgTochkaID and as TT_1C.
                        // KontragentID, Summa, MerchType and FirmID are fixed at 0, and the two
                        // name fields hold a single space.
                        outFile.write("  <DocumentyKontragenta>");
                        outFile.newLine();
                        outFile.write("     <ID>"+CursorDocs.getString(0)+"</ID>");	outFile.newLine();
                        outFile.write("     <DocNumber>"+CursorDocs.getString(1)+"</DocNumber>");	outFile.newLine();
                        outFile.write("     <DocDate>"+CursorDocs.getString(2)+"</DocDate>");	outFile.newLine();
                        // xml:space="preserve" asks the XML reader to keep that single space as
                        // content.
                        outFile.write("     <DocTypeName xml:space=\"preserve\"> </DocTypeName>");outFile.newLine();
                        outFile.write("     <DocTypeID>"+CursorDocs.getString(3)+"</DocTypeID>");	outFile.newLine();
                        outFile.write("     <TorgTochkaID>"+CursorDocs.getString(4)+"</TorgTochkaID>");	outFile.newLine();
                        outFile.write("     <TorgTochkaName xml:space=\"preserve\"> </TorgTochkaName>");outFile.newLine();
                        outFile.write("     <Summa>0</Summa>"); outFile.newLine();
                        outFile.write("     <PriceType>"+CursorDocs.getString(5)+"</PriceType>");	outFile.newLine();
                        outFile.write("     <KontragentID>0</KontragentID>");outFile.newLine();
                        outFile.write("     <TT_1C>"+CursorDocs.getString(4)+"</TT_1C>");outFile.newLine();
                        outFile.write("     <DocTime>"+CursorDocs.getString(6)+"</DocTime>");outFile.newLine();
                        outFile.write("     <MerchType>0</MerchType>");
                        outFile.newLine();
                        outFile.write("     <FirmID>0</FirmID>");outFile.newLine();
                        // Comment and OrderNum go through xmlText; the other columns are written
                        // as they come from the cursor.
                        outFile.write("     <Comment>"+xmlText(CursorDocs.getString(7))+"</Comment>");outFile.newLine();
                        outFile.write("     <PayNow>"+CursorDocs.getString(8)+"</PayNow>");outFile.newLine();
                        outFile.write("     <ArrivalDate>"+CursorDocs.getString(9)+"</ArrivalDate>");outFile.newLine();
                        outFile.write("     <PayWithDiscountNow>"+CursorDocs.getString(10)+"</PayWithDiscountNow>");outFile.newLine();
                        outFile.write("     <PayWithPrint>"+CursorDocs.getString(11)+"</PayWithPrint>");outFile.newLine();
                        outFile.write("     <SelfDelivery>"+CursorDocs.getString(12)+"</SelfDelivery>");outFile.newLine();
                        outFile.write("     <IgnoreDebt>"+CursorDocs.getString(13)+"</IgnoreDebt>");outFile.newLine();
                        outFile.write("     <OperatorProcessing>"+CursorDocs.getString(14)+"</OperatorProcessing>");outFile.newLine();
                        outFile.write("     <WithoutPay>"+CursorDocs.getString(15)+"</WithoutPay>");outFile.newLine();
                        outFile.write("     <OrderNum>"+xmlText(CursorDocs.getString(16))+"</OrderNum>");outFile.newLine();
                        outFile.write("     <WarehouseID>"+CursorDocs.getString(17)+"</WarehouseID>");outFile.newLine();
                        outFile.write("     <SummaPay>"+CursorDocs.getString(18)+"</SummaPay>");outFile.newLine();
                        outFile.write("     <DocTimeEnd>"+CursorDocs.getString(19)+"</DocTimeEnd>");outFile.newLine();
                        //Если общее количество не задано, считаем его по строкам документа
                        if((CursorDocs.getString(20)==null)||(CursorDocs.getString(20).equals("0"))||(CursorDocs.getString(20).equals("")))
                        {
                            // When TotalAmount is null, "0" or empty, it is recomputed from the
                            // lines as Kolichestvo plus KolichestvoUpr. Lines (2, 0.5) and (1, 0)
                            // give 3.5, written as "3.500" with the device locale's decimal
                            // separator. Otherwise the stored value is written unchanged.
                            Cursor CursorT = dbSQL.rawQuery("select * from Schet_Nomenklatura where SchetID="+CursorDocs.getString(0)+";", null);
                            float Tempfloat=0;
                            while (CursorT.moveToNext())
                            {
                                Tempfloat+=Float.parseFloat(CursorT.getString(CursorT.getColumnIndexOrThrow("Kolichestvo")))+Float.parseFloat(CursorT.getString(CursorT.getColumnIndexOrThrow("KolichestvoUpr")));
                            };
                            outFile.write("     <TotalAmount>"+new DecimalFormat("0.000").format(Tempfloat)+"</TotalAmount>");outFile.newLine();
                            CursorT.close();
                        } else  {outFile.write("     <TotalAmount>"+CursorDocs.getString(20)+"</TotalAmount>");outFile.newLine();}
                        outFile.write("  </DocumentyKontragenta>");
                        outFile.newLine();
                    }

                    catch(Exception ex) { toastOnUiThread(R.string.ErrorPreparingDocuments);	};
                }


                //Schet_Oplata
                Cursor CursorPay = dbSQL.rawQuery("select Schet_Pay.SchetID,  Schet_Pay.DocNumber, Schet_Pay.DocDate, Schet_Pay.Summa, Schet_Pay.PaymentFailureID from Schet_Pay LEFT JOIN Schet ON (Schet_Pay.SchetID = Schet._id) where (Schet.DocState =0) OR (Schet.DocState = 3);", null);
                // One Schet_Oplata element for each payment that belongs to a document in state 0
                // or 3; a failing row shows a toast and is skipped.
                while (CursorPay.moveToNext())
                {
                    try {
                        outFile.write("  <Schet_Oplata>"); outFile.newLine();
                        outFile.write("     <SchetID>"+CursorPay.getString(0)+"</SchetID>"); outFile.newLine();
                        outFile.write("     <DocNumber>"+CursorPay.getString(1)+"</DocNumber>");outFile.newLine();
                        outFile.write("     <DocDate>"+CursorPay.getString(2)+"</DocDate>");	outFile.newLine();
                        outFile.write("     <Summa>"+CursorPay.getString(3)+"</Summa>");	outFile.newLine();
                        outFile.write("     <PaymentFailureID>"+CursorPay.getString(4)+"</PaymentFailureID>");	outFile.newLine();
                        outFile.write("  </Schet_Oplata>");
                        outFile.newLine();
                    }
                    catch(Exception ex) { toastOnUiThread(R.string.ErrorPreparingPayments);	} ;
                };

                //Ответы на вопросы
                Cursor CursorQuestions = dbSQL.rawQuery("select Schet_Answers.SchetID,  Schet_Answers.QuestionnaireTemplateDocNumber, Schet_Answers.QuestionID, Schet_Answers.AnswerID from Schet_Answers LEFT JOIN Schet ON (Schet_Answers.SchetID = Schet._id) where (Schet.DocState =0) OR (Schet.DocState = 3);", null);
                // One Schet_Answers element for each questionnaire answer of the same documents.
                while (CursorQuestions.moveToNext())
                {
                    try {
                        outFile.write("  <Schet_Answers>"); outFile.newLine();
                        outFile.write("     <SchetID>"+CursorQuestions.getString(0)+"</SchetID>"); outFile.newLine();
                        outFile.write("     <QuestionnaireTemplateDocNumber>"+CursorQuestions.getString(1)+"</QuestionnaireTemplateDocNumber>");outFile.newLine();
                        outFile.write("     <QuestionID>"+CursorQuestions.getString(2)+"</QuestionID>");	outFile.newLine();
                        outFile.write("     <AnswerID>"+CursorQuestions.getString(3)+"</AnswerID>");	outFile.newLine();
                        outFile.write("  </Schet_Answers>");
                        outFile.newLine();
                    }
                    catch(Exception ex) { toastOnUiThread(R.string.ErrorPreparingPayments);	} ;
                };

                //Отправляем координаты
                CurrentDate=new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
                // Today's marked points go into the dataset as kml elements with the point's
                // TT_ID. Rows are matched where Date equals today's yyyy-MM-dd string.
                Cursor CursorGPS= dbSQL.rawQuery("select Longitude, Latitude, Time, TT_ID from NewOrderPointsGPS where (Date ='"+CurrentDate+"') ;", null);
                while (CursorGPS.moveToNext())
                {
                    try {
                        outFile.write("<kml>");outFile.newLine();
                        outFile.write("<TT_ID>"+CursorGPS.getString(3)+"</TT_ID>"); outFile.newLine();
                        outFile.write("<Time>"+CursorGPS.getString(2)+"</Time>"); outFile.newLine();
                        outFile.write("<Longitude>"+CursorGPS.getString(0)+"</Longitude>"); outFile.newLine();
                        outFile.write("<Latitude>"+CursorGPS.getString(1)+"</Latitude>"); outFile.newLine();
                        outFile.write("</kml>");
                        outFile.newLine();
                    }
                    catch(Exception ex) { toastOnUiThread(R.string.ErrorPreparingCoordinates);	} ;
                };


                // Cursors are closed only after the whole file has been written.
                CursorGPS.close();
                CursorDocs.close();
                CursorPay.close();
                CursorNewClient.close();
                CursorQuestions.close();

                // Closing the root element and the writer completes the file before it is zipped
                // or sent. An exception that reaches the outer catch publishes 4 and ends the run.
                outFile.write( "</MTdbDataSet>" );	outFile.newLine(); outFile.flush(); outFile.close();

            } catch (Exception ex) {publishProgress(4); return null;};

            //Проверяем импорт документов и помечаем их
            DataAdapter.MatchDocss(events);

            // MatchDocss, just above, runs after the upload file is closed and before it is sent;
            // from here the dialog says orders are being sent.
            publishProgress(14);

            if (ID_Connection.equals(getString(R.string.FileTransfer)))
            {
                String ServerIPLocal="";
                String ServerIPInternet="";
                int ServerPort = 0;
                Cursor1 = dbSQL.rawQuery("select * from Const where _id='ServerIPLocal';", null);
                if (Cursor1.getCount()==0) {ServerIPLocal=DefaultIP;} else
                {
                    Cursor1.moveToFirst();
                    ServerIPLocal= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                }

                Cursor1 = dbSQL.rawQuery("select * from Const where _id='ServerIPInternet';", null);
                if (Cursor1.getCount()==0) {ServerIPInternet=DefaultIP;} else
                {
                    Cursor1.moveToFirst();
                    ServerIPInternet= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                };

                Cursor1 = dbSQL.rawQuery("select * from Const where _id='ServerPort';", null);
                if (Cursor1.getCount()>0) {
                    Cursor1.moveToFirst();
                    ServerPort=  Cursor1.getInt(Cursor1.getColumnIndexOrThrow("Value"));
                }

                // File-transfer branch: the XML is zipped and uploaded under the Upload_<user>
                // name, and the run goes on to fetch stocks whatever UploadDataZip returns.
                FileTransfer.ZipFile("Upload_"+ID_Pocket.toString(),".xml");
                FileTransfer.UploadDataZip(ServerIPLocal, ServerIPInternet, "Upload_"+ID_Pocket.toString() , ServerPort);
                publishProgress(12);
                // Fresh stocks (UKT_) are unzipped, and loaded when the download reports
                // TransferIsOver. A busy server ends the run before the route is prepared.
                UploadResult = FileTransfer.DownloadDataZip(ID_Pocket,ServerIPLocal, ServerIPInternet, "UKT_" , ServerPort);

                FileTransfer.UnZipFile("UKT_", ID_Pocket);
                if (UploadResult.equals(getString(R.string.ServerIsBusy))) { publishProgress(17); return null; };
                if (UploadResult.equals(getString(R.string.TransferIsOver))) { DataAdapter.UpdateStocksBySAX(events,ID_Pocket); }
                if (UploadResult.equals(getString(R.string.ServerIsBusy))) { publishProgress(17); return null; };

            } else
            {
                String ServerIPLocal="";
                String UserFTP="";
                String PasswordFTP="";
                String PortFTP="";
                Cursor1 = dbSQL.rawQuery("select * from Const where _id='ServerIPLocalPhoto';", null);
                if (Cursor1.getCount()==0) {ServerIPLocal=DefaultIP;} else
                {
                    Cursor1.moveToFirst();
                    ServerIPLocal= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                };
                Cursor1 = dbSQL.rawQuery("select * from Const where _id='ServerIPLocalPhotoPort';", null);
                if (Cursor1.getCount()==0) { PortFTP="21"; } else
                {
                    Cursor1.moveToFirst();
                    PortFTP= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                };
                Cursor1 = dbSQL.rawQuery("select * from Const where _id='UserLocalPhoto';", null);
                if (Cursor1.getCount()>0) {
                    Cursor1.moveToFirst();
                    UserFTP= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                };
                Cursor1 = dbSQL.rawQuery("select * from Const where _id='PasswordLocalPhoto';", null);
                if (Cursor1.getCount()>0) {
                    Cursor1.moveToFirst();
                    PasswordFTP= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                };

                //Шлем наш файл
                FileTransfer.UploadDataFTP(ServerIPLocal, UserFTP, PasswordFTP, "Upload_"+ID_Pocket.toString()+".xml", "/MobileTrade/in/" , PortFTP );

                // The FTP branch sends the raw XML into the server's in folder, then loads stocks
                // and downloads the FKT_ and CKT_ folders; only a busy server stops the run.
                publishProgress(12);

                UploadResult = FileTransfer.DownloadDataFTP(ID_Pocket,ServerIPLocal, UserFTP, PasswordFTP, "UKT_" , PortFTP);
                if (UploadResult.equals(getString(R.string.ServerIsBusy))) { publishProgress(17); return null; };
                if (UploadResult.equals(getString(R.string.TransferIsOver))) { DataAdapter.UpdateStocksBySAX(events,ID_Pocket); };
                if (UploadResult.equals(getString(R.string.ServerIsBusy))) { publishProgress(17); return null; };

                UploadResult = FileTransfer.DownloadFolderDataFTP(ID_Pocket,ServerIPLocal, UserFTP, PasswordFTP, "FKT_" , PortFTP, "/MobileTrade/ExtFiles");
                if (UploadResult.equals(getString(R.string.ServerIsBusy))) { publishProgress(17); return null; };

                UploadResult = FileTransfer.DownloadFolderDataFTP(ID_Pocket,ServerIPLocal, UserFTP, PasswordFTP, "CKT_" , PortFTP, "/MobileTrade/Catalog");
                if (UploadResult.equals(getString(R.string.ServerIsBusy))) { publishProgress(17); return null; };

            };

            //Готовим файл маршрута
            publishProgress(18);
            // The route name holds the user number and today's date, as Route_12_ followed by the
            // yyyy-MM-dd text for user 12. ".kml" is added for the local file and the FTP upload.
            String RouteFileName = "Route_"+ID_Pocket.toString()+"_"+new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
            try
            {
                File fileRoute = new File(Environment.getExternalStorageDirectory().getPath()+"/"+RouteFileName+".kml");
                if (!fileRoute.exists()) { if(!fileRoute.createNewFile()) { publishProgress( 3 );  }};

                // FileWriter uses the platform default charset, UTF-8 on Android, which matches
                // the encoding named in the declaration written next.
                BufferedWriter outFile = new BufferedWriter(new FileWriter(fileRoute));
                outFile.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); outFile.newLine();
                // KML header: a line style for the track, then one folder whose first placemark
                // holds a LineString with the coordinates written below.
                outFile.write("<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\" xmlns:kml=\"http://www.opengis.net/kml/2.2\" xmlns:atom=\"http://www.w3.org/2005/Atom\">"); outFile.newLine();
                outFile.write("<Document>"); outFile.newLine();
                outFile.write("<Style id=\"linestyleExample\">"); outFile.newLine();
                outFile.write("<LineStyle>"); outFile.newLine();
                outFile.write("<width>4</width>"); outFile.newLine();
                outFile.write("<color>7f0000ff</color>"); outFile.newLine();
                outFile.write(" </LineStyle>"); outFile.newLine();
                outFile.write(" </Style>"); outFile.newLine();
                outFile.write("<Folder>"); outFile.newLine();
                outFile.write("<name>TA 01</name>"); outFile.newLine();
                outFile.write("<Placemark>"); outFile.newLine();
                outFile.write("<styleUrl>#linestyleExample</styleUrl>"); outFile.newLine();
                outFile.write("<LineString>"); outFile.newLine();
                outFile.write("<coordinates>"); outFile.newLine();

                String CurrentDate=new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
                // Today's track points from PositionGPS are written in KML order, longitude then
                // latitude then altitude. A point at longitude 30.5 and latitude 50.4 becomes
                // "30.5,50.4,0 ", with a space between consecutive points.
                Cursor CursorRoute = dbSQL.rawQuery("select Longitude, Latitude, Time from PositionGPS where (Date ='"+CurrentDate+"');", null);
                while (CursorRoute.moveToNext())
                {
                    outFile.write(CursorRoute.getString(0)+","+CursorRoute.getString(1)+",0 ");
                };
                outFile.newLine();
                CursorRoute.close();

                outFile.write("</coordinates>"); outFile.newLine();
                outFile.write("</LineString>"); outFile.newLine();
                outFile.write("</Placemark>"); outFile.newLine();

                // Each marked point of today becomes its own placemark, with the escaped label as
                // name and the stored time as description.
                Cursor CursorPoints = dbSQL.rawQuery("select Longitude, Latitude, Time, TTNAme from NewOrderPointsGPS where (Date ='"+CurrentDate+"') ;", null);
                while (CursorPoints.moveToNext())
                {
                    outFile.write("<Placemark>"); outFile.newLine();
                    outFile.write("<name>"+xmlText(CursorPoints.getString(3))+"</name>"); outFile.newLine();
                    outFile.write("<description>"+CursorPoints.getString(2)+"</description>"); outFile.newLine();
                    outFile.write("<Point>"); outFile.newLine();
                    outFile.write("<coordinates>"+CursorPoints.getString(0)+","+CursorPoints.getString(1)+",0 </coordinates>"); outFile.newLine();
                    outFile.write("</Point>"); outFile.newLine();
                    outFile.write("</Placemark>"); outFile.newLine();
                };
                CursorPoints.close();

                outFile.write("</Folder>"); outFile.newLine();
                outFile.write("</Document>"); outFile.newLine();
                outFile.write("</kml>"); outFile.newLine();
                // Any exception while writing the route publishes 15 and ends the run before
                // sending and before code 99.
                outFile.flush(); outFile.close();
            } catch (Exception ex) {publishProgress(15); return null;};

            //Отправляем маршрут
            publishProgress(16);
            // Route sending uses the same branch choice and settings as the data upload; success
            // publishes 7, failure alert 6.
            if (ID_Connection.equals(getString(R.string.FileTransfer)))
            {
                String ServerIPLocal="";
                String ServerIPInternet="";
                int ServerPort = 0;
                Cursor1 = dbSQL.rawQuery("select * from Const where _id='ServerIPLocal';", null);
                if (Cursor1.getCount()==0) {ServerIPLocal=DefaultIP;} else
                {
                    Cursor1.moveToFirst();
                    ServerIPLocal= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                }
                Cursor1 = dbSQL.rawQuery("select * from Const where _id='ServerIPInternet';", null);
                if (Cursor1.getCount()==0) {ServerIPInternet=DefaultIP;} else
                {
                    Cursor1.moveToFirst();
                    ServerIPInternet= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                };
                Cursor1 = dbSQL.rawQuery("select * from Const where _id='ServerPort';", null);
                if (Cursor1.getCount()>0) {
                    Cursor1.moveToFirst();
                    ServerPort=  Cursor1.getInt(Cursor1.getColumnIndexOrThrow("Value"));
                }

                // The route is zipped under its name, and UploadDataZip's boolean picks between
                // the success toast and the no-connection alert.
                FileTransfer.ZipFile(RouteFileName,".kml");
                if (FileTransfer.UploadDataZip(ServerIPLocal, ServerIPInternet, RouteFileName, ServerPort)) {publishProgress(7);} else {publishProgress(6);};
            } else
            {
                String ServerIPLocal="";
                String UserFTP="";
                String PasswordFTP="";
                String PortFTP="";
                Cursor1 = dbSQL.rawQuery("select * from Const where _id='ServerIPLocalPhoto';", null);
                if (Cursor1.getCount()==0) {ServerIPLocal=DefaultIP;} else
                {
                    Cursor1.moveToFirst();
                    ServerIPLocal= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                };
                Cursor1 = dbSQL.rawQuery("select * from Const where _id='ServerIPLocalPhotoPort';", null);
                if (Cursor1.getCount()==0) { PortFTP="21"; } else
                {
                    Cursor1.moveToFirst();
                    PortFTP= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                };
                Cursor1 = dbSQL.rawQuery("select * from Const where _id='UserLocalPhoto';", null);
                if (Cursor1.getCount()>0) {
                    Cursor1.moveToFirst();
                    UserFTP= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                };
                Cursor1 = dbSQL.rawQuery("select * from Const where _id='PasswordLocalPhoto';", null);
                if (Cursor1.getCount()>0) {
                    Cursor1.moveToFirst();
                    PasswordFTP= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                };

                // FTP stores the unzipped KML in a per-user Route_<user> folder under in, for
                // example in/Route_12/.
                if(FileTransfer.UploadDataFTP(ServerIPLocal, UserFTP, PasswordFTP, RouteFileName+".kml", "/MobileTrade/in/Route_"+ID_Pocket.toString()+"/", PortFTP )) {publishProgress(7);}
                else {publishProgress(6);};
            };
            // 99 is reached only when no step above returned early.
            publishProgress(99);
            Cursor1.close();
            return null;
        }

        /**
         * Runs on the UI thread. Codes are local to each task: here 18 is the route-preparation
         * text, while in asynkTAsk the same number is an alert. 6, 17 and 19 show alerts, 11 to 16
         * and 18 change the dialog text, 2, 3, 4 and 7 are toasts, and 99 shows an unread message.
         */
        protected void onProgressUpdate(Integer... progr) {
            if (progr[0]==1) {
                Toast.makeText(MyActivity.this, "Дані про завантажені документи імпортовано!!!", Toast.LENGTH_SHORT).show();
            };
            if (progr[0]==2) {
                Toast.makeText(MyActivity.this, "Помилка отримання даних про завантажені документи!!!", Toast.LENGTH_LONG).show();
            };
            if (progr[0]==3) {
                Toast.makeText(MyActivity.this, "Немає карти памяті!!!", Toast.LENGTH_LONG).show();
            };
            if (progr[0]==4) {
                Toast.makeText(MyActivity.this, "Помилка при підготовці даних!!!", Toast.LENGTH_LONG).show();
            };
            if (progr[0]==5) {
                Toast.makeText(MyActivity.this, "Відправлені документи помічено!!!", Toast.LENGTH_SHORT).show();
            };
            if (progr[0]==6) {
                AlertDialog.Builder ad = new AlertDialog.Builder(MyActivity.this);
                ad.setTitle("Помилка при обміні");
                ad.setMessage(getString(R.string.NoConnection));
                ad.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int arg1) { dialog.dismiss();} });
                AlertDialog alert = ad.create();
                alert.show();
            };
            if (progr[0]==7) {
                Toast.makeText(MyActivity.this, "Дані успішно передано!!!", Toast.LENGTH_LONG).show();
            };
            if (progr[0]==11) {
                dialog.setMessage("Оновлення статусів замовлень...");
            };
            if (progr[0]==12) {
                dialog.setMessage("Оновлення даних по залишках товарів...");
            };
            if (progr[0]==13) {
                dialog.setMessage("Підготовка замовлень для відправлення...");
            };
            if (progr[0]==14) {
                dialog.setMessage("Надсилання замовлень...");
            };
            if (progr[0]==15) {
                dialog.setMessage("Помилка підготовки даних про маршрути...");
            };
            if (progr[0]==16) {
                dialog.setMessage("Надсилання даних про маршрути...");
            };
            if (progr[0]==17) {
                AlertDialog.Builder ad = new AlertDialog.Builder(MyActivity.this);
                ad.setTitle("Помилка при обміні");
                ad.setMessage(getString(R.string.ServerIsBusy));
                ad.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int arg1) { dialog.dismiss();} });
                AlertDialog alert = ad.create();
                alert.show();
            };


            if (progr[0]==18) {
                dialog.setMessage("Підготовка маршрутів для відправлення...");
            };
            if (progr[0]==19) {
                AlertDialog.Builder ad = new AlertDialog.Builder(MyActivity.this);
                ad.setTitle("Помилка при обміні");
                ad.setMessage(getString(R.string.ServerIsBusy));
                ad.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int arg1) { dialog.dismiss();} });
                AlertDialog alert = ad.create();
                alert.show();
            };

            if (progr[0]==99) ShowUnreadMessage();
        }

    };



    /**
     * Uploads every file in the device's Photos folder over FTP, one new connection per file, into
     * Photos/<UserName>/<prefix>/ under the server's in folder. Each local file is deleted once it
     * is stored. The first socket or I/O error stops the loop, and the remaining photos stay for
     * the next run.
     */
    public class asynkTaskUploadPhoto extends AsyncTask<Void, Integer, Void > {

        int myProgress=0;
        ProgressDialog progress;

        public asynkTaskUploadPhoto(ProgressDialog progress) {
            this.progress = progress;
        };

        @Override
        protected void onPostExecute(Void result) {
            progress.hide();
        }

        @Override
        protected void onPreExecute() {

            myProgress=0;
        }

        /**
         * The host, port, user, password and UserName come from Const. The port is read as an int
         * here and stays 0 without a row.
         */
        protected Void doInBackground(Void... arg0) {


            Cursor Cursor1;
            SQLiteDatabase dbSQL = events.getWritableDatabase();

                String IP = "";
                String IP_Name = "";
                String IP_Password= "";
                int IP_Port = 0;
                Cursor1 = dbSQL.rawQuery("select * from Const where _id='ServerIPLocalPhoto';", null);
                if (Cursor1.getCount()==0) {IP=DefaultIP;} else
                {
                    Cursor1.moveToFirst();
                    IP= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                };
                Cursor1 = dbSQL.rawQuery("select * from Const where _id='ServerIPLocalPhotoPort';", null);
                if (Cursor1.getCount()>0) {
                    Cursor1.moveToFirst();
                    IP_Port= Cursor1.getInt(Cursor1.getColumnIndexOrThrow("Value"));
                };


                Cursor1 = dbSQL.rawQuery("select * from Const where _id='UserLocalPhoto';", null);
                if (Cursor1.getCount()==0) {IP_Name="";} else
                {
                    Cursor1.moveToFirst();
                    IP_Name= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                }
                Cursor1 = dbSQL.rawQuery("select * from Const where _id='PasswordLocalPhoto';", null);
                if (Cursor1.getCount()==0) {IP_Password="";} else
                {
                    Cursor1.moveToFirst();
                    IP_Password= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                };

                Cursor1 = dbSQL.rawQuery("select * from Const where _id='UserName';", null);
                String Name_Pocket;
                // UserName forms the second folder level on the server; without a row that folder
                // is named Unknown.
                if (Cursor1.getCount()==0) {Name_Pocket = "Unknown";} else
                {
                    Cursor1.moveToFirst();
                    Name_Pocket = Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
                };

                publishProgress(13);



                // Nothing is sent when the Photos folder does not exist. File.list returns names
                // in no guaranteed order.
                if (new File(Environment.getExternalStorageDirectory().getPath()+"/MobileTrade/Photos").exists()){
                    String ArrayFiles[] = new File(Environment.getExternalStorageDirectory().getPath()+"/MobileTrade/Photos/").list();

                    for (int i=0; i<ArrayFiles.length; i++) {
                        // Passes the 0-based index as a second value, so the first file is shown
                        // as number 0.
                        publishProgress(14,i);
                        InputStream input;

                        // A new client is connected, logged in and closed for each file.
                        FTPClient mFTP = new FTPClient();
                        // UTF-8 on the control connection lets non-ASCII folder and file names
                        // pass in FTP commands.
                        mFTP.setControlEncoding("UTF-8");
                        try {

                            mFTP.connect(IP, IP_Port);
                            mFTP.login(IP_Name,IP_Password);
                            // Passive mode makes the client open the data connection to the
                            // server.
                            mFTP.enterLocalPassiveMode();
                            // Binary type sends the image bytes unchanged instead of converting
                            // line endings.
                            mFTP.setFileType(FTP.BINARY_FILE_TYPE);

                            input = new FileInputStream(Environment.getExternalStorageDirectory().getPath()+"/MobileTrade/Photos/"+ArrayFiles[i]);

                            //Создаем на сервере папки Photos/<устройство>/<ТТ>; имя файла: <ТТ>_<имя>
                            String PathStr = "/MobileTrade/in/Photos/";

                            // cwd returns the FTP reply code. FILE_UNAVAILABLE (550) is taken to
                            // mean the folder is missing, and the folder is created. Each level is
                            // handled in turn, from the top down.
                            if (mFTP.cwd(PathStr)==FTPReply.FILE_UNAVAILABLE) mFTP.makeDirectory(PathStr);

                            PathStr ="/MobileTrade/in/Photos/"+Name_Pocket+"/";
                            if (mFTP.cwd(PathStr)==FTPReply.FILE_UNAVAILABLE) mFTP.makeDirectory(PathStr);

                            String TT_Dir = ArrayFiles[i];
                            // The file name is split at its first underscore, so "123_front.jpg"
                            // goes to folder 123 as front.jpg. A name without one makes indexOf
                            // return -1, and substring(0, -1) throws an exception these catch
                            // clauses do not handle.
                            Integer CurrPos = ArrayFiles[i].indexOf('_');

                            TT_Dir = TT_Dir.substring(0, CurrPos);

                            PathStr ="/MobileTrade/in/Photos/"+Name_Pocket+"/"+TT_Dir+"/";
                            if (mFTP.cwd(PathStr)==FTPReply.FILE_UNAVAILABLE) mFTP.makeDirectory(PathStr);

                            String CurrFileName = ArrayFiles[i].substring(CurrPos+1);

                            // After storeFile returns, a success toast is published and the local
                            // copy is deleted.
                            mFTP.storeFile(PathStr+CurrFileName, input);
                            publishProgress(7);

                            input.close();
                            mFTP.logout();
                            mFTP.disconnect();
                            //Удаляем файл
                            new File(Environment.getExternalStorageDirectory().getPath()+"/MobileTrade/Photos/"+ArrayFiles[i]).delete();

                        } catch (SocketException e)  {
                            // A socket error stops the whole loop; files not yet sent stay on the
                            // device.
                            e.printStackTrace();
                            publishProgress(6);
                            break;
                        } catch (IOException e) {
                            e.printStackTrace();
                            publishProgress(6);
                            break;
                        }
                    }



                    // Published after the loop, whether the loop finished or stopped early.
                    publishProgress(7);

                }

            Cursor1.close();
            return null;
        }

        /**
         * 6 is the busy-server toast after an error, 7 the success toast, and 13 and 14 set dialog
         * text; 14 also carries the file index in its second value.
         */
        protected void onProgressUpdate(Integer... progr) {
            if (progr[0]==6) {
                Toast.makeText(MyActivity.this, getString(R.string.ServerIsBusy), Toast.LENGTH_LONG).show();

            };
            if (progr[0]==7) {
                Toast.makeText(MyActivity.this, "Дані успішно передано!!!", Toast.LENGTH_LONG).show();
            };
            if (progr[0]==13) {
                dialog.setMessage("Початок відправлення...");
            };
            if (progr[0]==14) {
                dialog.setMessage("Відправлення файла номер "+progr[1].toString());
            };

            if (progr[0]==17) {
                Toast.makeText(MyActivity.this, getString(R.string.ServerIsBusy), Toast.LENGTH_LONG).show();
            };
        }

    };

    /**
     * Fetches the picture list PKT_<user>.lst with the file-transfer server settings, then
     * downloads each picture named in it. The list is read from the Catalog folder on the device,
     * one name per line, and each line goes as is to FileTransfer.DownloadDataPicture.
     */
    public class asynkTAskDownloadPhoto extends AsyncTask<Void, Integer, Void > {

        int myProgress=0;
        ProgressDialog progress;

        public asynkTAskDownloadPhoto(ProgressDialog progress) {
            this.progress = progress;
        };

        @Override
        protected void onPostExecute(Void result) {
            progress.hide();
        }

        @Override
        protected void onPreExecute() {

            myProgress=0;
        }

        protected Void doInBackground(Void... arg0) {
            Integer ID_Pocket;
            String ServerIPLocal;
            String ServerIPInternet;
            int ServerPort;

            SQLiteDatabase dbSQL_Const = events.getReadableDatabase();

            Cursor Cursor1 = dbSQL_Const.rawQuery("select * from Const where _id='UserID';", null);
            // A missing UserID gives 1 here.
            if (Cursor1.getCount()==0) {ID_Pocket=1;} else
            {
                Cursor1.moveToFirst();
                ID_Pocket= Integer.parseInt( Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")) );
            };

            Cursor1 = dbSQL_Const.rawQuery("select * from Const where _id='ServerIPLocal';", null);
            if (Cursor1.getCount()==0) {ServerIPLocal=DefaultIP;} else
            {
                Cursor1.moveToFirst();
                ServerIPLocal= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
            }
            Cursor1 = dbSQL_Const.rawQuery("select * from Const where _id='ServerIPInternet';", null);
            if (Cursor1.getCount()==0) {ServerIPInternet=DefaultIP;} else
            {
                Cursor1.moveToFirst();
                ServerIPInternet= Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
            };

            Cursor1 = dbSQL_Const.rawQuery("select * from Const where _id='ServerPort';", null);
            if (Cursor1.getCount()>0) {
                Cursor1.moveToFirst();
                ServerPort=  Cursor1.getInt(Cursor1.getColumnIndexOrThrow("Value"));
            }
            else {ServerPort = 0;}

            publishProgress(5);
            // For user 12 the requested list is PKT_12.lst; only TransferIsOver goes on to the
            // pictures.
            String UploadResult = FileTransfer.DownloadDataPictureList(ID_Pocket,ServerIPLocal, ServerIPInternet, "PKT_"+ID_Pocket.toString()+".lst", ServerPort);

            publishProgress(4);

            if (UploadResult.equals(getString(R.string.TransferIsOver)))
            {
                publishProgress(3);


                //Скачиваем картинки по списку из файла
                try
                {
                    File fileSD = new File(Environment.getExternalStorageDirectory().getPath()+"/MobileTrade/Catalog//PKT_"+ID_Pocket.toString()+".lst");
                    // If the list file is absent nothing is downloaded, yet the done toast is
                    // still published.
                    if (fileSD.exists()) {
                        BufferedReader inFile = new BufferedReader( new FileReader(fileSD));

                        String currline="";
                        // Each line is one request, and the result of each download is not
                        // reported. Any exception stops reading and is printed.
                        while ((currline = inFile.readLine()) != null)
                        {
                            FileTransfer.DownloadDataPicture(ID_Pocket,ServerIPLocal, ServerIPInternet, currline, ServerPort);
                        }
                    }
                } catch (Exception ex) {ex.printStackTrace();};

                publishProgress(2);
            } else
            {
                publishProgress(1);
            };

            Cursor1.close();
            return null;
        }

        /**
         * 1 is the no-connection toast, 2 the done toast, and 3 to 5 set dialog text.
         */
        protected void onProgressUpdate(Integer... progr) {
            if (progr[0]==1) {
                Toast.makeText(MyActivity.this, "Немає зєднання з сервером", Toast.LENGTH_LONG).show();
            };
            if (progr[0]==2) {
                Toast.makeText(MyActivity.this, "Картинки завантажено!!!", Toast.LENGTH_LONG).show();
            };
            if (progr[0]==3) {
                dialog.setMessage("Завантаження картинок...");
            };
            if (progr[0]==4) {
                dialog.setMessage("Обробка списку картинок...");
            };
            if (progr[0]==5) {
                dialog.setMessage("Отримання списку картинок...");
            }

            if (progr[0]==17) {
                Toast.makeText(MyActivity.this, getString(R.string.ServerIsBusy), Toast.LENGTH_LONG).show();
            };


        }

    };
}
