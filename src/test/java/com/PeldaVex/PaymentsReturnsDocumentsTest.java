/*
 * Robolectric tests that drive the payment, return and document-list screens on the demo-day
 * database, then read the stored rows back with SQL. Each test adds rows through TestSupport.db()
 * or DataAdapter, starts activities with TestSupport.start, and simulates taps, row menus and
 * keypad entries. Keypad and picker screens are answered by handing their result intent back to
 * the screen that started them. The intents a screen starts are consumed one by one, so the steps
 * must run in the order shown. Each document is a Schet row, found by the Id_Doc extra or by
 * max(_id) read right after it is created, and its lines sit in Schet_Pay or Schet_Nomenklatura.
 */
package com.PeldaVex;

import static com.PeldaVex.TestSupport.answerKeys;
import static com.PeldaVex.TestSupport.click;
import static com.PeldaVex.TestSupport.date;
import static com.PeldaVex.TestSupport.idle;
import static com.PeldaVex.TestSupport.open;
import static com.PeldaVex.TestSupport.pickDate;
import static com.PeldaVex.TestSupport.pickRowMenu;
import static com.PeldaVex.TestSupport.row;
import static com.PeldaVex.TestSupport.rowOrNone;
import static com.PeldaVex.TestSupport.tab;
import static com.PeldaVex.TestSupport.tap;
import static com.PeldaVex.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Every test first calls TestSupport.demoDay and then relies on fixed fixture records such as
 * outlet TT1 and invoice РН-0001, so these names tie the tests to that fixture.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsReturnsDocumentsTest {

    /**
     * Follows one payment document from start to finish: it is created from the debt report's row
     * menu, debts are paid from both debt tabs, and lines are then changed and deleted in the paid
     * tab. payId scopes every Schet_Pay check to this document.
     */
    @Test
    public void paymentFromDebtReportWritesPaidLinesAndAsksReasonForChangedPersonalDebt() {
        TestSupport.demoDay(false);
        SQLiteDatabase db = TestSupport.db();
        // Adds one personal debt of 200.00 for TT1, which gives the personal tab its single row;
        // the other tab's two rows come from the fixture.
        db.execSQL("insert into TorgTochkiMoney (TorgTochka_ID, DocType, DocNumber, DocDate, Summa, Personal)"
                + " values ('TT1', 'ПРН', 'ПРН-0009', '07.03.2024', '200.00', 'true')");
        // A failure reason must exist before a changed personal sum opens the reason picker; the
        // next test shows that no picker opens while this table is empty.
        db.execSQL("insert into PaymentFailures (Name) values ('Немає грошей')");
        String failureId = TestSupport.value("select _id from PaymentFailures");

        ReportDebts report = TestSupport.start(ReportDebts.class);
        pickRowMenu(report, row(report.getListView(), "_id", "TT1"), 1);   // "Нова оплата"
        Intent payIntent = shadowOf(report).getNextStartedActivity();
        assertEquals(DocDataPay.class.getName(), payIntent.getComponent().getClassName());
        // If the extra were missing, getIntExtra would give 0 and the DocType lookup below would
        // find no row, so the test would fail there rather than throw.
        String payId = String.valueOf(payIntent.getIntExtra("Id_Doc", 0));
        assertEquals("3", TestSupport.value("select DocType from Schet where _id = ?", payId));

        DocDataPay pay = TestSupport.start(DocDataPay.class, payIntent);
        // The two debt lists are started from the intents that the pay screen's TabHost holds for
        // tab_test3 and tab_test4.
        Dolgy personal = TestSupport.start(Dolgy.class, tab(pay.getTabHost(), "tab_test3"));
        Dolgy others = TestSupport.start(Dolgy.class, tab(pay.getTabHost(), "tab_test4"));
        assertEquals(1, personal.getListAdapter().getCount());
        assertEquals(2, others.getListAdapter().getCount());

        // Another agent's РН-0001: 1000 of 1500 is written at once.
        tap(others.getListView(), 0);
        // answer checks that the keypad opened with the full 1500.00 as its old value and then
        // types 1000; this line is written at once, with no reason asked.
        answer(others, "1500.00", "1000");
        assertEquals("1000.00", TestSupport.value("select Summa from Schet_Pay where SchetID = ? and DocNumber = 'РН-0001'", payId));

        // The own ПРН debt paid with another sum asks for the reason first.
        tap(personal.getListView(), 0);
        answer(personal, "200.00", "150");
        // Paying 150 of the personal 200 starts the reason picker for a result instead of writing
        // the line, as the assertNull below shows.
        ShadowActivity.IntentForResult ask = shadowOf(personal).getNextStartedActivityForResult();
        assertEquals(PaymentFailerTypes.class.getName(), ask.intent.getComponent().getClassName());
        assertNull(TestSupport.value("select _id from Schet_Pay where DocNumber = 'ПРН-0009'"));
        PaymentFailerTypes reasons = TestSupport.start(PaymentFailerTypes.class, ask.intent);
        tap(reasons.getListView(), 0);
        // Only when the picker's result intent is delivered back to the debt screen is the held
        // 150 written, together with the picked reason.
        shadowOf(personal).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(reasons).getResultIntent());
        // Summa and PaymentFailureID are joined with '|' so one query checks both, giving
        // '150.00|' followed by the id read earlier.
        assertEquals("150.00|" + failureId, TestSupport.value(
                "select Summa || '|' || PaymentFailureID from Schet_Pay where SchetID = ? and DocNumber = 'ПРН-0009'", payId));

        // The paid list: total, a changed sum, a deleted line.
        DocDataPaySelected paid = TestSupport.start(DocDataPaySelected.class, tab(pay.getTabHost(), "tab_test2"));
        assertEquals(2, paid.getListAdapter().getCount());
        // The total field adds up the paid lines: 1000.00 + 150.00 = 1150.00.
        assertEquals("1150.00", ((EditText) paid.findViewById(R.id.PaySummaEditText)).getText().toString());
        pickRowMenu(paid, 0, 0);   // "Змінити суму"
        answer(paid, "1000.00", "1200");
        // Here the sum reads back as '1200.0', while the debt tabs store two-decimal text such as
        // '1000.00', so the two write paths format Summa differently.
        assertEquals("1200.0", TestSupport.value("select Summa from Schet_Pay where DocNumber = 'РН-0001'"));
        // The line left after the delete has the new 1200 total, so row 1 was the ПРН-0009 line
        // and the changed РН-0001 line stays.
        pickRowMenu(paid, 1, 1);   // "Видалити строку"
        assertEquals(1, paid.getListAdapter().getCount());
        assertEquals("1200.00", ((EditText) paid.findViewById(R.id.PaySummaEditText)).getText().toString());
        assertEquals(1, TestSupport.count("select * from Schet_Pay where SchetID = ?", payId));
    }

    /**
     * A personal debt is shown less the sums already paid for it in today's payments. No reason is
     * asked when PaymentFailures is empty, nor when the remaining sum is paid in full. The other
     * agents' list leaves personal debts out.
     */
    @Test
    public void debtListsLessTodaysPaymentsAndAskNoReasonForAnUnchangedOrReasonlessPersonalDebt() {
        TestSupport.demoDay(false);
        TestSupport.db().execSQL("insert into TorgTochkiMoney (TorgTochka_ID, DocType, DocNumber, DocDate, Summa, Personal)"
                + " values ('TT1', 'ПРН', 'ПРН-0009', '07.03.2024', '200.00', 'true')");
        EventsData events = DataAdapter.ConnectDataBase(TestSupport.context());
        DataAdapter.NewPay(events, "TT1");
        // Id_Doc is max(_id) read right after NewPay, which is the payment just created; each
        // screen copies this intent and only sets its own Personal flag.
        Intent debts = new Intent(TestSupport.context(), Dolgy.class).putExtra("id_TT", "TT1").putExtra("FromDoc", true)
                .putExtra("Id_Doc", Integer.parseInt(TestSupport.value("select max(_id) from Schet")));

        // No failure reasons exist: a changed sum is written at once.
        Dolgy personal = TestSupport.start(Dolgy.class, new Intent(debts).putExtra("Personal", true));
        tap(personal.getListView(), 0);
        // The sum changes from 200 to 120, yet no activity is started for a result, because no
        // failure reason exists yet.
        answer(personal, "200.00", "120");
        assertNull(shadowOf(personal).getNextStartedActivityForResult());
        // Reopened, the debt shows what today's payments left; paying that in full asks nothing.
        TestSupport.db().execSQL("insert into PaymentFailures (Name) values ('Немає грошей')");
        personal = TestSupport.start(Dolgy.class, new Intent(debts).putExtra("Personal", true));
        tap(personal.getListView(), 0);
        // The old value is 80 because the 120 paid today is taken off 200; typing exactly 80 asks
        // for no reason even though a reason now exists.
        answer(personal, "80", "80");
        assertNull(shadowOf(personal).getNextStartedActivityForResult());
        // Two Schet_Pay rows for the same debt show that the second payment adds a line and does
        // not update the first.
        assertEquals("120.00 80.00", TestSupport.value(
                "select group_concat(Summa, ' ') from Schet_Pay where DocNumber = 'ПРН-0009'"));
        // The other agents' list leaves the personal debt out.
        Dolgy others = TestSupport.start(Dolgy.class, new Intent(debts).putExtra("Personal", false));
        // rowOrNone gives -1 when no row holds that DocNumber.
        assertEquals(-1, rowOrNone(others.getListView(), "DocNumber", "ПРН-0009"));
    }

    /**
     * A return created from the plan's row menu asks for both a quantity and a purchase price for
     * a product, and stores both on its Schet_Nomenklatura line.
     */
    @Test
    public void returnFromPlanStoresProductWithQuantityAndPurchasePrice() {
        TestSupport.demoDay(false);
        PlanVisitov plan = TestSupport.start(PlanVisitov.class);
        pickRowMenu(plan, 0, 4);   // "Нове повернення"
        Intent open = shadowOf(plan).getNextStartedActivity();
        assertEquals(DocDataReturn.class.getName(), open.getComponent().getClassName());
        String id = String.valueOf(open.getIntExtra("Id_Doc", 0));
        assertEquals("4", TestSupport.value("select DocType from Schet where _id = ?", id));

        DocDataReturn ret = TestSupport.start(DocDataReturn.class, open);
        Nomenklatura goods = TestSupport.start(Nomenklatura.class, tab(ret.getTabHost(), "tab_test3"));
        // The product id is read from the adapter's cursor before the tap, so the stored line can
        // then be matched by NomenklaturaID.
        Cursor product = (Cursor) goods.getListAdapter().getItem(0);
        String productId = product.getString(product.getColumnIndexOrThrow("_id"));
        tap(goods.getListView(), 0);
        Intent price = shadowOf(goods).getNextStartedActivityForResult().intent;     // asked last, answered first
        Intent quantity = shadowOf(goods).getNextStartedActivityForResult().intent;
        // Only the quantity keypad is checked by class; the price keypad is recognised by its
        // Descr extra.
        assertEquals(Keys_amount.class.getName(), quantity.getComponent().getClassName());
        assertEquals("Ціна закупівлі", price.getStringExtra("Descr"));
        // Price is answered before quantity, the reverse of the order the two were started; the
        // stored values show that 4.5 and 3 each end up in their own column.
        answerKeys(goods, price, "4.5");
        answerKeys(goods, quantity, "3");
        // KolichestvoUpr reads back as 3.0, so the quantity is stored as a real number, not as the
        // typed text.
        assertEquals("3.0|4.5", TestSupport.value("select KolichestvoUpr || '|' || Cena from Schet_Nomenklatura"
                + " where SchetID = ? and NomenklaturaID = ?", id, productId));

        DocDataSelected returned = TestSupport.start(DocDataSelected.class, tab(ret.getTabHost(), "tab_test2"));
        assertEquals(1, returned.getListAdapter().getCount());
    }

    /**
     * Creating a return from an office invoice's context menu adds a Schet row, copies the
     * invoice's lines into it and opens it.
     */
    @Test
    public void returnFromOfficeInvoiceCopiesItsLinesIntoANewReturn() {
        MyActivity main = TestSupport.demoDay(false);
        AllDocuments all = TestSupport.start(AllDocuments.class, tab(main.getTabHost(), "tab_test5"));
        Documents invoices = TestSupport.start(Documents.class, tab(all.getTabHost(), "tab4"));
        invoices.findViewById(R.id.AllDates).performClick();   // the invoice is of 2024-03-01
        // The invoice is found by type and number, not by its place in the list, and its row
        // position is then looked up by _id.
        String invoice = TestSupport.value("select _id from Schet where DocType = 9 and DocNumber = 'РН-0001'");

        // longPressAndPick matches the context-menu entry by its item id 104, not by its position
        // in the menu.
        longPressAndPick(invoices, row(invoices.getListView(), "_id", invoice), 104);   // "Створити повернення"
        String ret = TestSupport.value("select max(_id) from Schet");
        // The return keeps the invoice number in OrderNum and the invoice's outlet in
        // KontragentID.
        assertEquals("4|РН-0001|TT1", TestSupport.value(
                "select DocType || '|' || OrderNum || '|' || KontragentID from Schet where _id = ?", ret));
        // The self-join pairs lines with the same product, quantity and sum in both documents; a
        // count of 2 means two lines were copied unchanged.
        assertEquals(2, TestSupport.count("select * from Schet_Nomenklatura a join Schet_Nomenklatura b"
                + " on a.NomenklaturaID = b.NomenklaturaID and a.Kolichestvo = b.Kolichestvo and a.Summa = b.Summa"
                + " where a.SchetID = ? and b.SchetID = ?", invoice, ret));
        // The return screen that is opened must be the Schet row just created.
        Intent open = shadowOf(invoices).getNextStartedActivity();
        assertEquals(DocDataReturn.class.getName(), open.getComponent().getClassName());
        assertEquals(ret, String.valueOf(open.getIntExtra("Id_Doc", 0)));
    }

    /**
     * The same invoice is filled into one return twice; the count stays at 2 after the second
     * pass, so lines are copied only while the return has none.
     */
    @Test
    public void fillingAReturnFromAnInvoiceCopiesLinesOnlyIntoAnEmptyReturn() {
        TestSupport.demoDay(false);
        DataAdapter.NewReturn(DataAdapter.ConnectDataBase(TestSupport.context()), "TT1");
        String ret = TestSupport.value("select max(_id) from Schet");
        String invoice = TestSupport.value("select _id from Schet where DocType = 9 and DocNumber = 'РН-0001'");
        DocDataReturn screen = open(DocDataReturn.class, Integer.parseInt(ret));
        for (int pass = 0; pass < 2; pass++) {
            click(screen, "onFillByDocument");
            ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
            Documents invoices = TestSupport.start(Documents.class, pick.intent);
            // AllDates is clicked so the invoice, which is dated on another day, appears in the
            // picker.
            invoices.findViewById(R.id.AllDates).performClick();
            tap(invoices.getListView(), row(invoices.getListView(), "_id", invoice));
            // The chosen invoice reaches the return only through the picker's result intent.
            shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(invoices).getResultIntent());
            assertEquals(2, TestSupport.count("select * from Schet_Nomenklatura where SchetID = ?", ret));
        }
    }

    /**
     * Checks the DocType of each Documents tab, the default same-day filter and its total, the
     * all-dates switch, picking a date, and opening a row.
     */
    @Test
    public void documentsTabListsEachTypeByDateSumsThemAndOpensTheDocument() {
        MyActivity main = TestSupport.demoDay(false);
        // Two of today's payments (300 and 200) and one older payment (100) with DocState 2; old
        // keeps that payment's id.
        payment("TT1", date(0), 0, "300");
        payment("TT3", date(0), 0, "200");
        String old = payment("TT1", "2024-03-01", 2, "100");

        AllDocuments all = TestSupport.start(AllDocuments.class, tab(main.getTabHost(), "tab_test5"));
        // Tabs tab1 to tab5 carry these DocType extras in this order, so tab2 is the list with
        // DocType 3 that holds the payments.
        String[] types = {"1", "3", "4", "9", "2"};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], tab(all.getTabHost(), "tab" + (i + 1)).getStringExtra("DocType"));
        }
        Documents pays = TestSupport.start(Documents.class, tab(all.getTabHost(), "tab2"));
        // At first only today's documents are listed: 300 + 200 makes the 500.0 in the total line.
        assertEquals(2, pays.getListAdapter().getCount());
        assertTrue(text(pays, R.id.TotalLine), text(pays, R.id.TotalLine).contains("Оплат = 500.0."));

        // AllDates works as a toggle: the first click shows all three payments, and the second
        // brings the date filter back.
        pays.findViewById(R.id.AllDates).performClick();
        assertEquals(3, pays.getListAdapter().getCount());
        pays.findViewById(R.id.AllDates).performClick();
        click(pays, "onDateChange");
        // pickDate takes a zero-based month, so 2 selects the third month, as the text check below
        // confirms.
        pickDate(2024, 2, 1);
        assertEquals("2024-03-01", text(pays, R.id.DateEditText));
        assertEquals(1, pays.getListAdapter().getCount());

        tap(pays.getListView(), 0);
        Intent open = shadowOf(pays).getNextStartedActivity();
        assertEquals(DocDataPay.class.getName(), open.getComponent().getClassName());
        // The only row left is the older payment, and tapping it opens that document by its id.
        assertEquals(old, String.valueOf(open.getIntExtra("Id_Doc", 0)));
    }

    /**
     * The unsent list keeps today's documents with DocState 0 or 3 and drops state 2, state 1 and
     * other days, as the five payments below show.
     */
    @Test
    public void unsentDocumentsListTodaysDocumentsTheOfficeHasNotConfirmed() {
        MyActivity main = TestSupport.demoDay(false);
        payment("TT1", date(0), 0, "300");          // new
        payment("TT3", date(0), 3, "200");          // sent, not confirmed
        payment("TT1", date(0), 2, "100");          // confirmed by the office
        payment("TT3", date(0), 1, "50");           // put aside
        payment("TT1", "2024-03-01", 0, "10");      // another day

        TestSupport.setConst("ScreenType", "Смартфон");   // the phone layouts
        // click calls the handler by name; it only starts Documents with the UnSendedDocs flag, so
        // the test then starts that screen itself.
        click(main, "onButtonClick_UnSendedDocs");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertTrue(open.getBooleanExtra("UnSendedDocs", false));
        Documents unsent = TestSupport.start(Documents.class, open);
        assertEquals(2, unsent.getListAdapter().getCount());
        // 300 + 200 = 500.0; the confirmed 100, the put-aside 50 and the other day's 10 are not
        // counted.
        assertTrue(text(unsent, R.id.TotalLine).contains("Оплат = 500.0."));
    }

    /** Each document screen's Deleted box puts the document aside (DocState 1) and back. */
    @Test
    public void deletedBoxPutsEachDocumentAsideAndBack() {
        TestSupport.demoDay(true);
        EventsData events = DataAdapter.ConnectDataBase(TestSupport.context());
        DataAdapter.NewPay(events, "TT1");
        // Each id is read right after its own create call, because max(_id) moves with every new
        // Schet row.
        String pay = TestSupport.value("select max(_id) from Schet");
        DataAdapter.NewReturn(events, "TT1");
        String ret = TestSupport.value("select max(_id) from Schet");
        DataAdapter.NewOrder(events, "TT1", true);
        String order = TestSupport.value("select max(_id) from Schet");
        DataAdapter.NewStoreCheck(events, "TT1", "SC-1", "SC-1");
        String storeCheck = TestSupport.value("select max(_id) from Schet");
        DataAdapter.NewQuestionnaire(events, "TT2", "Q-1", "Q-1");
        String questionnaire = TestSupport.value("select max(_id) from Schet");
        DataAdapter.NewDelivery(events, "TT3", "ZK-0003", "2024-03-15", "1", "2024-03-15");
        String delivery = TestSupport.value("select max(_id) from Schet");

        Class<?>[] screens = {DocDataPaySelected.class, DocDataReturn.class, DocData.class,
                DocDataStoreCheck.class, DocDataQuestionnaire.class, DocDataDelivery.class};
        // screens and ids are parallel arrays: index i pairs a screen class with the document it
        // opens.
        String[] ids = {pay, ret, order, storeCheck, questionnaire, delivery};
        for (int i = 0; i < screens.length; i++) {
            Class<? extends Activity> screen = screens[i].asSubclass(Activity.class);
            CheckBox deleted = open(screen, Integer.parseInt(ids[i])).findViewById(R.id.Deleted);
            deleted.performClick();
            assertEquals(screen.getSimpleName(), "1", TestSupport.value("select DocState from Schet where _id = ?", ids[i]));
            // The screen is opened again so the ticked box must come from the stored DocState, not
            // from the first widget.
            CheckBox again = open(screen, Integer.parseInt(ids[i])).findViewById(R.id.Deleted);
            assertTrue(screen.getSimpleName(), again.isChecked());
            // The first screen's box, still ticked, is clicked again to untick it, which must
            // store DocState 0.
            deleted.performClick();
            assertEquals(screen.getSimpleName(), "0", TestSupport.value("select DocState from Schet where _id = ?", ids[i]));
        }
    }

    /** Unticking the without-pay box of an order or a return stores 0 again. */
    @Test
    public void withoutPayBoxUntickedIsStored() {
        TestSupport.demoDay(false);
        DataAdapter.NewReturn(DataAdapter.ConnectDataBase(TestSupport.context()), "TT1");
        String ret = TestSupport.value("select max(_id) from Schet");
        String order = String.valueOf(TestSupport.newOrder("TT1"));
        Class<?>[] screens = {DocDataReturn.class, DocData.class};
        String[] ids = {ret, order};
        for (int i = 0; i < screens.length; i++) {
            Class<? extends Activity> screen = screens[i].asSubclass(Activity.class);
            CheckBox box = open(screen, Integer.parseInt(ids[i])).findViewById(R.id.WithoutPay);
            // Ticking WithoutPay shows a confirmation dialog; the 1 is stored only after its
            // positive button is pressed and idle() has run the queued work.
            box.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(screen.getSimpleName(), "1", TestSupport.value("select WithoutPay from Schet where _id = ?", ids[i]));
            // Unticking stores 0 at once, with no dialog.
            box.performClick();
            assertEquals(screen.getSimpleName(), "0", TestSupport.value("select WithoutPay from Schet where _id = ?", ids[i]));
        }
    }

    /** A return shows the stored state of its pay and delivery boxes when it opens. */
    @Test
    public void returnShowsItsStoredPayAndDeliveryBoxes() {
        TestSupport.demoDay(false);
        DataAdapter.NewReturn(DataAdapter.ConnectDataBase(TestSupport.context()), "TT1");
        String ret = TestSupport.value("select max(_id) from Schet");
        // All six flags are set straight in Schet, so the boxes can only show ticked if the screen
        // reads them from that row.
        TestSupport.db().execSQL("update Schet set PayNow=1, PayWithDiscountNow=1, PayWithPrint=1, WithoutPay=1,"
                + " IgnoreDebt=1, SelfDelivery=1 where _id = ?", new Object[]{ret});
        DocDataReturn screen = open(DocDataReturn.class, Integer.parseInt(ret));
        int[] boxes = {R.id.PayNow, R.id.PayWithDiscountNow, R.id.PayWithPrint, R.id.WithoutPay, R.id.IgnoreDebt, R.id.SelfDelivery};
        for (int box : boxes) {
            // The resource entry name names the box in the failure message.
            assertTrue(screen.getResources().getResourceEntryName(box), ((CheckBox) screen.findViewById(box)).isChecked());
        }
    }

    // ---- helpers ----

    /** A payment document of the trade point for the date and state, with one paid line. */
    private static String payment(String tt, String date, int state, String summa) {
        // NewPay creates the document; DocDateFilter and DocState are then overwritten, and one
        // Schet_Pay line for invoice РН-0001 carries the given sum.
        DataAdapter.NewPay(DataAdapter.ConnectDataBase(TestSupport.context()), tt);
        String id = TestSupport.value("select max(_id) from Schet");
        SQLiteDatabase db = TestSupport.db();
        db.execSQL("update Schet set DocDateFilter = ?, DocState = ? where _id = ?", new Object[]{date, state, id});
        db.execSQL("insert into Schet_Pay (SchetID, DocNumber, DocDate, Summa) values (?, 'РН-0001', '01.03.2024', ?)",
                new Object[]{id, summa});
        return id;
    }

    /** Long-presses a list row as a finger would and picks the context menu item. */
    private static void longPressAndPick(ListActivity a, int row, int itemId) {
        ListView list = a.getListView();
        // setSelection brings the row into view; getChildAt counts from the first visible row, so
        // that position is subtracted to reach the row's view.
        list.setSelection(row);
        idle();
        list.getChildAt(row - list.getFirstVisiblePosition()).performLongClick();
        idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // The menu dialog's adapter items are MenuItem objects, so the wanted entry is found
            // by comparing item ids.
            if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
                shadowOf(menu).clickOnItem(i);
                idle();
                return;
            }
        }
        // Reached only when no entry of the menu has the id.
        throw new AssertionError("no context menu item " + itemId);
    }

    /** The keypad the activity opened shows the old value; typing a new one returns it. */
    private static void answer(Activity a, String oldValue, String typed) {
        ShadowActivity.IntentForResult keys = shadowOf(a).getNextStartedActivityForResult();
        // Compared as floats within 0.001, so '80' matches '80.00' and '200.00' matches '200'.
        assertEquals(Float.parseFloat(oldValue), Float.parseFloat(keys.intent.getStringExtra("old_value")), 0.001);
        answerKeys(a, keys.intent, typed);
    }
}
