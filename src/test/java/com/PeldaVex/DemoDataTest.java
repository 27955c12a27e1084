/*
 * Loads the demo data twice, plain and with deliveries, and checks the row count of each table the
 * demo fills, its two-line delivery document and the tables it leaves empty. Once both loads are
 * done, it checks that no photo, store-check or new-order rule blocks any of the seven demo trade
 * points.
 */
package com.PeldaVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemoDataTest {

    /** Both raw demo files import whole (every table the demo fills has its rows, today has a plan), and orders go through. */
    @Test
    public void demoFilesImportEveryTableAndTodaysPlan() {
        // The counts are the same after the second load, so loading the demo again does not add
        // rows on top of the first load.
        for (boolean delivery : new boolean[]{false, true}) {
            TestSupport.demoDay(delivery);
            assertEquals(1, TestSupport.count("select * from Project_PriceType"));
            assertEquals(9, TestSupport.count("select * from Nomenklatura"));
            assertEquals(7, TestSupport.count("select * from Prices where PriceTypeID = 1"));
            assertEquals(3, TestSupport.count("select * from SalesPriority"));
            assertEquals(7, TestSupport.count("select * from TorgTochkiKontragenta"));
            assertEquals(2, TestSupport.count("select * from PlanVisitov"));
            assertEquals(5, TestSupport.count("select * from TorgTochkiMoney"));
            assertEquals(7, TestSupport.count("select * from TorgTochkiInfo"));
            assertEquals(1, TestSupport.count("select * from SalesPlans"));
            assertEquals(1, TestSupport.count("select * from Messages"));
            // The delivery document, type 9 with number РН-0001, has two lines.
            assertEquals(2, TestSupport.count("select * from Schet_Nomenklatura where SchetID ="
                    + " (select _id from Schet where DocType = '9' and DocNumber = 'РН-0001')"));
            // Only the delivery variant fills PlanDelivery, with three rows.
            assertEquals(delivery ? 3 : 0, TestSupport.count("select * from PlanDelivery"));
            // A union of the three tables counting zero means each of them is empty.
            assertEquals(0, TestSupport.count("select _id from PhotoType union all select _id from PaymentFailures"
                    + " union all select _id from StoreCheckTemplate"));
        }
        // Nothing in the demo holds back a new order at any of its trade points.
        for (int k = 1; k <= 7; k++) {
            assertTrue(AdditionalFunctions.AllPhotosDone(TestSupport.db(), "TT" + k, TestSupport.context()));
            assertTrue(AdditionalFunctions.AllStoreChecksDone(TestSupport.db(), "TT" + k, TestSupport.context()));
            // NewOrder gives 1 for each point, the result this test takes as an order going
            // through.
            assertEquals(1, DataAdapter.NewOrder(DataAdapter.ConnectDataBase(TestSupport.context()), "TT" + k, false));
        }
    }
}
