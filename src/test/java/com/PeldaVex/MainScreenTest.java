/*
 * Checks the main screen: which activities its tabs hold, that each service button names its own
 * handler method, that on an older SDK each GPS fix is stored once, and that New day reports a
 * failed import. Each test starts MyActivity through TestSupport. The GPS test changes SDK_INT for
 * its run only, and puts the real value back afterwards.
 */
package com.PeldaVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void mainScreenHasItsTabsAndServiceButtonsBoundToHandlers() throws Exception {
        MyActivity main = TestSupport.start(MyActivity.class);
        TabHost tabHost = main.getTabHost();

        // With default constants the fourth tab is the visit plan. JoinsAndSlipsTest shows it
        // switching to PlanDelivery when DeliveryMode is on.
        assertEquals(PlanVisitov.class.getName(), TestSupport.tab(tabHost, "tab_test4").getComponent().getClassName());
        assertEquals(AllDocuments.class.getName(), TestSupport.tab(tabHost, "tab_test5").getComponent().getClassName());
        assertNotNull(shadowOf(tabHost).getSpecByTag("tab_test2"));

        List<Button> buttons = new ArrayList<>();
        collect(main.findViewById(R.id.textview2), buttons);
        List<String> handlers = new ArrayList<>();
        for (Button b : buttons) {
            String handler = TestSupport.handler(b);
            // getMethod finds only public methods, so each handler named in the layout must be a
            // public method of MyActivity taking a View.
            assertNotNull(MyActivity.class.getMethod(handler, View.class));
            handlers.add(handler);
        }
        assertEquals(14, handlers.size());
        // Equal sizes mean no two of the 14 buttons share a handler.
        assertEquals(14, handlers.stream().distinct().count());
    }

    /** Before Android 8 the main screen itself records the route: onCreate and onResume both start it. */
    @Test
    public void olderDeviceRecordsEachGpsFixOnce() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 25 so that the main screen takes the pre-Android-8 path and records
        // locations itself.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            LocationManager lm = (LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE);
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            TestSupport.start(MyActivity.class);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLongitude(30.5);
            fix.setLatitude(50.25);
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(fix);
            // Runs the queued main-looper work so the fix is stored before the table is counted.
            // One row shows the fix was not stored once per start.
            TestSupport.idle();
            assertEquals(1, TestSupport.count("select * from PositionGPS"));
        } finally {
            // Put back in finally, so the forced SDK value cannot leak into later tests even when
            // an assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** An import that fails keeps the old data, and New day says so instead of "Дані оновлено!!!". */
    @Test
    public void newDayWhoseImportFailsShowsTheFailure() {
        MyActivity main = TestSupport.startMain();
        // An unknown charset name makes the import fail.
        TestSupport.setConst("CodePageType", "no-such-charset");
        // Runs AsyncTask bodies inline, so the click below completes the whole New day task before
        // the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestSupport.click(main, "onMyButtonClick_NewDay");

        assertEquals(main.getString(R.string.TransferError), ShadowToast.getTextOfLatestToast());
        // tab_test6 is expected to appear only after an import succeeds, so its absence shows the
        // screen kept its old state.
        assertNull(shadowOf(main.getTabHost()).getSpecByTag("tab_test6"));
    }

    /**
     * Depth-first walk that collects every Button under v, nested groups included, in layout
     * order.
     */
    private static void collect(View v, List<Button> out) {
        if (v instanceof Button) out.add((Button) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
