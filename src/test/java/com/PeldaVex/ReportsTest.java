/*
 * Drives the Service tab's report screens under Robolectric against the demo day's database. Each
 * test builds its fixture through TestSupport and adds rows with raw SQL through the order and
 * line helpers. It then opens a screen by clicking a main-screen handler and starting the intent
 * that click recorded, works the screen's pickers and list rows, and checks adapter counts, cell
 * texts, total lines and started intents. Pop-up lists are answered with SettingsTest.pick, and
 * dates go through the local pickDate, which splits a yyyy-MM-dd string into the parts the date
 * picker takes.
 */
package com.PeldaVex;

import static com.PeldaVex.SettingsTest.pick;
import static com.PeldaVex.SettingsTest.text;
import static com.PeldaVex.TestSupport.click;
import static com.PeldaVex.TestSupport.date;
import static com.PeldaVex.TestSupport.returnResult;
import static com.PeldaVex.TestSupport.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The Service tab's reports, stock list, About and the office's external files. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Test
    public void salesReportShowsItemsBrandsAndStockAfterSalesForThePeriod() throws Exception {
        MyActivity main = TestSupport.demoDay(false);
        long today = order(1, 0, "TT1");
        // Today's sales are 10 of product 101 for 125 and 2 of 201 for 70, so the items form for
        // today shows 2 rows totalling 195.
        line(today, "101", 10, "125");
        line(today, "201", 2, "70");
        // Yesterday's order adds 50 + 42 = 92, so a period reaching back to yesterday totals 287
        // over 3 products, and product 101 then sums 10 + 4 = 14 pieces.
        long before = order(1, -1, "TT3");
        line(before, "101", 4, "50");
        line(before, "103", 1, "42");
        // The DocType 4 document for 102 is dated today, yet the items form still shows 2 rows and
        // 195, so it does not count toward these totals.
        line(order(4, 0, "TT1"), "102", 1, "18");
        // The click only records the intent; TestSupport.start launches ReportSales with it so
        // that the report sees the same extras.
        click(main, "onButtonClick_ReportSales");
        ReportSales report = TestSupport.start(ReportSales.class, shadowOf(main).getNextStartedActivity());

        // onChangeFormType opens a pop-up list, and pick(0) chooses the first form, whose label
        // must read SalesByItems.
        click(report, "onChangeFormType");
        pick(0);
        assertEquals(report.getString(R.string.SalesByItems), text(report, "FormType").getText().toString());
        // assertRows matches only the start of the total line (startsWith), so any text after the
        // sum is ignored.
        assertRows(report, 2, "Общая сумма = 195.00.");
        assertEquals("Вода мінеральна 0,5 л", rowText(report, 0, R.id.text2));
        assertEquals("125", rowText(report, 0, R.id.text4));

        // Moving the period start to yesterday widens the report from 195 to 287.
        click(report, "onFromChangePlus");
        pickDate(date(-1));
        assertRows(report, 3, "Общая сумма = 287.00.");
        assertEquals("14", rowText(report, 0, R.id.text3));
        // An end date two days back lies before the start (yesterday), so the change is refused
        // with a toast and the list keeps its 3 rows and 287.
        click(report, "onToChangePlus");
        pickDate(date(-2));
        assertEquals("Период указан не коректно!!!", ShadowToast.getTextOfLatestToast());
        assertRows(report, 3, "Общая сумма = 287.00.");

        click(report, "onChangeFormType");
        pick(1);
        // With form 1 the total is 92, the sum of yesterday's two lines only; moving the end date
        // to today brings back 287.
        assertRows(report, 2, "Общая сумма = 92.00.");
        click(report, "onToChangePlus");
        pickDate(date(0));
        assertRows(report, 3, "Общая сумма = 287.00.");
        // The first brand row shows 175 = 125 today + 50 yesterday, the two lines of product 101.
        assertEquals("Джерело", rowText(report, 0, R.id.text2));
        assertEquals("175", rowText(report, 0, R.id.text4));
        assertEquals("2", rowText(report, 0, R.id.text5));

        click(report, "onChangeFormType");
        pick(2);
        // Stock value at price 1, less the sales above and plus the return: 175 + 70 + 42 - 18.
        float stock = Float.parseFloat(TestSupport.value("select sum(Stock * PriceValue) from Stocks join Prices"
                + " on Prices.NomenklaturaID = Stocks.NomenklaturaID and PriceTypeID = 1"));
        // The stock form has one row per product that has a type-1 price, so the expected count is
        // read from Prices rather than fixed.
        assertRows(report, TestSupport.count("select * from Prices where PriceTypeID = 1"),
                String.format(java.util.Locale.US, "Общая сумма = %.2f.", stock - 269));
        // The stock list shows 120 for product 101; less the 14 sold over the two days, that gives
        // 106.
        assertEquals("106", cell(report, R.id.text2, "Вода мінеральна 0,5 л", R.id.text3));
        assertEquals("61", cell(report, R.id.text2, "Вода газована 1,5 л", R.id.text3));
        // In this form the fifth column of a row is left empty.
        assertEquals("", rowText(report, 0, R.id.text5));
    }

    @Test
    public void planProgressReportListsTheSalesPlans() throws Exception {
        MyActivity main = TestSupport.demoDay(false);
        click(main, "onButtonClick_ReportProgress");
        ReportProgress report = TestSupport.start(ReportProgress.class, shadowOf(main).getNextStartedActivity());

        // The demo day holds one plan; its columns give 22500 / 50000 = 45% and 47000 / 50000 =
        // 94%.
        assertEquals(1, report.getListAdapter().getCount());
        int[] ids = {R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7};
        String[] shown = {"Напої", "50000", "22500", "45%", "47000", "94%"};
        for (int i = 0; i < ids.length; i++) assertEquals(shown[i], rowText(report, 0, ids[i]));
    }

    @Test
    public void debtReportSumsEachTradePointFiltersByGroupAndOpensDebtsOrANewPayment() throws Exception {
        MyActivity main = TestSupport.demoDay(false);
        click(main, "onButtonClick_ReportDebts");
        ReportDebts report = TestSupport.start(ReportDebts.class, shadowOf(main).getNextStartedActivity());

        String tt1 = "Магазин Світанок, вул. Центральна, 1";
        // The report has one row per distinct trade point in TorgTochkiMoney, so the count is
        // derived from that table.
        assertEquals(TestSupport.count("select distinct TorgTochka_ID from TorgTochkiMoney"), report.getListAdapter().getCount());
        assertEquals("1500", cell(report, R.id.text1, tt1, R.id.text2));
        assertEquals("300", cell(report, R.id.text1, tt1, R.id.text3));
        assertEquals("0", cell(report, R.id.text1, tt1, R.id.text4));
        assertEquals("850.5", cell(report, R.id.text1, "Супермаркет Колос, просп. Миру, 5", R.id.text2));

        // The group list is started for a result; its chosen row 0 is handed back through
        // returnResult, and the report then shows only that group's single trade point.
        click(report, "onChangeGroups");
        IntentForResult req = shadowOf(report).getNextStartedActivityForResult();
        TorgTochkiGroups groups = TestSupport.start(TorgTochkiGroups.class, req.intent);
        groups.getListView().performItemClick(null, 0, 0);
        returnResult(report, req, groups);
        assertEquals("Понедельник", text(report, "GroupsEditText").getText().toString());
        assertEquals(1, report.getListAdapter().getCount());
        assertEquals(tt1, rowText(report, 0, R.id.text1));

        // A row tap opens a pop-up: item 0 starts Dolgy for the row's trade point, and item 1
        // starts DocDataPay on a new document.
        report.getListView().performItemClick(null, 0, 0);
        pick(0);
        Intent debts = shadowOf(report).getNextStartedActivity();
        assertEquals(Dolgy.class.getName(), debts.getComponent().getClassName());
        assertEquals("TT1", debts.getStringExtra("id_TT"));

        report.getListView().performItemClick(null, 0, 0);
        pick(1);
        Intent pay = shadowOf(report).getNextStartedActivity();
        assertEquals(DocDataPay.class.getName(), pay.getComponent().getClassName());
        // A missing Id_Doc extra falls back to -1, which matches no Schet row, so the DocType 3
        // lookup would then fail.
        String payId = String.valueOf(pay.getIntExtra("Id_Doc", -1));
        assertEquals("TT1", TestSupport.value("select KontragentID from Schet where _id = ? and DocType = 3", payId));
    }

    @Test
    public void stockListShowsEveryProductWithItsStock() {
        TestSupport.demoDay(false);
        ReportRest report = TestSupport.start(ReportRest.class);

        // The stock list has one row per Nomenklatura row; cells are found by product name in
        // text2, with the code in text1 and the stock in text3.
        assertEquals(TestSupport.count("select * from Nomenklatura"), report.getListAdapter().getCount());
        assertEquals("101", cell(report, R.id.text2, "Вода мінеральна 0,5 л", R.id.text1));
        assertEquals("120", cell(report, R.id.text2, "Вода мінеральна 0,5 л", R.id.text3));
        assertEquals("30", cell(report, R.id.text2, "Арахіс солоний 50 г", R.id.text3));
    }

    @Test
    public void aboutShowsTheVersionAndSupportDetails() throws Exception {
        MyActivity main = TestSupport.start(MyActivity.class);
        click(main, "onButtonClick_About");
        About about = TestSupport.start(About.class, shadowOf(main).getNextStartedActivity());

        List<String> shown = new ArrayList<>();
        // Every TextView text in the window is gathered, so each expected string may sit in any
        // view; the assert message names the missing string.
        texts(about.getWindow().getDecorView(), shown);
        for (int id : new int[]{R.string.SoftwareName, R.string.Version, R.string.TechSupport, R.string.WebPage, R.string.Email}) {
            assertTrue(about.getString(id), shown.contains(about.getString(id)));
        }
        click(about, "onClose");
        assertTrue(about.isFinishing());
    }

    @Test
    public void externalFilesAreListedOpenedInAViewerAndDeleted() throws Exception {
        // The directory must not exist yet, since mkdirs returns false when nothing is created and
        // the assert would fail.
        File dir = new File(Environment.getExternalStorageDirectory(), "MobileTrade/ExtFiles");
        assertTrue(dir.mkdirs());
        for (String name : new String[]{"price.pdf", "note.txt"}) assertTrue(new File(dir, name).createNewFile());
        MyActivity main = TestSupport.start(MyActivity.class);
        click(main, "onButtonClick_ExtFiles");
        ExternalFiles files = TestSupport.start(ExternalFiles.class, shadowOf(main).getNextStartedActivity());
        assertEquals(2, files.getListAdapter().getCount());

        // Rows are found by name through position, so the test does not depend on the order of the
        // files in the list.
        files.getListView().performItemClick(null, position(files, "price.pdf"), 0);
        pick(0);
        Intent viewer = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.fromFile(new File(dir, "price.pdf")), viewer.getData());
        assertEquals("application/pdf", viewer.getType());

        // Item 1 of the row pop-up deletes the file on disk, and the list is reloaded to the one
        // remaining name.
        files.getListView().performItemClick(null, position(files, "note.txt"), 0);
        pick(1);
        assertFalse(new File(dir, "note.txt").exists());
        assertEquals(1, files.getListAdapter().getCount());
        assertEquals("price.pdf", files.getListAdapter().getItem(0));
    }

    // ---- helpers ----

    /** A working order (DocType 1) or return (4) of a trade point, dated {@code days} from today. */
    private static long order(int docType, int days, String tradePoint) {
        // Inserts a Schet header with DocState and OperatorProcessing 0; max(_id) is taken as the
        // new row's id, which holds while ids grow with each insert.
        TestSupport.db().execSQL("insert into Schet (DocType, DocDateFilter, KontragentID, DocState, OperatorProcessing)"
                + " values (?, ?, ?, 0, 0)", new Object[]{docType, date(days), tradePoint});
        return Long.parseLong(TestSupport.value("select max(_id) from Schet"));
    }

    /**
     * Adds a document line by copying _id and Name from Nomenklatura with insert ... select; an
     * unknown product id inserts nothing and raises no error.
     */
    private static void line(long schet, String product, int count, String summa) {
        TestSupport.db().execSQL("insert into Schet_Nomenklatura (SchetID, NomenklaturaID, NomenklaturaName, Kolichestvo,"
                + " KolichestvoUpr, Summa, SummaUpr) select ?, _id, Name, ?, 0, ?, '0' from Nomenklatura where _id = ?",
                new Object[]{schet, count, summa, product});
    }

    private static void pickDate(String date) {
        // The month has 1 subtracted because the picker counts months from zero, so "2024-03-05"
        // becomes 2024, 2, 5.
        TestSupport.pickDate(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)) - 1,
                Integer.parseInt(date.substring(8, 10)));
    }

    /**
     * Checks the adapter row count and that the TotalLine text begins with the expected sum; the
     * full total is given as the failure message.
     */
    private static void assertRows(ReportSales report, int rows, String totalStart) throws Exception {
        assertEquals(rows, report.getListAdapter().getCount());
        String total = text(report, "TotalLine").getText().toString();
        assertTrue(total, total.startsWith(totalStart));
    }

    /** The text a report row shows in {@code id}, for the row whose column {@code key} reads {@code name}. */
    private static String cell(ListActivity a, int key, String name, int id) {
        // Linear scan: the first row whose key column matches wins, and an AssertionError naming
        // the missing row is thrown when none does.
        for (int i = 0; i < a.getListAdapter().getCount(); i++) {
            if (rowText(a, i, key).equals(name)) return rowText(a, i, id);
        }
        throw new AssertionError("no row " + name);
    }

    private static int position(ListActivity a, String item) {
        // Calls equals on the searched name, so a null item in the adapter does not throw.
        for (int i = 0; i < a.getListAdapter().getCount(); i++) if (item.equals(a.getListAdapter().getItem(i))) return i;
        throw new AssertionError("no row " + item);
    }

    private static void texts(View v, List<String> out) {
        // Depth-first, in pre-order: a view's own text is added before the texts of its children.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
