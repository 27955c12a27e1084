/*
 * Robolectric tests drive the Clients tab screens: the visit plan PlanVisitov and the screens it
 * starts, such as the trade-point picker, debts, info rows, photo capture and messages. Each test
 * checks those screens against rows read straight from the database through TestSupport queries.
 * Most tests set up a demo day with TestSupport.demoDay and start PlanVisitov. They then pick a
 * row's menu entry and follow the Intent that shadowOf records into the next activity, so recorded
 * Intents are the only link between screens. The GPS tests feed NMEA sentences through
 * ShadowLocationManager and inspect its list of registered listeners.
 */
package com.PeldaVex;

import static com.PeldaVex.TestSupport.click;
import static com.PeldaVex.TestSupport.date;
import static com.PeldaVex.TestSupport.pickRowMenu;
import static com.PeldaVex.TestSupport.returnResult;
import static com.PeldaVex.TestSupport.rowText;
import static com.PeldaVex.TestSupport.tab;
import static com.PeldaVex.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClientsTabTest {

    @Test
    public void newDayWithoutLicenceListsTodaysTradePointsAndShowsTheMessage() throws Exception {
        MyActivity main = TestSupport.startMain();
        // Makes the paused AsyncTasks started by the click run inline on the test thread, so the
        // new-day work has finished before the tab is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        click(main, "onMyButtonClick_NewDay");

        // The tabs are made anew: the Clients tab after the first two is tab_test6.
        PlanVisitov plan = TestSupport.start(PlanVisitov.class, tab(main.getTabHost(), "tab_test6"));
        // The expected rows are the trade points whose Info or Info2 holds today's day string,
        // sorted by address; the plan must list the same addresses in the same order.
        String day = DataAdapter.GetDayOfWeek();
        Cursor today = TestSupport.db().rawQuery("select Adress from TorgTochkiKontragenta"
                + " where Info = ? or Info2 = ? order by Adress", new String[]{day, day});
        // The demo data has exactly two points for today, so both counts must be 2.
        assertEquals(2, today.getCount());
        assertEquals(2, plan.getListAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            today.moveToPosition(i);
            assertEquals(today.getString(0), rowText(plan, i, R.id.text1a));
        }
        today.close();

        // The Messages screen is the next started activity, and its EditText must show the stored
        // text of message DEMO-1.
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(Messages.class.getName(), shown.getComponent().getClassName());
        Messages messages = TestSupport.start(Messages.class, shown);
        assertEquals(TestSupport.value("select Message from Messages where GlobalID = 'DEMO-1'"),
                ((EditText) messages.findViewById(R.id.MessageEditText)).getText().toString());
    }

    @Test
    public void newVisitAddsATradePointFoundByGroupAndSearchWord() throws Exception {
        TestSupport.demoDay(false);
        PlanVisitov plan = TestSupport.start(PlanVisitov.class);
        // The point must not be in the plan yet, so adding it raises the plan from 2 rows to 3.
        String id = TestSupport.value("select _id from TorgTochkiKontragenta where _id not in (select TorgTochka from PlanVisitov)");
        String group = TestSupport.value("select Info from TorgTochkiKontragenta where _id = ?", id);
        // The second token of the address split on spaces and commas is used; for example "вул.
        // Садова 1" gives "вул.", "Садова", "1", so the word is "Садова".
        String word = TestSupport.value("select Adress from TorgTochkiKontragenta where _id = ?", id).split("[ ,]")[1];

        click(plan, "onTextView_NewTT");
        TorgoviTochki points = TestSupport.start(TorgoviTochki.class, shadowOf(plan).getNextStartedActivity());
        // Unfiltered, the picker lists all 7 demo points.
        assertEquals(7, points.getListAdapter().getCount());
        click(points, "onChangeGroups");
        // The group list is started for a result; the loop taps the row whose first column equals
        // the point's group, and returnResult hands that choice back to the picker.
        ShadowActivity.IntentForResult pick = shadowOf(points).getNextStartedActivityForResult();
        TorgTochkiGroups groups = TestSupport.start(TorgTochkiGroups.class, pick.intent);
        for (int i = 0; i < groups.getListAdapter().getCount(); i++) {
            if (group.equals(((Cursor) groups.getListAdapter().getItem(i)).getString(0))) tap(groups.getListView(), i);
        }
        returnResult(points, pick, groups);
        // Filtering by that group leaves 2 points.
        assertEquals(2, points.getListAdapter().getCount());

        EditText search = points.findViewById(R.id.SearchТТEditText);
        // A word that matches no address must empty the list before the real word is tried.
        search.setText("Неіснуюча");
        click(points, "onSearchTT");
        assertEquals(0, points.getListAdapter().getCount());
        search.setText(word);
        click(points, "onSearchTT");
        assertEquals(1, points.getListAdapter().getCount());
        // Tapping the single match adds it to the plan and closes the picker.
        tap(points.getListView(), 0);
        assertTrue(points.isFinishing());

        assertEquals(1, TestSupport.count("select * from PlanVisitov where TorgTochka = ?", id));
        // A fresh PlanVisitov reads the plan again: 2 original rows plus the added one gives 3.
        assertEquals(3, TestSupport.start(PlanVisitov.class).getListAdapter().getCount());
    }

    @Test
    public void debtsOfATradePointListItsMoneyRows() throws Exception {
        TestSupport.demoDay(false);
        PlanVisitov plan = TestSupport.start(PlanVisitov.class);
        // Menu entry 0 on a point that has money rows opens its debts screen.
        String id = choose(plan, "TorgTochkiMoney", 0);

        Intent asked = shadowOf(plan).getNextStartedActivity();
        Dolgy debts = TestSupport.start(Dolgy.class, asked);
        int rows = TestSupport.count("select * from TorgTochkiMoney where TorgTochka_ID = ?", id);
        assertTrue(rows > 0);
        assertEquals(rows, debts.getListAdapter().getCount());
        // The query has no order by, so the first row SQLite returns is compared with the first
        // list row's text2.
        assertEquals(TestSupport.value("select DocNumber from TorgTochkiMoney where TorgTochka_ID = ?", id),
                rowText(debts, 0, R.id.text2));
    }

    @Test
    public void propertiesOfATradePointListItsInfoRows() throws Exception {
        TestSupport.demoDay(false);
        PlanVisitov plan = TestSupport.start(PlanVisitov.class);
        // Menu entry 6 opens the point's info rows.
        String id = choose(plan, "TorgTochkiInfo", 6);

        TorgTochkiInfo info = TestSupport.start(TorgTochkiInfo.class, shadowOf(plan).getNextStartedActivity());
        assertEquals(TestSupport.count("select * from TorgTochkiInfo where TorgTochka_ID = ?", id), info.getListAdapter().getCount());
        // Ordering by InfoIndex makes the lowest-index value the expected first list row.
        assertEquals(TestSupport.value("select InfoValue from TorgTochkiInfo where TorgTochka_ID = ? order by InfoIndex", id),
                rowText(info, 0, R.id.text3));
    }

    @Test
    public void photoOfATradePointAsksTheCameraAndRecordsThePhoto() throws Exception {
        TestSupport.demoDay(false);
        // One photo type gives CapturePhoto a row to tap; its name "Вітрина" must end the photo's
        // file name.
        TestSupport.db().execSQL("insert into PhotoType (PhotoTypeID, PhotoTypeName) values ('1', 'Вітрина')");
        // Registers the stub under the media authority so calls made for the camera output reach
        // MediaScanner instead of failing.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        PlanVisitov plan = TestSupport.start(PlanVisitov.class);
        String id = choose(plan, "TorgTochkiKontragenta", 7);

        CapturePhoto photo = TestSupport.start(CapturePhoto.class, shadowOf(plan).getNextStartedActivity());
        tap(photo.getListView(), 0);
        ShadowActivity.IntentForResult camera = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera output path lies under MobileTrade/Photos, begins with the point's PhotoDir
        // and an underscore, and ends with "_Вітрина.jpg".
        String path = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        String dir = TestSupport.value("select PhotoDir from TorgTochkiKontragenta where _id = ?", id);
        assertTrue(path, path.contains("/MobileTrade/Photos/" + dir + "_") && path.endsWith("_Вітрина.jpg"));

        // Handing back RESULT_OK acts as the camera returning; the screen must then record one
        // Photos row for this point, type '1' and today's date, and finish.
        shadowOf(photo).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertEquals(1, TestSupport.count("select * from Photos where TorgTochka_ID = ? and PhotoTypeID = '1' and Date = ?", id, date(0)));
        assertTrue(photo.isFinishing());
    }

    @Test
    public void checkModeCancelMakesNoPayment() {
        TestSupport.demoDay(false);
        // With CheckMode on, menu entry 2 must start no activity and add no Schet row.
        TestSupport.setConst("CheckMode", "true");
        PlanVisitov plan = TestSupport.start(PlanVisitov.class);
        int docs = TestSupport.count("select * from Schet");
        pickRowMenu(plan, 0, 2);
        assertNull(shadowOf(plan).getNextStartedActivity());
        assertEquals(docs, TestSupport.count("select * from Schet"));
    }

    /** A fix reported by several constellations ($GN talker) counts as a GPS fix for an order and a delivery. */
    @Test
    public void orderNeedingGpsGoesThroughOnAMultiConstellationFix() {
        TestSupport.demoDay(false);
        // With UnWorkWithoutGPS on, the order only goes through once the screen has seen a GPS
        // fix.
        TestSupport.setConst("UnWorkWithoutGPS", "true");
        ShadowLocationManager gps = shadowOf((LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A GGA sentence whose talker is GN instead of GP.
        String fix = "$GNGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47";
        PlanVisitov plan = TestSupport.start(PlanVisitov.class);
        // The sentence reaches the screen through the NMEA listener that it registered.
        gps.simulateNmeaMessage(fix, 0);
        // Menu entry 1 starts the order screen DocData only because the fix above was accepted.
        pickRowMenu(plan, 0, 1);
        assertEquals(DocData.class.getName(), shadowOf(plan).getNextStartedActivity().getComponent().getClassName());

        PlanDelivery delivery = TestSupport.start(PlanDelivery.class);
        // The delivery plan gets the same sentence; idle() runs what was posted to the main looper
        // before isGPS is read.
        gps.simulateNmeaMessage(fix, 0);
        TestSupport.idle();
        assertTrue(delivery.isGPS);
    }

    /** However often the visit plan or the delivery plan refreshes, each keeps one NMEA listener registered. */
    @Test
    public void visitAndDeliveryPlanRefreshesKeepOneNmeaListenerEach() {
        ShadowLocationManager gps = shadowOf((LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PlanVisitov plan = TestSupport.start(PlanVisitov.class);
        // Two extra refreshes, called by reflection, must not add listeners to the shadow.
        ReflectionHelpers.callInstanceMethod(plan, "RefreshScreen");
        ReflectionHelpers.callInstanceMethod(plan, "RefreshScreen");
        // The shadow's nmeaMessageTransports list holds one entry per registered NMEA listener.
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(gps, "nmeaMessageTransports")).size());
        PlanDelivery delivery = TestSupport.start(PlanDelivery.class);
        delivery.RefreshScreen();
        // One listener for the plan and one for the delivery screen give 2.
        assertEquals(2, ((List<?>) ReflectionHelpers.getField(gps, "nmeaMessageTransports")).size());
    }

    @Test
    public void messageOkMarksItReadTheOtherButtonLeavesItUnread() throws Exception {
        TestSupport.demoDay(false);
        // The Intent carries the same GlobalID and Message extras the app passes to Messages.
        Intent intent = new Intent(TestSupport.context(), Messages.class)
                .putExtra("GlobalID", "DEMO-1")
                .putExtra("Message", TestSupport.value("select Message from Messages where GlobalID = 'DEMO-1'"));

        Messages later = TestSupport.start(Messages.class, intent);
        // PressNone runs first, while the message is still unread, so "false" shows that this
        // button leaves it unread.
        later.findViewById(R.id.PressNone).performClick();
        assertTrue(later.isFinishing());
        assertEquals("false", TestSupport.value("select IsReaded from Messages where GlobalID = 'DEMO-1'"));

        Messages ok = TestSupport.start(Messages.class, intent);
        // PressOK on a second instance must switch IsReaded to "true".
        ok.findViewById(R.id.PressOK).performClick();
        assertTrue(ok.isFinishing());
        assertEquals("true", TestSupport.value("select IsReaded from Messages where GlobalID = 'DEMO-1'"));
    }

    /** Stands in for the media scanner that Android asks about a file:// camera output; it keeps the file's Uri. */
    public static class MediaScanner extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers any call with EXTRA_STREAM set to a file Uri built from the path in arg.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * The remaining operations do nothing and return null or 0.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** Taps the plan row of a trade point that has rows in the table, picks the menu entry, and gives the point's id. */
    private static String choose(PlanVisitov plan, String table, int entry) {
        // TorgTochkiKontragenta is keyed by _id, while the other tables link to a point through
        // TorgTochka_ID.
        String key = table.equals("TorgTochkiKontragenta") ? "_id" : "TorgTochka_ID";
        for (int i = 0; i < plan.getListAdapter().getCount(); i++) {
            Cursor point = (Cursor) plan.getListAdapter().getItem(i);
            String id = point.getString(point.getColumnIndexOrThrow("TorgTochka"));
            // The first plan row whose point has at least one row in the table is picked.
            if (TestSupport.count("select * from " + table + " where " + key + " = ?", id) > 0) {
                pickRowMenu(plan, i, entry);
                return id;
            }
        }
        // Fails the test when no point in today's plan has such rows, since the menu entry would
        // then have nothing to show.
        throw new AssertionError("no trade point of today's plan has " + table);
    }
}
