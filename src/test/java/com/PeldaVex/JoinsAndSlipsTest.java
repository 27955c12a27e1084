/*
 * Tests that follow one behaviour each across the app's screens and its DataAdapter calls, running
 * under Robolectric against a database that TestSupport prepares. Most tests seed a demo day,
 * change a few rows or constants with SQL, start one activity, drive it through clicks, row menus
 * or long presses, and then check the resulting Schet rows, started intents, toasts or adapter
 * contents. The three private helpers at the end do the work the tests share. events() opens the
 * data connection for the DataAdapter calls, column() reads one field of a list row, and
 * longPress() builds and fires a context menu without touching the list's cursor.
 */
package com.PeldaVex;

import static com.PeldaVex.OrdersTest.line;
import static com.PeldaVex.TestSupport.answerKeys;
import static com.PeldaVex.TestSupport.click;
import static com.PeldaVex.TestSupport.date;
import static com.PeldaVex.TestSupport.newOrder;
import static com.PeldaVex.TestSupport.open;
import static com.PeldaVex.TestSupport.pickMenu;
import static com.PeldaVex.TestSupport.pickRowMenu;
import static com.PeldaVex.TestSupport.tab;
import static com.PeldaVex.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The joins and slips of the app's code, one rule each. */
@RunWith(RobolectricTestRunner.class)
public class JoinsAndSlipsTest {

    @Test
    public void importedConstKeyThatIsNewSwitchesClientsTabToDeliveries() throws Exception {
        // Writes an import file with a single Const row that turns DeliveryMode on. The 7 in the
        // file name matches the number passed to UpdateDataBaseBySAX below.
        File nkt = new File(Environment.getExternalStorageDirectory(), "NKT_7.xml");
        // The external storage directory may not exist yet in the test sandbox, and Files.write
        // would fail without it.
        nkt.getParentFile().mkdirs();
        Files.write(nkt.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<MTdbDataSet>"
                + "<Const><ID>DeliveryMode</ID><Value>true</Value></Const></MTdbDataSet>\n").getBytes(StandardCharsets.UTF_8));
        DataAdapter.UpdateDataBaseBySAX(events(), 7);

        MyActivity main = TestSupport.start(MyActivity.class);
        // With delivery mode off the same tab holds PlanVisitov (see MainScreenTest), so this
        // class name shows the imported constant reached the main screen.
        assertEquals(PlanDelivery.class.getName(), tab(main.getTabHost(), "tab_test4").getComponent().getClassName());
    }

    @Test
    public void availabilityButtonOnServiceTabOpensStockReport() {
        MyActivity main = TestSupport.start(MyActivity.class);
        click(main, "onButtonClick_ReportRest");
        assertEquals(ReportRest.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void documentsMenuDeletesWorkingDocument() {
        TestSupport.demoDay(false);
        int id = newOrder("TT1");
        line(id, "101", 2, 12.5f, 0);
        Documents docs = TestSupport.start(Documents.class, new Intent(TestSupport.context(), Documents.class)
                .putExtra("Id_TT", "TT1").putExtra("DocType", "1"));
        assertEquals(1, docs.getListAdapter().getCount());

        // Item 102 is the delete entry. The database check and the adapter check both follow,
        // because the row must leave the table and the shown list must be requeried as well.
        assertTrue(longPress(docs, 0, 102));   // "Видалити"
        assertEquals(0, TestSupport.count("select * from Schet where _id = ?", String.valueOf(id)));
        assertEquals(0, docs.getListAdapter().getCount());
    }

    @Test
    public void templateOrderForNewClientFillsItsOwnDocument() {
        TestSupport.demoDay(false);
        // Only a client flagged NewClient gets a Schet_NewClient row when its order is made. The
        // template row then supplies the order's first line.
        TestSupport.db().execSQL("update TorgTochkiKontragenta set NewClient = '1' where _id = 'TT1'");
        TestSupport.db().execSQL("insert into SalesTemplates (DocNumber, DocDate, TorgTochkaID, NomenklaturaID, Quantity)"
                + " values ('Ш-1', '2024-03-01', 'TT1', '101', '3')");
        String id = String.valueOf(newOrder("TT1"));

        // The new-client row must point at the order just made and not at some other Schet row.
        assertEquals(id, TestSupport.value("select SchetID from Schet_NewClient"));
        // The template's Quantity '3' comes back as KolichestvoTemplate 3.0, which shows the
        // template quantity has its own column.
        assertEquals("101|3.0", TestSupport.value(
                "select NomenklaturaID || '|' || KolichestvoTemplate from Schet_Nomenklatura where SchetID = ?", id));
    }

    /** The first delivery on an empty Schet table, its header, and the plan's links to the documents. */
    @Test
    public void deliveryPlanMakesFirstDeliveryAndLinksToAllDocuments() {
        TestSupport.demoDay(true);
        // Emptying Schet first is what makes the new delivery's number come out as 1 in the header
        // check below.
        TestSupport.db().execSQL("delete from Schet");
        // Every plan row is moved to date(0) so that the plan screen lists them when it starts.
        TestSupport.db().execSQL("update PlanDelivery set DataPlan = ?", new Object[]{date(0)});
        PlanDelivery plan = TestSupport.start(PlanDelivery.class);

        pickRowMenu(plan, 0, 0);   // "Нова доставка" for Кіоск Ранок (TT2, ZK-0002)
        Intent opened = shadowOf(plan).getNextStartedActivity();
        assertEquals(DocDataDelivery.class.getName(), opened.getComponent().getClassName());
        assertEquals("Доставка № 1|7|TT2|ZK-0002", TestSupport.value("select DocNumber || '|' || DocType || '|' || KontragentID"
                + " || '|' || OrderNum from Schet where _id = ?", String.valueOf(opened.getIntExtra("Id_Doc", 0))));
        DocDataDelivery delivery = TestSupport.start(DocDataDelivery.class, opened);
        assertTrue(text(delivery, R.id.TT_NAME).startsWith("Кіоск Ранок, вул. Садова, 12\n"));

        // The second row's menu item 1 must carry that row's trade point, TT1, in the Id_TT extra
        // of the AllDocuments intent.
        pickRowMenu(plan, 1, 1);   // "Документи торгової точки"
        Intent docs = shadowOf(plan).getNextStartedActivity();
        assertEquals(AllDocuments.class.getName(), docs.getComponent().getClassName());
        assertEquals("TT1", docs.getStringExtra("Id_TT"));
        // The text link is a second way into AllDocuments, apart from the row menu.
        click(plan, "onTextView_AllDocs");
        assertEquals(AllDocuments.class.getName(), shadowOf(plan).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void returnFilledByDocumentListsOfficeSales() {
        TestSupport.demoDay(false);
        // The office sales (DocType 9) are moved to date(0) so that the document list opened by
        // the return falls within its date filter.
        TestSupport.db().execSQL("update Schet set DocDateFilter = ? where DocType = 9", new Object[]{date(0)});
        DataAdapter.NewReturn(events(), "TT1");
        // NewReturn returns nothing this test uses, so the return just made is found as the
        // highest _id in Schet.
        DocDataReturn ret = open(DocDataReturn.class, Integer.parseInt(TestSupport.value("select max(_id) from Schet")));

        click(ret, "onFillByDocument");
        ShadowActivity.IntentForResult asked = shadowOf(ret).getNextStartedActivityForResult();
        // The fill asks Documents for a result under request code 4. The returned intent is then
        // started as a real Documents screen so its list can be checked.
        assertEquals(4, asked.requestCode);
        Documents docs = TestSupport.start(Documents.class, asked.intent);
        assertEquals(1, docs.getListAdapter().getCount());
        assertEquals("РН-0001", column(docs.getListAdapter(), 0, "DocNumber"));
    }

    @Test
    public void newPriceOfLineKeepsItsDiscount() {
        TestSupport.demoDay(false);
        // AskPrice is switched on so that the row menu offers the price change checked here.
        TestSupport.setConst("AskPrice", "true");
        int id = newOrder("TT1");
        line(id, "101", 2, 20f, 10f);
        DocDataSelected lines = open(DocDataSelected.class, id);

        pickRowMenu(lines, 0, 0);   // "Змінити ціну"
        ShadowActivity.IntentForResult keys = shadowOf(lines).getNextStartedActivityForResult();
        assertEquals(5, keys.requestCode);
        answerKeys(lines, keys.intent, "30");
        // Worked numbers: the line starts at price 20 less 10%, and the new price of 30 less the
        // kept 10% gives 27. Two pieces at 27 make 54.00.
        assertEquals("30.0|10.0|27.0|54.00", TestSupport.value("select Cena || '|' || Discount || '|' || CenaWithDiscount"
                + " || '|' || Summa from Schet_Nomenklatura where SchetID = ?", String.valueOf(id)));
    }

    @Test
    public void catalogSearchSortsByCodeWhenAsked() {
        TestSupport.demoDay(false);
        // With OrderNomenklaturaByCode on, the search below must list the products in ascending
        // _id order.
        TestSupport.setConst("OrderNomenklaturaByCode", "true");
        NomenklaturaCatalog catalog = open(NomenklaturaCatalog.class, newOrder("TT1"));

        // The group is cleared first, so a search with no text lists every product rather than one
        // group.
        click(catalog, "onClearGroup");
        click(catalog, "onSearchProduct");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < catalog.getListAdapter().getCount(); i++) ids.add(column(catalog.getListAdapter(), i, "_id"));
        assertEquals(List.of("101", "102", "103", "104", "201", "202", "203"), ids);
    }

    /** The long-press menus act on the pressed row, wherever the list's cursor stood. */
    @Test
    public void productLongPressUsesPressedRow() {
        TestSupport.demoDay(false);
        int id = newOrder("TT1");
        Nomenklatura products = open(Nomenklatura.class, id);
        ListAdapter list = products.getListAdapter();
        assertTrue(list.getCount() > 1);
        // Row 0's values are read before anything else reads a row, because column() moves the
        // adapter's shared cursor.
        String product = column(list, 0, "_id");
        String info = column(list, 0, "ShtrihCod") + "\n" + column(list, 0, "FullName");

        // Reading the last row leaves the cursor there. A menu that read the cursor instead of the
        // menu info would then act on the wrong product.
        column(list, list.getCount() - 1, "_id");   // the list drew its last row
        assertTrue(longPress(products, 0, 101));    // "Додатково"
        assertEquals(info, ShadowToast.getTextOfLatestToast());
        column(list, list.getCount() - 1, "_id");
        assertTrue(longPress(products, 0, 102));    // "Історія замовлень"
        assertEquals(product, shadowOf(products).getNextStartedActivity().getStringExtra("Id_Nomeklatura"));

        NomenklaturaCatalog catalog = open(NomenklaturaCatalog.class, id);
        list = catalog.getListAdapter();
        info = column(list, 0, "ShtrihCod") + "\n" + column(list, 0, "FullName");
        column(list, list.getCount() - 1, "_id");
        // The return value is ignored because findItem finds no item here. The toast can only come
        // from building the menu for row 0.
        longPress(catalog, 0, 0);   // the catalog's long press only shows the product, it has no items
        assertEquals(info, ShadowToast.getTextOfLatestToast());
    }

    /** Totals of the trade point's sales report, and the sales report's count with a weighed (fractional) quantity. */
    @Test
    public void salesReportsTotalSumsAndFractionalQuantities() {
        TestSupport.demoDay(false);
        TestSupport.db().execSQL("update Schet set DocDateFilter = ? where DocType = 9", new Object[]{date(0)});
        ReportSalesTT tt = TestSupport.start(ReportSalesTT.class,
                new Intent(TestSupport.context(), ReportSalesTT.class).putExtra("ID_TT", "TT1"));
        // These totals come from the demo day's TT1 sales once they are dated date(0).
        assertEquals("Загальна сума = 2000.00. Кількість = 88", text(tt, R.id.TotalLine));

        int id = newOrder("TT1");
        line(id, "101", 5, 12.5f, 0);
        line(id, "201", 2.25f, 35f, 0);   // reads back as "2.25": counted as 2
        ReportSales sales = TestSupport.start(ReportSales.class);
        click(sales, "onChangeFormType");
        pickMenu(sales, 0);   // sales by items
        // Worked sum: 5 × 12.5 = 62.5 plus 2.25 × 35 = 78.75 gives 141.25. The quantity 7 is 5
        // plus the 2 counted for the weighed line.
        assertEquals("Общая сумма = 141.25. Количество = 7", text(sales, R.id.TotalLine));
    }

    // ---- helpers ----

    private static EventsData events() {
        // A fresh connection is opened on each call, and DataAdapter's static methods take it as
        // their first argument.
        return DataAdapter.ConnectDataBase(TestSupport.context());
    }

    private static String column(ListAdapter list, int row, String column) {
        // getItem on the cursor-backed adapter returns the shared cursor moved to that row, so
        // each call changes which row the cursor holds.
        Cursor c = (Cursor) list.getItem(row);
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent, so a
        // wrong column name fails the test instead of reading column -1.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    /**
     * Long-presses a list row as a held key does: the menu info carries the row's position, and nothing
     * moves the list's cursor. The activity builds its context menu for that row, then the item is chosen.
     */
    private static boolean longPress(ListActivity a, int row, int itemId) {
        ListView list = a.getListView();
        // The target view is null and the row id is 0. Only the position, taken from row, tells
        // the activity which row was pressed.
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, row, 0);
        ContextMenuBuilder menu = new ContextMenuBuilder(a);
        // Setting the menu info on the builder lets the chosen item's getMenuInfo return the same
        // position inside onContextItemSelected.
        menu.setCurrentMenuInfo(info);
        a.onCreateContextMenu(menu, list, info);
        MenuItem item = menu.findItem(itemId);
        // Returns false without selecting anything when the menu has no item with itemId, for
        // example when the activity adds no items at all.
        return item != null && a.onContextItemSelected(item);
    }
}
