/*
 * Tests of an order's line screen, of the sales-history and manufacturer-share reports opened from
 * the order header, and of printing a receipt to a paired Bluetooth printer. The printed output is
 * read back from a file. Lines are inserted straight into Schet_Nomenklatura with OrdersTest.line,
 * and keypad and reason screens are driven through OrdersTest.answer. lines() renders an order's
 * lines as one string for comparison. receipt is static so any test can print an order the same
 * way.
 */
package com.PeldaVex;

import static com.PeldaVex.OrdersTest.answer;
import static com.PeldaVex.OrdersTest.click;
import static com.PeldaVex.OrdersTest.keys;
import static com.PeldaVex.OrdersTest.line;
import static com.PeldaVex.OrdersTest.schet;
import static com.PeldaVex.TestSupport.date;
import static com.PeldaVex.TestSupport.newOrder;
import static com.PeldaVex.TestSupport.open;
import static com.PeldaVex.TestSupport.pickRowMenu;
import static com.PeldaVex.TestSupport.row;
import static com.PeldaVex.TestSupport.tap;
import static com.PeldaVex.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** Ordered lines (DocDataSelected), the order's reports and the printed receipt. */
@RunWith(RobolectricTestRunner.class)
public class OrderLinesTest {

    @Before
    public void demo() {
        TestSupport.demoDay(false);
    }

    /**
     * One string holding product:quantity x discount = SummaAll for each line, separated by
     * spaces; null when the order has no lines.
     */
    static String lines(int id) {
        return TestSupport.value("select group_concat(NomenklaturaID||':'||Kolichestvo||'x'||Discount||'='||SummaAll, ' ')"
                + " from Schet_Nomenklatura where SchetID=?", String.valueOf(id));
    }

    @Test
    public void lineMenuDiscountsMarksUpChangesAndDeletesLines() {
        int id = newOrder("TT1");
        line(id, "101", 4, 12.5);
        line(id, "103", 2, 42);
        line(id, "201", 1, 35);
        line(id, "202", 2, 15);
        TestSupport.db().execSQL("update Schet_Nomenklatura set TemplateNumber='Ш-1', TemplateStatus='1' where NomenklaturaID='202'");
        TestSupport.db().execSQL("insert into RejectionReasons (RejectionReasonsID, RejectionReasonsName) values ('1', 'Замовили'), ('3', 'Немає місця')");
        DocDataSelected sel = open(DocDataSelected.class, id);
        // 4 × 12.5 + 2 × 42 + 35 + 2 × 15 = 199.00 before any discount.
        assertEquals("199.00", text(sel, R.id.PaySummaEditText));

        // Item 0 sets a 10 per cent discount on row 0, item 2 enters 5 on row 1 and stores it as
        // -5, and item 4 sets row 2's quantity to 3: 50 × 0.9 = 45.00, 84 × 1.05 = 88.20 and 3 ×
        // 35 = 105.00.
        pickRowMenu(sel, 0, 0);
        answer(sel, Keys.class, k -> keys(k, "10"));
        pickRowMenu(sel, 1, 2);
        answer(sel, Keys.class, k -> keys(k, "5"));
        pickRowMenu(sel, 2, 4);
        answer(sel, Keys.class, k -> keys(k, "3"));
        assertEquals("101:4.0x10.0=45.00 103:2.0x-5.0=88.20 201:3.0x0.0=105.00 202:2.0x0.0=30.00", lines(id));
        // TotalAmount adds the quantities 4 + 2 + 3 + 2.
        assertEquals("11.0", schet("TotalAmount", id));

        // Item 1 puts 2 per cent on every line, replacing each line's own discount: 50 × 0.98 =
        // 49.00, 84 × 0.98 = 82.32, 105 × 0.98 = 102.90 and 30 × 0.98 = 29.40, together 263.62.
        pickRowMenu(sel, 0, 1);
        answer(sel, Keys.class, k -> keys(k, "2"));
        assertEquals("101:4.0x2.0=49.00 103:2.0x2.0=82.32 201:3.0x2.0=102.90 202:2.0x2.0=29.40", lines(id));
        assertEquals("263.62", text(sel, R.id.PaySummaEditText));

        pickRowMenu(sel, 3, 5);
        answer(sel, RejectionReasons.class, r -> tap(r.getListView(), row(r.getListView(), "RejectionReasonsID", "3")));
        assertEquals("3|Немає місця", TestSupport.value("select TemplateStatus||'|'||TemplateStatusName from Schet_Nomenklatura"
                + " where SchetID=? and NomenklaturaID='202'", String.valueOf(id)));
        // The refused line drops out of the amount to pay: 263.62 - 29.40 = 234.22.
        assertEquals("234.22", text(sel, R.id.PaySummaEditText));

        // On an ordinary line, item 5 removes it; item 6 on row 0 then leaves only that row's
        // product.
        pickRowMenu(sel, 2, 5);
        assertEquals("101:4.0x2.0=49.00 103:2.0x2.0=82.32 202:2.0x2.0=29.40", lines(id));
        pickRowMenu(sel, 0, 6);
        assertEquals("101:4.0x2.0=49.00", lines(id));
        assertEquals("4.0", schet("TotalAmount", id));
        assertEquals(1, sel.getListView().getCount());
    }

    @Test
    public void salesHistoryAndManufacturerSharesShowTheirRowsAndTotals() {
        TestSupport.db().execSQL("insert into Schet (DocNumber, DocType, DocState, KontragentID, DocDateFilter) values ('РН-9', 9, 0, 'TT1', ?)",
                new Object[]{date(0)});
        int invoice = Integer.parseInt(TestSupport.value("select max(_id) from Schet"));
        line(invoice, "101", 10, 12.5);
        line(invoice, "201", 2, 35);
        int id = newOrder("TT1");
        line(id, "101", 3, 12.5);
        line(id, "201", 1, 35);
        DocData doc = open(DocData.class, id);

        click(doc, doc.getString(R.string.SalesHistory));
        ReportSalesTT sales = TestSupport.start(ReportSalesTT.class, shadowOf(doc).getNextStartedActivityForResult().intent);
        ListView rows = sales.getListView();
        assertEquals(2, rows.getCount());
        // Column 3 of the report row holds the quantity; only the invoice's 10 is counted, not the
        // order's 3.
        assertEquals("10", ((Cursor) rows.getItemAtPosition(row(rows, "NomenklaturaID", "101"))).getString(3));
        // 10 × 12.5 + 2 × 35 = 195.00 and 10 + 2 = 12, all from the DocType 9 invoice.
        assertEquals("Загальна сума = 195.00. Кількість = 12", text(sales, R.id.TotalLine));

        click(doc, doc.getString(R.string.ManufacturerPart));
        ReportManufacturerPart shares = TestSupport.start(ReportManufacturerPart.class, shadowOf(doc).getNextStartedActivityForResult().intent);
        rows = shares.getListView();
        assertEquals(2, rows.getCount());
        Cursor drinks = (Cursor) rows.getItemAtPosition(row(rows, "Manufacturer", "Демо Напої"));
        // The 75 / 25 split matches the order's quantities, 3 and 1 out of 4.
        assertEquals(75, drinks.getDouble(drinks.getColumnIndexOrThrow("ManufacturerPart")), 0.01);
        Cursor snacks = (Cursor) rows.getItemAtPosition(row(rows, "Manufacturer", "Демо Снеки"));
        assertEquals(25, snacks.getDouble(snacks.getColumnIndexOrThrow("ManufacturerPart")), 0.01);
    }

    /** Prints the order through its line menu to the paired printer, and returns what the printer got. */
    static String receipt(int id) throws Exception {
        TestSupport.setConst("ScreenType", "Смартфон");
        // Grants Bluetooth connect so the bonded-device list can be read on newer SDK levels.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("SPP-R310");
        // The single bonded printer is row 0 of the paired-device list tapped below.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        File out = File.createTempFile("receipt", ".txt");
        out.deleteOnExit();
        // The receipt is read back from this temporary file after printing, so the print path is
        // expected to write to the file this property names.
        System.setProperty("posprinter.output", out.getPath());

        DocDataSelected sel = open(DocDataSelected.class, id);
        pickRowMenu(sel, 0, 7);
        Intent asked = shadowOf(sel).getNextStartedActivity();
        assertEquals(id, asked.getIntExtra("Id_Doc", 0));
        Print print = TestSupport.start(Print.class, asked);
        tap(print.findViewById(R.id.listViewPairedDevices), 0);
        print.findViewById(R.id.buttonPrint).performClick();
        // Cleared before reading, so later tests do not print into this file.
        System.clearProperty("posprinter.output");
        return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void lineMenuPrintSendsTheReceiptToThePairedPrinter() throws Exception {
        int id = newOrder("TT1");
        line(id, "101", 4, 12.5);
        line(id, "201", 2, 35);
        String receipt = receipt(id);
        // The header carries two spaces after the number sign.
        assertTrue(receipt, receipt.contains("Замовлення №  " + id));
        assertTrue(receipt, receipt.contains(" x4 шт.             12.50 грн.       50.00 грн.\n"));
        assertTrue(receipt, receipt.contains(" x2 шт.             35.00 грн.       70.00 грн.\n"));
        // 4 × 12.5 = 50.00 and 2 × 35 = 70.00, together 120.00.
        assertTrue(receipt, receipt.contains("Загальна сума:       120.00 грн.\n"));
    }

    @Test
    public void receiptLeavesOutLinesTheClientRefused() throws Exception {
        int id = newOrder("TT1");
        line(id, "101", 6, 20);
        line(id, "201", 2, 35);
        // TemplateStatus 3 marks the line refused, so only 2 × 35 = 70.00 is printed and totalled.
        TestSupport.db().execSQL("update Schet_Nomenklatura set TemplateStatus='3' where NomenklaturaID='101'");
        String receipt = receipt(id);
        assertFalse(receipt, receipt.contains(" x6 шт."));
        assertTrue(receipt, receipt.contains("Загальна сума:        70.00 грн.\n"));
    }
}
