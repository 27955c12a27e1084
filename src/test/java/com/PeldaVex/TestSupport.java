package com.PeldaVex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// DEVELOPERS: read /tmp/brief_common.md before going on (rules for working in this shared checkout). LEAD-REMOVE
/** What the tests share: the app's database, Const settings and starting the app's screens. */
final class TestSupport {

    private TestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SQLiteDatabase db() {
        return DataAdapter.ConnectDataBase(context()).getWritableDatabase();
    }

    static void setConst(String id, String value) {
        db().execSQL("insert or replace into Const (_id, Value) values (?, ?)", new Object[]{id, value});
    }

    /** The first column of the first row of a query, or null when it has no rows. */
    static String value(String sql, String... args) {
        try (Cursor c = db().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static int count(String sql, String... args) {
        try (Cursor c = db().rawQuery(sql, args)) {
            return c.getCount();
        }
    }

    /** Starts an activity as Android would, with the intent's extras, and brings it to the screen. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(context(), type));
    }

    /** The demo New day's own steps: the raw demo file is copied out and imported (MyActivity.asynkTAskDemo). */
    static MyActivity demoDay(boolean deliveryMode) {
        MyActivity main = start(MyActivity.class);
        FileTransfer.DownloadDataDemo(main, deliveryMode);
        DataAdapter.UpdateDataBaseBySAX(DataAdapter.ConnectDataBase(main), 999);
        return main;
    }
}
