/*
 * Walks the Settings, user-settings, password and firm-database screens reached from the main
 * screen, and holds the UI helpers that ReportsTest imports. A password typed on the Password
 * keypad leads MyActivity to start either Settings (for "4826") or Settings_user with a toast (for
 * "1"). Tests enter values in place or through the Keys keypad, save, read each value back from
 * the Const table by key through konst, and reopen the screen to see it shown again. Other tests
 * cover deleting all orders from both screens, a stored date written in another form, cursor
 * closing as seen through Robolectric's CloseGuard records, and switching firm databases through
 * the manager.
 */
package com.PeldaVex;

import static com.PeldaVex.TestSupport.click;
import static com.PeldaVex.TestSupport.idle;
import static com.PeldaVex.TestSupport.pickDate;
import static com.PeldaVex.TestSupport.returnResult;
import static com.PeldaVex.TestSupport.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/** The Service tab's settings, password and firm-database screens; the helpers serve ReportsTest too. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Settings fields: view id, Const key, and the handler that types the value through Keys (null: typed in place). */
    private static final String[][] FIELDS = {
            {"UserIDEditText", "UserID", "onChangePasswordID"}, {"MaxCountEditText", "MaxCount", "onChangeMaxCount"},
            {"MinSumEditText", "MinSum", "onChangeMinSum"}, {"KeepDocsEditText", "KeepDocs", "onChangeKeepDocs"},
            {"MaxCountUnUsedEditText", "MaxCountUnUsed", "onChangeMaxCountUnUsed"},
            {"UserNameEditText", "UserName", null}, {"LicenseEditText", "License", null},
            {"LicenseCorpEditText", "LicenseCorp", null}, {"PictureHeight", "PictureHeight", null},
            {"PictureWeight", "PictureWeight", null}, {"PasswordEditText", "Password", null},
            {"ServerIPInternetEditText", "ServerIPInternet", null}, {"ServerIPLocalEditText", "ServerIPLocal", null},
            {"UserLocalPhotoEditText", "UserLocalPhoto", null}, {"PasswordLocalPhotoEditText", "PasswordLocalPhoto", null},
            {"ServerIPLocalPhotoEditText", "ServerIPLocalPhoto", null},
            {"ServerIPLocalPortPhotoEditText", "ServerIPLocalPhotoPort", null}, {"ServerPortEditText", "ServerPort", null}};
    /**
     * Checkbox view ids that are also Const keys. The test clicks each once and expects "true" to
     * be saved, so each one must start unchecked.
     */
    private static final String[] BOXES = {"OrderNomenklaturaByCode", "TwoTypeOrder", "UprTypeOrder", "PayNowTypeOrder",
            "MakeOrderToday", "AlloveBlocked", "UnUseGPS", "UnWorkWithoutGPS", "UseFotoOrder", "StocksWithoutSales",
            "HideWithoutStocks", "AskPrice"};

    @Test
    public void adminPasswordOpensSettingsThatSaveEveryFieldAndShowItAgain() throws Exception {
        MyActivity main = TestSupport.start(MyActivity.class);
        Settings settings = (Settings) afterPassword(main, "4826");

        // Fields typed in place get "v" plus their index, for example "v5" for UserName. Keypad
        // fields get index + 5, so indexes 0 to 4 give 5 to 9, a single digit that matches an
        // onPress handler.
        String[] typed = new String[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            typed[i] = FIELDS[i][2] == null ? "v" + i : String.valueOf(i + 5);
            if (FIELDS[i][2] == null) {
                text(settings, FIELDS[i][0]).setText(typed[i]);
                continue;
            }
            // Each keypad field starts Keys for a result; the digit and OK are pressed there, and
            // the result is handed back to Settings.
            click(settings, FIELDS[i][2]);
            IntentForResult req = shadowOf(settings).getNextStartedActivityForResult();
            Keys keys = TestSupport.start(Keys.class, req.intent);
            click(keys, "onPress" + typed[i]);
            click(keys, "onPressOK");
            returnResult(settings, req, keys);
        }
        for (String box : BOXES) ((CheckBox) view(settings, box)).performClick();
        click(settings, "onChangePasswordScreenType");
        // Item 1 of each pop-up gives the values listed in chosen below; for the connection type
        // it also swaps which connection block is visible.
        pick(1);
        click(settings, "onChangeConnectionType");
        pick(1);
        assertEquals(View.GONE, view(settings, "Connection12").getVisibility());
        assertEquals(View.VISIBLE, view(settings, "Connection22").getVisibility());
        click(settings, "onChangeCodePageType");
        pick(1);
        click(settings, "onDateChange");
        // Month 2 is March because picker months start at zero, hence "2024-03-05" in chosen.
        pickDate(2024, 2, 5);

        click(settings, "onSaveSettings");
        assertTrue(settings.isFinishing());
        // Each entry holds the view id, the Const key and the text that item 1 of the pop-up (or
        // the picked date) is expected to give.
        String[][] chosen = {{"ScreenTypeEditText", "ScreenType", "Смартфон"},
                {"ConnectionTypeEditText", "ConnectionType", "FTP-server"},
                {"CodePageTypeEditText", "CodePageType", "windows-1251"}, {"DateEditText", "ActiveDate", "2024-03-05"}};
        for (int i = 0; i < FIELDS.length; i++) assertEquals(FIELDS[i][1], typed[i], konst(FIELDS[i][1]));
        for (String box : BOXES) assertEquals(box, "true", konst(box));
        for (String[] c : chosen) assertEquals(c[1], c[2], konst(c[1]));

        // A fresh Settings screen must fill every field, box and choice from Const, which proves
        // the values round-trip.
        Settings again = TestSupport.start(Settings.class);
        for (int i = 0; i < FIELDS.length; i++) assertEquals(FIELDS[i][0], typed[i], text(again, FIELDS[i][0]).getText().toString());
        for (String box : BOXES) assertTrue(box, ((CheckBox) view(again, box)).isChecked());
        for (String[] c : chosen) assertEquals(c[0], c[2], text(again, c[0]).getText().toString());
        assertEquals(View.VISIBLE, view(again, "Connection25").getVisibility());
    }

    @Test
    public void wrongPasswordOpensUserSettingsThatSaveTheirFields() throws Exception {
        MyActivity main = TestSupport.start(MyActivity.class);   // a fresh database: Const holds no user keys yet
        // The toast is checked right after the keypad, since the non-admin path shows it as it
        // starts Settings_user.
        Settings_user user = (Settings_user) afterPassword(main, "1");
        assertEquals("Ви не адміністратор!!!", ShadowToast.getTextOfLatestToast());

        text(user, "UserIDEditText").setText("7");
        text(user, "UserNameEditText").setText("Петро");
        for (String box : new String[]{"PayNowTypeOrder", "OrderNomenklaturaByCode", "StocksWithoutSales", "HideWithoutStocks"}) {
            ((CheckBox) view(user, box)).performClick();
        }
        click(user, "onChangePasswordScreenType");
        pick(1);
        click(user, "onDateChange");
        pickDate(2024, 4, 20);
        click(user, "onSaveSettings");

        assertTrue(user.isFinishing());
        assertEquals("7", konst("UserID"));
        assertEquals("Петро", konst("UserName"));
        assertEquals("Смартфон", konst("ScreenType"));
        assertEquals("2024-05-20", konst("ActiveDate"));
        // Exactly four 'true' values means the four clicked boxes account for every 'true' stored
        // in Const.
        assertEquals(4, TestSupport.count("select * from Const where Value = 'true'"));
    }

    @Test
    public void deleteAllOrdersEmptiesTheDocumentTablesFromEitherSettingsScreen() throws Exception {
        // Both screens run the same steps, and each pass rebuilds the demo day first.
        for (Class<? extends Activity> screen : new Class[]{Settings.class, Settings_user.class}) {
            TestSupport.demoDay(false);
            // Rows are added to Schet_Pay and PositionGPS so that these two tables are not empty
            // before the delete.
            TestSupport.db().execSQL("insert into Schet_Pay (SchetID, Summa) values (1, '10')");
            TestSupport.db().execSQL("insert into PositionGPS (Date) values ('2024-03-01')");
            // Const and Nomenklatura are counted before the delete to prove that the button leaves
            // them untouched.
            int consts = TestSupport.count("select * from Const");
            int products = TestSupport.count("select * from Nomenklatura");
            assertTrue(TestSupport.count("select * from Schet") > 0);

            click(TestSupport.start(screen), "onButtonClick_DeleteAllOrders");

            assertEquals("Замовлення видалено!!!", ShadowToast.getTextOfLatestToast());
            // union all keeps one row per record across the eight tables, so a count of 0 means
            // all eight are empty.
            assertEquals(0, TestSupport.count("select _id from Schet union all select _id from Schet_Nomenklatura"
                    + " union all select _id from Schet_Pay union all select _id from Schet_NewClient"
                    + " union all select _id from PlanVisitov union all select _id from Messages"
                    + " union all select _id from PositionGPS union all select _id from NewOrderPointsGPS"));
            assertEquals(consts, TestSupport.count("select * from Const"));
            assertEquals(products, TestSupport.count("select * from Nomenklatura"));
        }
    }

    @Test
    public void dateButtonOpensThePickerOnAStoredDateOfAnotherForm() throws Exception {
        TestSupport.setConst("ActiveDate", "2024-3-5");   // as the office's Const pass may write it
        for (Class<? extends Activity> screen : new Class[]{Settings.class, Settings_user.class}) {
            Activity settings = TestSupport.start(screen);
            click(settings, "onDateChange");
            // The stored date has no zero padding, yet picking 2024, 2, 5 must still write the
            // padded "2024-03-05".
            pickDate(2024, 2, 5);
            assertEquals("2024-03-05", text(settings, "DateEditText").getText().toString());
        }
    }

    @Test
    public void settingsScreenClosesTheCursorsItReads() {
        // The count taken before starting the screen is the baseline; an equal count afterwards
        // means that starting Settings left no new unclosed cursor attributed to it.
        int open = openCursors(Settings.class);
        TestSupport.start(Settings.class);
        assertEquals(open, openCursors(Settings.class));
    }

    @Test
    public void firmDatabaseIsAddedThroughPasswordAndSwitchesTheMainScreen() throws Exception {
        MyActivity main = TestSupport.demoDay(false);   // from startMain(): a firm switch can rebuild its tabs
        int products = TestSupport.count("select * from Nomenklatura");
        // The manager first lists only the current database, marked "Так" in text1c.
        DatabasesManager manager = TestSupport.start(DatabasesManager.class, openManager(main).intent);
        assertEquals(1, manager.getListAdapter().getCount());
        assertEquals("Так", rowText(manager, 0, R.id.text1c));

        // Adding a database goes through the Password keypad with "159"; once that result is
        // handed back, the manager starts NewDatabase.
        click(manager, "onTextView_NewDB");
        IntentForResult req = shadowOf(manager).getNextStartedActivityForResult();
        Password password = TestSupport.start(Password.class, req.intent);
        typeAndOk(password, "159");
        returnResult(manager, req, password);
        NewDatabase newDb = TestSupport.start(NewDatabase.class, shadowOf(manager).getNextStartedActivity());
        text(newDb, "DecriptionEditText").setText("Друга фірма");
        // Closing with a description but no file name shows a toast and keeps the screen open;
        // with a file name set it finishes.
        click(newDb, "onClose");
        assertEquals("Вкажіть імя БД!!!", ShadowToast.getTextOfLatestToast());
        assertFalse(newDb.isFinishing());
        text(newDb, "FileNameEditText").setText("Firm2.db");
        click(newDb, "onClose");
        assertTrue(newDb.isFinishing());

        // Switching to the new firm leaves Nomenklatura empty and changes the Clients tab title;
        // switching back restores the product count saved earlier.
        choose(main, 1, "tab_test6", "Клієнти  (2)");
        assertEquals(0, TestSupport.count("select * from Nomenklatura"));
        assertEquals("Фірму змінено", ShadowToast.getTextOfLatestToast());
        choose(main, 0, "tab_test8", "Клієнти  (1)");
        assertEquals(products, TestSupport.count("select * from Nomenklatura"));
    }

    /** Opens the firm list from the main screen, makes row {@code pos} the working database and returns with OK. */
    private static void choose(MyActivity main, int pos, String tab, String tabTitle) throws Exception {
        // Two rows are expected here because firmDatabaseIsAdded has just created the second one.
        IntentForResult req = openManager(main);
        DatabasesManager manager = TestSupport.start(DatabasesManager.class, req.intent);
        assertEquals(2, manager.getListAdapter().getCount());
        manager.getListView().performItemClick(null, pos, 0);
        // Item 0 of the row pop-up makes that row the working database: only it shows "Так", and
        // the other row is blank.
        pick(0);
        assertEquals("Так", rowText(manager, pos, R.id.text1c));
        assertEquals("", rowText(manager, 1 - pos, R.id.text1c));
        click(manager, "onPressOK");
        returnResult(main, req, manager);
        // The tab's indicator label is read through Robolectric's shadows of TabHost and its
        // TabSpec.
        assertEquals(tabTitle, shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tab)).getIndicatorLabel());
    }

    private static IntentForResult openManager(MyActivity main) throws Exception {
        click(main, "onButtonClick_DBManager");
        IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DatabasesManager.class.getName(), req.intent.getComponent().getClassName());
        return req;
    }

    // ---- helpers: the app's own buttons, pop-ups and keypads, as a user works them ----

    /** Settings button, password keypad, and the screen MyActivity opens for that password. */
    static Activity afterPassword(MyActivity main, String password) throws Exception {
        // The keypad's result is handed back to MyActivity, which starts the next screen; that
        // screen's class is read from the intent, so callers cast the result.
        click(main, "onButtonClick_Settings");
        IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        Password keypad = TestSupport.start(Password.class, req.intent);
        typeAndOk(keypad, password);
        returnResult(main, req, keypad);
        Intent next = shadowOf(main).getNextStartedActivity();
        return TestSupport.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    static void typeAndOk(Password keypad, String digits) throws Exception {
        // A 9 and then C are pressed before the digits, so the password checks above pass only if
        // C discards the 9.
        click(keypad, "onPress9");
        click(keypad, "onPressC");
        // Each character is turned into a handler name "onPress" plus the character, so only keys
        // that have a handler can be typed.
        for (char c : digits.toCharArray()) click(keypad, "onPress" + c);
        click(keypad, "onPressOK");
    }

    /** Picks item {@code pos} in the pop-up list a Spinner has just opened. */
    static void pick(int pos) {
        // Idling before lets the pop-up show so that it becomes the latest dialog; idling after
        // runs the work posted by the click.
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(pos);
        idle();
    }

    /**
     * Cursors that the code of {@code owner} opened and has not closed: Robolectric keeps the CloseGuard of each, with
     * the stack that opened it (a finalized one is listed twice, hence the identity set).
     */
    private static int openCursors(Class<?> owner) {
        Set<Throwable> open = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Throwable t : ShadowCloseGuard.getErrors()) {
            // Only CloseGuards whose message names AbstractCursor.close count; String.valueOf
            // stops a null message from throwing.
            if (!String.valueOf(t.getMessage()).contains("AbstractCursor.close")) continue;
            // The first app-package frame decides the owner, so a cursor opened by another app
            // class on Settings' behalf counts for that class, not for Settings.
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().startsWith("com.PeldaVex.")) {
                    if (e.getClassName().equals(owner.getName())) open.add(t);
                    break;
                }
            }
        }
        return open.size();
    }

    private static String konst(String key) {
        // Const rows are keyed by _id; a missing key yields whatever TestSupport.value returns for
        // an empty result.
        return TestSupport.value("select Value from Const where _id = ?", key);
    }

    static View view(Activity a, String id) throws Exception {
        // The id name is resolved by reflection on R.id, so an unknown name throws
        // NoSuchFieldException.
        return a.findViewById(R.id.class.getField(id).getInt(null));
    }

    static EditText text(Activity a, String id) throws Exception {
        // Throws ClassCastException when the view is not an EditText.
        return (EditText) view(a, id);
    }
}
