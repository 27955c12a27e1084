package com.PeldaVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** What the tests share: the app's database, Const settings, starting the app's screens and working them as a user does. */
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

    /** Starts a document screen on its Schet _id. */
    static <T extends Activity> T open(Class<T> type, int idDoc) {
        return start(type, new Intent(context(), type).putExtra("Id_Doc", idDoc));
    }

    /**
     * The main screen. Robolectric's TabActivity.getTabHost() gives a bare TabHost without the TabWidget
     * and tab content that clearAllTabs empties when New day or a firm switch rebuilds the tabs; it gets them.
     */
    static MyActivity startMain() {
        MyActivity main = start(MyActivity.class);
        TabHost host = main.getTabHost();
        TabWidget tabs = new TabWidget(main);
        tabs.setId(android.R.id.tabs);
        FrameLayout content = new FrameLayout(main);
        content.setId(android.R.id.tabcontent);
        host.addView(tabs);
        host.addView(content);
        host.setup();
        return main;
    }

    /** The demo New day's own steps on startMain(): the raw demo file is copied out and imported (MyActivity.asynkTAskDemo). */
    static MyActivity demoDay(boolean deliveryMode) {
        MyActivity main = startMain();
        FileTransfer.DownloadDataDemo(main, deliveryMode);
        DataAdapter.UpdateDataBaseBySAX(DataAdapter.ConnectDataBase(main), 999);
        return main;
    }

    /** A new order for the trade point, made as the Clients tab makes it; returns its Schet _id. */
    static int newOrder(String tt) {
        DataAdapter.NewOrder(DataAdapter.ConnectDataBase(context()), tt, false);
        return Integer.parseInt(value("select max(_id) from Schet"));
    }

    /** The date {@code days} from today, as the app writes it (yyyy-MM-dd). */
    static String date(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** Runs what the main looper has due, as Android does between two taps. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent of a tab's content: Robolectric does not start an Intent tab. */
    static Intent tab(TabHost host, String tag) {
        return shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
    }

    /** Starts the activity of a tab, which must be of the given type. */
    static <T extends Activity> T startTab(TabActivity host, String tag, Class<T> type) {
        Intent content = tab(host.getTabHost(), tag);
        assertEquals(type.getName(), content.getComponent().getClassName());
        return start(type, content);
    }

    /** The android:onClick handler that the layout binds to the view, or null. */
    static String handler(View v) {
        View.OnClickListener l = shadowOf(v).getOnClickListener();
        if (l == null) return null;
        try {
            Field name = l.getClass().getDeclaredField("mMethodName");
            name.setAccessible(true);
            return (String) name.get(l);
        } catch (ReflectiveOperationException e) {
            return null;   // a listener set in code
        }
    }

    /** Clicks the view whose android:onClick names the handler, as a tap would, then runs the looper. */
    static void click(Activity a, String handler) {
        View v = withHandler(a.getWindow().getDecorView(), handler);
        assertNotNull(handler, v);
        v.performClick();
        idle();
    }

    private static View withHandler(View v, String handler) {
        if (handler.equals(handler(v))) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withHandler(((ViewGroup) v).getChildAt(i), handler);
            if (found != null) return found;
        }
        return null;
    }

    /** The text of the screen's view {@code id}. */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text a list row shows in the view {@code id}. */
    static String rowText(ListActivity a, int pos, int id) {
        View row = a.getListAdapter().getView(pos, null, a.getListView());
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list row whose cursor column has the value, or -1. */
    static int rowOrNone(ListView list, String column, String value) {
        for (int i = 0; i < list.getCount(); i++) {
            Cursor c = (Cursor) list.getItemAtPosition(i);
            if (value.equals(c.getString(c.getColumnIndexOrThrow(column)))) return i;
        }
        return -1;
    }

    /** The list row whose cursor column has the value. */
    static int row(ListView list, String column, String value) {
        int row = rowOrNone(list, column, value);
        if (row < 0) throw new AssertionError("no row " + column + " = " + value);
        return row;
    }

    /** Taps a list row as a finger would, the looper run before and after. */
    static void tap(ListView list, int position) {
        idle();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Taps a row whose handler pops up the Spinner01 menu, then picks the menu's entry. */
    static void pickRowMenu(ListActivity a, int row, int entry) {
        tap(a.getListView(), row);
        pickMenu(a, entry);
    }

    /** Picks an entry of the Spinner01 menu that the screen has just filled (its own first selection is skipped). */
    static void pickMenu(Activity a, int entry) {
        idle();
        ((Spinner) a.findViewById(R.id.Spinner01)).setSelection(entry);
        idle();
    }

    /** Sets the date picker the screen has just opened (month from 0) and presses OK. */
    static void pickDate(int year, int month, int day) {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The keypad (Keys, Keys_amount) that {@code a} asked for answers {@code typed}, as its OK does. */
    static void answerKeys(Activity a, Intent keys, String typed) {
        shadowOf(a).receiveResult(keys, Activity.RESULT_OK, new Intent().putExtra("mytext", typed));
    }

    /** Hands what {@code callee} finished with back to the {@code caller} that asked for it. */
    static void returnResult(Activity caller, IntentForResult req, Activity callee) {
        shadowOf(caller).receiveResult(req.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }
}
