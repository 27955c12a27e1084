package com.PeldaVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void mainScreenHasItsTabsAndServiceButtonsBoundToHandlers() throws Exception {
        MyActivity main = TestSupport.start(MyActivity.class);
        TabHost tabHost = main.getTabHost();

        assertEquals(PlanVisitov.class.getName(), TestSupport.tab(tabHost, "tab_test4").getComponent().getClassName());
        assertEquals(AllDocuments.class.getName(), TestSupport.tab(tabHost, "tab_test5").getComponent().getClassName());
        assertNotNull(shadowOf(tabHost).getSpecByTag("tab_test2"));

        List<Button> buttons = new ArrayList<>();
        collect(main.findViewById(R.id.textview2), buttons);
        List<String> handlers = new ArrayList<>();
        for (Button b : buttons) {
            String handler = TestSupport.handler(b);
            assertNotNull(MyActivity.class.getMethod(handler, View.class));
            handlers.add(handler);
        }
        assertEquals(14, handlers.size());
        assertEquals(14, handlers.stream().distinct().count());
    }

    private static void collect(View v, List<Button> out) {
        if (v instanceof Button) out.add((Button) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
