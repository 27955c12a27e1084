/*
 * Checks how the contract-date buttons of the new-client tab step the date and store it when the
 * field is blank or holds a partial date.
 */
package com.PeldaVex;

import static com.PeldaVex.TestSupport.click;
import static com.PeldaVex.TestSupport.date;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The new-client tab of an order. */
@RunWith(RobolectricTestRunner.class)
public class NewClientTest {

    /** The - and + buttons step from today when the contract date is blank or cut short. */
    @Test
    public void contractDateStepsFromTodayWhenTheFieldIsBlankOrShort() {
        TestSupport.demoDay(false);
        // Flagging TT2 as a new client gives its order a Schet_NewClient row to store the date in.
        TestSupport.db().execSQL("update TorgTochkiKontragenta set NewClient=1 where _id='TT2'");
        int id = TestSupport.newOrder("TT2");
        DocDataNewClient client = TestSupport.open(DocDataNewClient.class, id);
        EditText contractDate = client.findViewById(R.id.Client_DataDog_EditText);
        String stored = "select Client_DataDog from Schet_NewClient where SchetID=?";

        // With the field blank, minus steps back one day from today and stores that date.
        contractDate.setText("");
        click(client, "onChangeArrivalMinus");
        assertEquals(date(-1), TestSupport.value(stored, String.valueOf(id)));
        // "2024-3" is not a full date, so plus counts from today and writes tomorrow to both the
        // field and the table.
        contractDate.setText("2024-3");
        click(client, "onChangeArrivalPlus");
        assertEquals(date(1), contractDate.getText().toString());
        assertEquals(date(1), TestSupport.value(stored, String.valueOf(id)));
    }
}
