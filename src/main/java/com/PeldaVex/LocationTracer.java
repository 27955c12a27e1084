/*
 * A started service that records GPS fixes into the app's SQLite database. onStartCommand calls
 * get_current_location. Unless the Const row UnUseGPS holds "true", that method registers this
 * service for GPS updates every 20 meters. Each fix in onLocationChanged is appended to
 * PositionGPS, and its coordinates are copied into Const. A NewOrderPointsGPS row is written when
 * Const LastTime is 0, and again once more than 30 minutes have passed since that stamp. On API 26
 * and up, onCreate moves the service to the foreground, and onDestroy unregisters the listener.
 */
package com.PeldaVex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LocationTracer extends Service implements LocationListener {
    /**
     * Milliseconds of the last NewOrderPointsGPS row. It is reloaded from Const LastTime on each
     * fix, and 0 means no row yet.
     */
    float LastTimeLocation;
    /**
     * Set in onStartCommand and used by get_current_location to reach the location service.
     */
    private Context context;
    boolean isGPSEnabled = false;
    protected LocationManager locationManager;

    /**
     * The last known GPS fix found by get_current_location, and its coordinates. It is kept across
     * calls.
     */
    Location location = null;
    double latitude;
    double longitude;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service runs only when started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;
        get_current_location();
        // START_STICKY asks the system to recreate the service after killing it. The intent is not
        // read, so a null one on restart does no harm.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            // Unregistering stops fixes from reaching this instance after it is destroyed.
            locationManager.removeUpdates(LocationTracer.this);
        }
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The id is taken from the clock modulo 10000 plus one, so it is in the range 1–10000:
        // startForeground takes no id 0.
        int NOTIFICATION_ID = (int) (System.currentTimeMillis() % 10000) + 1;
        // From API 26 on, the service runs in the foreground with a notification, which needs a
        // channel and a small icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("LocationTracer", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            Notification notification = new Notification.Builder(this, "LocationTracer")
                    .setSmallIcon(R.drawable.icon)
                    .build();
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        // Fixes with a latitude or longitude of exactly 0 are dropped before anything is written.
        if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0)
            return;
        EventsData events = DataAdapter.ConnectDataBase(this);
        SQLiteDatabase dbSQL = events.getWritableDatabase();

        ContentValues row = new ContentValues();
        row.put("Longitude", location.getLongitude());
        row.put("Latitude", location.getLatitude());
        row.put("Altitude", location.getAltitude());
        row.put("Accuracy", location.getAccuracy());
        row.put("Status", "run");
        row.put("Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
        row.put("Date", new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
        // insertOrThrow throws if the insert fails, so the Const updates below are then skipped.
        dbSQL.insertOrThrow("PositionGPS", null, row);

        ContentValues cv = new ContentValues();
        cv.put("Value", location.getLongitude());
        String[] params = new String[]{"LastLongitude"};
        // update matches the Const row by its _id. If no such row exists, nothing is written.
        dbSQL.update("Const", cv, "_id=?", params);

        cv = new ContentValues();
        cv.put("Value", location.getLatitude());
        params = new String[]{"LastLatitude"};
        dbSQL.update("Const", cv, "_id=?", params);

        // If there is no LastTime row, LastTimeLocation keeps whatever value it held from earlier
        // fixes.
        Cursor CursorG1 = dbSQL.rawQuery("select * from Const where _id='LastTime';", null);
        if (CursorG1.getCount() == 1) {
            CursorG1.moveToFirst();
            LastTimeLocation = CursorG1.getFloat(CursorG1.getColumnIndexOrThrow("Value"));
        }
        // First fix: writes a start marker row and stamps LastTime with the current time. The
        // 30-minute test below then counts from this fix.
        if (LastTimeLocation == 0) {
            ContentValues row1 = new ContentValues();
            row1.put("Longitude", location.getLongitude());
            row1.put("Latitude", location.getLatitude());
            row1.put("Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
            row1.put("TTNAme", "Запустили MobileTrade AE");
            row1.put("Date", new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
            dbSQL.insertOrThrow("NewOrderPointsGPS", null, row1);
            ContentValues cv3 = new ContentValues();
            cv3.put("Value", Calendar.getInstance().getTime().getTime());
            String[] params1 = new String[]{"LastTime"};
            dbSQL.update("Const", cv3, "_id=?", params1);
            LastTimeLocation = Calendar.getInstance().getTime().getTime();
        }

        // 1000 * 60 * 30 is 1800000 ms. Example: with LastTime at 09:00, a fix at 09:31 writes a
        // row whose TTNAme is the timestamp and restamps LastTime. Only Const is updated, and the
        // field picks up the new stamp on the next fix.
        if (Calendar.getInstance().getTime().getTime() - LastTimeLocation > 1000 * 60 * 30) {
            ContentValues row1 = new ContentValues();
            row1.put("Longitude", location.getLongitude());
            row1.put("Latitude", location.getLatitude());
            row1.put("Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
            row1.put("TTNAme", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
            dbSQL.insertOrThrow("NewOrderPointsGPS", null, row1);
            ContentValues cv3 = new ContentValues();
            cv3.put("Value", Calendar.getInstance().getTime().getTime());
            String[] params1 = new String[]{"LastTime"};
            dbSQL.update("Const", cv3, "_id=?", params1);
        }
        CursorG1.close();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
        // Switching GPS back on repeats the setup, so updates resume.
        get_current_location();
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    public Location get_current_location() {
        EventsData events = DataAdapter.ConnectDataBase(this);
        SQLiteDatabase dbSQL = events.getReadableDatabase();
        // A Const row UnUseGPS with value "true" turns tracking off. A missing row leaves it on.
        Cursor CursorG1 = dbSQL.rawQuery("select * from Const where _id='UnUseGPS';", null);
        if (CursorG1.getCount() != 0) {
            CursorG1.moveToFirst();
            if (CursorG1.getString(CursorG1.getColumnIndexOrThrow("Value")).equals("true")) {
                CursorG1.close();
                return null;
            }
        }
        CursorG1.close();

        locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (isGPSEnabled) {
            // minTime 0 and minDistance 20 mean a fix is delivered whenever the device has moved
            // 20 meters.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 20, LocationTracer.this);
            if (locationManager != null) {
                // The last known fix is returned at once and may be null if the provider has none.
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
            }
        }

        // When GPS is off, this returns the field as left by earlier calls, which may be null.
        return location;

    }
}
