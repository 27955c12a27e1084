/*
 * Tests for the order header and product picking, plus static helpers that other test classes
 * import, such as line(). Each test starts from the demo day set in demo(). It usually makes an
 * order with newOrder, adds lines with line(), and opens a screen on that order. Result-returning
 * screens (keypads, pickers, document lists) are driven through answer(). answer() starts the
 * intent the caller asked for, lets a lambda work the screen, and, if that screen finished, feeds
 * its result back to the caller. Checks read Schet and Schet_Nomenklatura through schet() or
 * TestSupport.value, often joining several columns with '|' so that one assertEquals covers them
 * all.
 */
package com.PeldaVex;

import static com.PeldaVex.TestSupport.date;
import static com.PeldaVex.TestSupport.idle;
import static com.PeldaVex.TestSupport.newOrder;
import static com.PeldaVex.TestSupport.open;
import static com.PeldaVex.TestSupport.pickDate;
import static com.PeldaVex.TestSupport.pickRowMenu;
import static com.PeldaVex.TestSupport.row;
import static com.PeldaVex.TestSupport.startTab;
import static com.PeldaVex.TestSupport.tap;
import static com.PeldaVex.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.function.Consumer;

/** Order header (DocData) and picking products (Nomenklatura, NomenklaturaCatalog, Keys_amount). */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @Before
    public void demo() {
        // The demo day is loaded without delivery mode before every test, so each test starts from
        // the same rows.
        TestSupport.demoDay(false);
    }

    /** Runs the screen that `from` asked a result of, lets `use` work it, and hands its answer back. */
    static <T extends Activity> T answer(Activity from, Class<T> type, Consumer<T> use) {
        // Takes the oldest pending request for a result, so when a screen asks twice, answer() has
        // to be called once for each request, in order.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), asked.intent.getComponent().getClassName());
        T to = TestSupport.start(type, asked.intent);
        use.accept(to);
        // A screen that stays open (for example a keypad that refused its input) returns nothing
        // to the caller, so the caller's state stays unchanged.
        if (to.isFinishing()) {
            shadowOf(from).callOnActivityResult(asked.requestCode, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        }
        return to;
    }

    /** Presses the keypad's (Keys, Keys_amount) buttons for the text, then OK. */
    static void keys(Activity keypad, String text) {
        // Only digits and '.' may appear in text. Any other character indexes outside this array
        // and throws.
        int[] digits = {R.id.Press0, R.id.Press1, R.id.Press2, R.id.Press3, R.id.Press4,
                R.id.Press5, R.id.Press6, R.id.Press7, R.id.Press8, R.id.Press9};
        for (char c : text.toCharArray()) {
            keypad.findViewById(c == '.' ? R.id.PressM : digits[c - '0']).performClick();
        }
        keypad.findViewById(R.id.PressOK).performClick();
    }

    /** The button that sits next to a field in the same row. */
    static View buttonBy(Activity a, int field) {
        ViewGroup row = (ViewGroup) a.findViewById(field).getParent();
        // Takes the last child of the field's parent, so this depends on each field's action
        // button being placed last in its row.
        return row.getChildAt(row.getChildCount() - 1);
    }

    /**
     * Depth-first search returning the first TextView, or subclass such as Button, whose text
     * equals text exactly. Returns null when nothing matches.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static void click(Activity a, String text) {
        // When no view shows the text, withText returns null and this call throws a
        // NullPointerException, failing the test.
        withText(a.getWindow().getDecorView(), text).performClick();
    }

    static void line(int schet, String product, double quantity, double price) {
        line(schet, product, quantity, price, 0);
    }

    /** An order line at the price less {@code discount} per cent. */
    static void line(int schet, String product, double quantity, double price, double discount) {
        // Worked numbers: price 12.5 less 2.5% gives 12.1875 a piece, and a quantity of 4 gives a
        // sum of 48.75.
        double cena = price * (1 - discount / 100);
        // Locale.US keeps the decimal separator a point whatever the default locale is, so the
        // stored sums compare as text.
        String sum = String.format(Locale.US, "%.2f", quantity * cena);
        // INSERT … SELECT takes the product name from Nomenklatura, so an unknown product id
        // inserts no line at all. Summa and SummaAll both get the same rounded sum.
        TestSupport.db().execSQL("insert into Schet_Nomenklatura (SchetID, NomenklaturaID, NomenklaturaName, Kolichestvo,"
                + " KolichestvoUpr, Cena, CenaWithDiscount, Discount, Summa, SummaUpr, SummaAll, Valid, VAT, SummaVatZero)"
                + " select ?, _id, Name, ?, 0, ?, ?, ?, ?, '0', ?, '1', '20', '0' from Nomenklatura where _id=?",
                new Object[]{schet, quantity, price, cena, discount, sum, sum, product});
    }

    static String schet(String column, int id) {
        // The column is spliced into the SQL text, so callers may pass an expression such as
        // several columns joined with '|'.
        return TestSupport.value("select " + column + " from Schet where _id=?", String.valueOf(id));
    }

    @Test
    public void templateLinesUseTheHeadersQuantityColumnWithoutUprTypeOrder() {
        TestSupport.db().execSQL("insert into SalesTemplates (DocNumber, DocDate, TorgTochkaID, NomenklaturaID, Quantity)"
                + " values ('Ш-1', '2024-03-01', 'TT1', '101', '6')");
        int id = newOrder("TT1");
        // The order header has CountF set and CountU clear, and the line below has the template's
        // 6 in Kolichestvo with KolichestvoUpr at 0.
        assertEquals("1|0", schet("CountF||'|'||CountU", id));
        assertEquals("6.0|0.0", TestSupport.value("select Kolichestvo||'|'||KolichestvoUpr from Schet_Nomenklatura where SchetID=?",
                String.valueOf(id)));
    }

    @Test
    public void headerChangesAreStoredInTheirSchetColumns() {
        // A second price type and a second warehouse are added so that list row 1 exists in both
        // pickers below.
        TestSupport.db().execSQL("insert into Project_PriceType (_id, Name) values ('2', 'Оптова')");
        TestSupport.db().execSQL("insert into Warehouses (_id, Name) values ('2', 'Другий склад')");
        int id = newOrder("TT1");
        DocData doc = open(DocData.class, id);

        buttonBy(doc, R.id.PriceTypeEditText).performClick();
        answer(doc, PriceTypes.class, p -> tap(p.getListView(), 1));
        assertEquals("2", schet("PriceTypeID", id));
        assertEquals("Оптова", ((EditText) doc.findViewById(R.id.PriceTypeEditText)).getText().toString());

        buttonBy(doc, R.id.WarehouseEditText).performClick();
        answer(doc, Warehouses.class, w -> tap(w.getListView(), 1));
        assertEquals("2", schet("WarehouseID", id));

        buttonBy(doc, R.id.SummaPay).performClick();
        // The keypad's 150 must be stored as the payment sum.
        answer(doc, Keys.class, k -> keys(k, "150"));
        assertEquals("150", schet("SummaPay", id));

        ((EditText) doc.findViewById(R.id.CommentEditText)).setText("Дзвонити до обіду");
        // A typed comment is stored only when the button beside the field is pressed, and the same
        // holds for the order number.
        buttonBy(doc, R.id.CommentEditText).performClick();
        assertEquals("Дзвонити до обіду", schet("Comment", id));
        ((EditText) doc.findViewById(R.id.OrderNumEditText)).setText("A-7");
        buttonBy(doc, R.id.OrderNumEditText).performClick();
        assertEquals("A-7", schet("OrderNum", id));

        buttonBy(doc, R.id.ArrivalDateEditText).performClick();
        // The month argument is zero-based here: 4 is stored as month 05.
        pickDate(2031, 4, 9);
        assertEquals("2031-05-09", schet("ArrivalDate", id));

        assertEquals("1", schet("CountF", id));
        doc.findViewById(R.id.UprCout).performClick();
        // The UprCout toggle sets CountU and clears CountF, so one order counts in only one of the
        // two quantities.
        assertEquals("1|0", schet("CountU||'|'||CountF", id));
        int[] boxes = {R.id.PayNow, R.id.PayWithDiscountNow, R.id.PayWithPrint, R.id.IgnoreDebt,
                R.id.OperatorProcessing, R.id.SelfDelivery, R.id.WithoutPay, R.id.Deleted};
        for (int box : boxes) doc.findViewById(box).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1|1|1|1|1|1|1|1", schet("PayNow||'|'||PayWithDiscountNow||'|'||PayWithPrint||'|'||IgnoreDebt"
                + "||'|'||OperatorProcessing||'|'||SelfDelivery||'|'||WithoutPay||'|'||DocState", id));
        // The number is expected to take the order's id plus the self-delivery suffix once these
        // flags are set.
        assertEquals("Замовлення № " + id + " самовивіз", schet("DocNumber", id));
    }

    @Test
    public void tradePointMenuPositionOneMakesTheOrderAndOpensItsHeader() {
        TestSupport.db().execSQL("delete from PlanVisitov");
        TestSupport.db().execSQL("insert into PlanVisitov (TorgTochka, Comentar) values ('TT3', 'Супермаркет Колос')");
        PlanVisitov plan = TestSupport.start(PlanVisitov.class);
        // Row 0 is the only plan row, TT3, and menu position 1 is the item that makes the order.
        pickRowMenu(plan, 0, 1);

        Intent opened = shadowOf(plan).getNextStartedActivity();
        assertEquals(DocData.class.getName(), opened.getComponent().getClassName());
        int id = opened.getIntExtra("Id_Doc", 0);
        // A new order is expected to start with DocType 1, DocState 0, and price type and
        // warehouse 1.
        assertEquals("TT3|1|0|1|1", schet("KontragentID||'|'||DocType||'|'||DocState||'|'||PriceTypeID||'|'||WarehouseID", id));
        DocData doc = TestSupport.start(DocData.class, opened);
        assertTrue(text(doc, R.id.TT_NAME).startsWith("Супермаркет Колос, просп. Миру, 5\n"));
        assertEquals(schet("ArrivalDate", id), text(doc, R.id.ArrivalDateEditText));
    }

    @Test
    public void productsTabFiltersAndStoresTheKeypadQuantityWithItsSum() {
        // These two constants set the phone layout and the stock check that refuses quantities
        // above the stock.
        TestSupport.setConst("ScreenType", "Смартфон");
        TestSupport.setConst("StocksWithoutSales", "true");
        int id = newOrder("TT1");
        Nomenklatura nom = open(Nomenklatura.class, id);
        ListView list = nom.getListView();
        assertEquals(3, list.getCount());

        nom.findViewById(R.id.ChangeProductGroups).performClick();
        // Choosing the Снеки group still shows three rows, and row() is relied on to find product
        // 202 among them.
        answer(nom, NomenklaturaGroups.class, g -> tap(g.getListView(), row(g.getListView(), "Name", "Снеки")));
        assertEquals(3, list.getCount());
        row(list, "_id", "202");

        EditText search = nom.findViewById(R.id.ProductGroupsEditText);
        // Searching for Сік leaves one row, and ClearFilter then empties the search field.
        search.setText("Сік");
        nom.findViewById(R.id.SearchProduct).performClick();
        assertEquals(1, list.getCount());
        nom.findViewById(R.id.ClearFilter).performClick();
        assertEquals("", search.getText().toString());

        tap(list, 0);
        answer(nom, Keys_amount.class, k -> {
            keys(k, "41");
            assertFalse(k.isFinishing());
            assertEquals("Введена вами кількість перевищує залишок!", ShadowToast.getTextOfLatestToast());
            k.findViewById(R.id.PressBack).performClick();
            // Two presses of PressBack remove the two typed characters of 41.
            k.findViewById(R.id.PressBack).performClick();
            k.findViewById(R.id.InPacks).performClick();   // 4 packs of 12 are 48, above the stock of 40
            keys(k, "4");
            assertFalse(k.isFinishing());
            k.findViewById(R.id.InPacks).performClick();
            k.findViewById(R.id.PressBack).performClick();
            // 12 pieces are within the stock of 40, so this entry is accepted and the keypad
            // returns it.
            keys(k, "12");
        });
        // Worked sum: 12 pieces at 42.0 give 504.00, and the order's TotalAmount becomes 12.0.
        assertEquals("103|12.0|42.0|504.00|1", TestSupport.value("select NomenklaturaID||'|'||Kolichestvo||'|'||Cena||'|'||Summa"
                + "||'|'||Valid from Schet_Nomenklatura where SchetID=?", String.valueOf(id)));
        assertEquals("12.0", schet("TotalAmount", id));
    }

    @Test
    public void newQuantityOfALineKeepsItsFractionalDiscount() {
        int id = newOrder("TT1");
        line(id, "101", 2, 12.5, 2.5);
        Nomenklatura nom = open(Nomenklatura.class, id);
        tap(nom.getListView(), row(nom.getListView(), "_id", "101"));
        // The new quantity keeps the 2.5% discount: 4 × 12.5 × 0.975 = 48.75.
        answer(nom, Keys_amount.class, k -> keys(k, "4"));
        assertEquals("4.0|48.75", TestSupport.value("select Kolichestvo||'|'||Summa from Schet_Nomenklatura where SchetID=?",
                String.valueOf(id)));
    }

    @Test
    public void keysReadAnEmptyFieldAsZeroAndRefuseTwoPointsUnderTheirChecks() {
        Intent packs = new Intent(TestSupport.context(), Keys.class).putExtra("old_value", "").putExtra("FasovkaFixed", "6");
        // new Intent(packs) copies packs with its extras, so the stock extras below reach only
        // this first keypad and not the second one.
        Keys k = TestSupport.start(Keys.class, new Intent(packs).putExtra("StocksWithoutSales", true).putExtra("Ostatok", "5"));
        k.findViewById(R.id.PressOK).performClick();
        // With an empty starting value, OK returns "0" instead of being refused by the stock check
        // against 5.
        assertEquals("0", shadowOf(k).getResultIntent().getStringExtra("mytext"));
        k = TestSupport.start(Keys.class, packs);
        keys(k, "1.2.");
        assertFalse(k.isFinishing());
        // Two decimal points are refused by text, and the keypad stays open.
        assertEquals("Ви ввели не коректну кількість!", ShadowToast.getTextOfLatestToast());
    }

    /** With InPacks ticked, the pack keypad's multiple-of check takes packs times Fasovka, as its stock check does. */
    @Test
    public void packKeypadChecksPacksTimesFasovkaForTheMultiple() {
        Keys_amount k = TestSupport.start(Keys_amount.class, new Intent(TestSupport.context(), Keys_amount.class)
                .putExtra("old_value", "").putExtra("FasovkaFixed", "6").putExtra("Fasovka", "12"));
        keys(k, "1");
        assertFalse(k.isFinishing());
        // One piece is not a multiple of the fixed 6, so the keypad refuses it and stays open.
        assertEquals("Введіть кількість кратну 6 !", ShadowToast.getTextOfLatestToast());
        k.findViewById(R.id.InPacks).performClick();   // 1 pack of 12 is a multiple of 6
        k.findViewById(R.id.PressOK).performClick();
        // The result is 1 pack × 12 = 12, written with two decimals.
        assertEquals("12.00", shadowOf(k).getResultIntent().getStringExtra("mytext"));
    }

    /** With no check switched on, Keys still refuses text that is no number, which the line screen would parse. */
    @Test
    public void keysWithoutChecksRefuseTextThatIsNoNumber() {
        int id = newOrder("TT1");
        line(id, "101", 4, 12.5);
        DocDataSelected sel = open(DocDataSelected.class, id);
        pickRowMenu(sel, 0, 0);   // "Дати знижку (строка)"
        answer(sel, Keys.class, k -> {
            keys(k, "1.2.");
            assertFalse(k.isFinishing());
            assertEquals("Ви ввели не коректну кількість!", ShadowToast.getTextOfLatestToast());
        });
        // Since the keypad never returned, the line's discount stays at its inserted 0.
        assertEquals("0", TestSupport.value("select Discount from Schet_Nomenklatura where SchetID=?", String.valueOf(id)));
    }

    /** The catalog's add button takes only a row picked on the list shown; a first quantity of 0 leaves the check quantity to add the line. */
    @Test
    public void catalogAddTakesARowOfTheShownListAndACheckQuantityAfterAZero() {
        int id = newOrder("TT1");
        // CountU=1 makes the catalog ask a second keypad for the check quantity after the first
        // one.
        TestSupport.db().execSQL("update Schet set CountU=1 where _id=?", new Object[]{id});
        NomenklaturaCatalog cat = open(NomenklaturaCatalog.class, id);
        ListView list = cat.getListView();
        // The add button is the second child of the row that holds the catalog image.
        View add = ((ViewGroup) cat.findViewById(R.id.CatalogImage).getParent()).getChildAt(1);
        TestSupport.click(cat, "onClearGroup");
        TestSupport.click(cat, "onSearchProduct");
        // Product 203 is picked from the full list, and the Сік search then replaces the list with
        // one that no longer shows that row.
        tap(list, row(list, "_id", "203"));
        ((EditText) cat.findViewById(R.id.ProductGroupsEditText)).setText("Сік");
        TestSupport.click(cat, "onSearchProduct");
        add.performClick();
        assertEquals("Виберіть позицію!", ShadowToast.getTextOfLatestToast());
        // The refused add must start no keypad, so no request for a result is pending.
        assertEquals(null, shadowOf(cat).getNextStartedActivityForResult());

        tap(list, 0);
        add.performClick();
        // A first quantity of 0 is answered by the check keypad with 3, and the stored line then
        // holds 0.0 and 3.0.
        answer(cat, Keys_amount.class, k -> keys(k, "0"));
        answer(cat, Keys.class, k -> keys(k, "3"));
        assertEquals("103|0.0|3.0", TestSupport.value("select NomenklaturaID||'|'||Kolichestvo||'|'||KolichestvoUpr"
                + " from Schet_Nomenklatura where SchetID=?", String.valueOf(id)));
    }

    @Test
    public void withFotoOrderTheProductsTabIsTheCatalogWhoseAddButtonStoresTheLine() {
        TestSupport.setConst("UseFotoOrder", "true");
        int id = newOrder("TT1");
        DocData doc = open(DocData.class, id);
        // With UseFotoOrder on, the products tab holds NomenklaturaCatalog, and the add button
        // then goes through the Keys_amount keypad.
        NomenklaturaCatalog cat = startTab(doc, "tab_test3", NomenklaturaCatalog.class);
        ListView list = cat.getListView();
        tap(list, row(list, "_id", "201"));
        ViewGroup imageRow = (ViewGroup) cat.findViewById(R.id.CatalogImage).getParent();
        imageRow.getChildAt(1).performClick();
        answer(cat, Keys_amount.class, k -> keys(k, "3"));
        // Three pieces of product 201 at 35 give a SummaAll of 105.00.
        assertEquals("201|3.0|105.00", TestSupport.value("select NomenklaturaID||'|'||Kolichestvo||'|'||SummaAll"
                + " from Schet_Nomenklatura where SchetID=?", String.valueOf(id)));
    }

    @Test
    public void productLongPressItem102ListsTheTradePointsEarlierOrders() {
        int earlier = newOrder("TT1");
        line(earlier, "101", 5, 12.5);
        // A line for the same product in TT2's order must not appear in TT1's history.
        line(newOrder("TT2"), "101", 7, 12.5);
        int id = newOrder("TT1");
        Nomenklatura nom = open(Nomenklatura.class, id);
        ListView list = nom.getListView();
        // Lets the list lay out its rows, so getChildAt can return the row to long-click.
        idle();
        list.getChildAt(row(list, "_id", "101")).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the long-press menu opens the order history for the product and trade
        // point.
        menu.getListView().performItemClick(null, 1, 1);
        idle();

        Intent opened = shadowOf(nom).getNextStartedActivity();
        assertEquals("101|TT1", opened.getStringExtra("Id_Nomeklatura") + "|" + opened.getStringExtra("Id_TT"));
        OrderHistory history = TestSupport.start(OrderHistory.class, opened);
        // The history shows two rows: the demo sale РН-0001 and the earlier order, not the new
        // empty order or TT2's order.
        assertEquals(2, history.getListView().getCount());
        row(history.getListView(), "DocNumber", "РН-0001");
        row(history.getListView(), "_id", String.valueOf(earlier));
        // The quantity total of 53.0 at 12.5 gives 662.5.
        assertEquals("Кількість = 53.0. Загальна сума = 662.5", text(history, R.id.TotalLine));
    }

    @Test
    public void fillByDocumentCopiesTheChosenOrderOnlyIntoAnEmptyOrder() {
        int source = newOrder("TT1");
        line(source, "101", 4, 12.5);
        line(source, "201", 2, 35);
        int id = newOrder("TT2");
        DocData doc = open(DocData.class, id);
        String fill = doc.getString(R.string.AddMerchantsFromDocument);
        Consumer<Documents> pickSource = d -> tap(d.getListView(), row(d.getListView(), "_id", String.valueOf(source)));

        click(doc, fill);
        answer(doc, Documents.class, pickSource);
        String copied = "select group_concat(NomenklaturaID||'x'||Kolichestvo||'='||SummaAll, ' ') from Schet_Nomenklatura where SchetID=?";
        // The copied lines keep the source's quantities and sums: 4 × 12.5 = 50.00 and 2 × 35 =
        // 70.00, which makes a TotalAmount of 4 + 2 = 6.0.
        assertEquals("101x4.0=50.00 201x2.0=70.00", TestSupport.value(copied, String.valueOf(id)));
        assertEquals("6.0", schet("TotalAmount", id));

        click(doc, fill);
        answer(doc, Documents.class, pickSource);
        // The order now has lines, so a second fill is refused and leaves them exactly as before.
        assertEquals("Заповнення доступне тільки в новому документі!", ShadowToast.getTextOfLatestToast());
        assertEquals("101x4.0=50.00 201x2.0=70.00", TestSupport.value(copied, String.valueOf(id)));
    }

    @Test
    public void newClientOrderGetsTheNewClientTabWhoseFieldsAreStored() {
        TestSupport.db().execSQL("update TorgTochkiKontragenta set NewClient=1 where _id='TT2'");
        int id = newOrder("TT2");
        DocData doc = open(DocData.class, id);
        DocDataNewClient client = startTab(doc, "tab_test4", DocDataNewClient.class);
        ((EditText) client.findViewById(R.id.Client_Name_EditText)).setText("ФОП Коваль");
        ((EditText) client.findViewById(R.id.Client_EDRPOU_EditText)).setText("12345678");
        ((EditText) client.findViewById(R.id.TT_Adress_EditText)).setText("вул. Нова, 2");
        ((EditText) client.findViewById(R.id.Client_PayDayDog_EditText)).setText("14");
        // One click on the out-of-city field is expected to store 1, and one press of
        // ChangeArrivalPlus to leave the contract date at date(2).
        client.findViewById(R.id.TT_OutCity_EditText).performClick();
        client.findViewById(R.id.ChangeArrivalPlus).performClick();
        click(client, "Зберегти");

        assertEquals("ФОП Коваль|12345678|вул. Нова, 2|14|1|" + date(2),
                TestSupport.value("select Client_Name||'|'||Client_EDRPOU||'|'||TT_Adress||'|'||TT_PayDays||'|'||TT_OutCity"
                        + "||'|'||Client_DataDog from Schet_NewClient where SchetID=?", String.valueOf(id)));
    }

    @Test
    public void orderLimitAndBlockedTradePointRefuseANewOrderUnlessBlockedOnesAreAllowed() {
        EventsData events = DataAdapter.ConnectDataBase(TestSupport.context());
        line(newOrder("TT2"), "101", 1, 12.5);
        TestSupport.setConst("MaxCount", "1");
        // With MaxCount 1 and one order already existing, NewOrder returns 0.
        assertEquals(0, DataAdapter.NewOrder(events, "TT1", false));
        TestSupport.setConst("MaxCount", "0");
        TestSupport.db().execSQL("update TorgTochkiKontragenta set Block='Так' where _id='TT1'");
        // A blocked trade point gets 8, and the DocType 1 count below shows that neither refusal
        // added an order.
        assertEquals(8, DataAdapter.NewOrder(events, "TT1", false));
        assertEquals(1, TestSupport.count("select _id from Schet where DocType=1"));
        TestSupport.setConst("AlloveBlocked", "true");
        // Once AlloveBlocked is on, the blocked point's order is made. The newest Schet row then
        // belongs to TT1.
        assertEquals(18, DataAdapter.NewOrder(events, "TT1", false));
        assertEquals("TT1", TestSupport.value("select KontragentID from Schet where _id=(select max(_id) from Schet)"));
    }

    @Test
    public void aSentOrderHasNoProductsTabAndKeepsItsHeader() {
        int id = newOrder("TT1");
        // DocState 2 is the state under which the header screen must drop its products tab and
        // stop taking edits.
        TestSupport.db().execSQL("update Schet set DocState=2 where _id=?", new Object[]{id});
        DocData doc = open(DocData.class, id);
        assertEquals(null, shadowOf(doc.getTabHost()).getSpecByTag("tab_test3"));
        doc.findViewById(R.id.PayNow).performClick();
        ((EditText) doc.findViewById(R.id.CommentEditText)).setText("пізно");
        buttonBy(doc, R.id.CommentEditText).performClick();
        buttonBy(doc, R.id.PriceTypeEditText).performClick();
        // No picker was started, and PayNow and Comment keep their old values 0 and empty.
        assertEquals(null, shadowOf(doc).getNextStartedActivityForResult());
        assertEquals("0|", schet("PayNow||'|'||Comment", id));
    }
}
