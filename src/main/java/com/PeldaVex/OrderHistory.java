/*
 * Shows one counterparty's purchases of one item as a list with one row per invoice, plus a line
 * with the total quantity and sum. onCreate opens the database, reads both ids from the intent
 * extras and calls RefreshScreen. RefreshScreen runs the grouped query, adds up its rows into the
 * total line, and binds the same cursor to the list. onResume calls RefreshScreen again so both
 * are rebuilt each time the screen returns.
 */
package com.PeldaVex;

import android.app.ListActivity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class OrderHistory extends ListActivity {
    public String Id_TT;
    public String Id_Nomeklatura;

    private EventsData events;
    private SQLiteDatabase dbSQL;
    Cursor Cursor1;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        events = DataAdapter.ConnectDataBase(this);
        dbSQL = events.getWritableDatabase();

        setContentView(R.layout.order_history);

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras, since getExtras returns null when it has none.
        Id_TT = extras.getString("Id_TT");
        Id_Nomeklatura = extras.getString("Id_Nomeklatura");

        RefreshScreen();

        ListView listView = getListView();
        listView.setOnCreateContextMenuListener(this);
    }


    protected void onResume() {
        super.onResume();
        RefreshScreen();
    }

    public void RefreshScreen() {
        String QueryBegin = "select Schet._id as _id, Schet_Nomenklatura.NomenklaturaID, Schet_Nomenklatura.NomenklaturaName," +
                " substr(Schet.DocDate, 1, 10) as DocDate, Schet.DocNumber as DocNumber," +
                " SUM(Schet_Nomenklatura.Kolichestvo + Schet_Nomenklatura.KolichestvoUpr) as SaledCount, " +
                " SUM(Schet_Nomenklatura.Summa + Schet_Nomenklatura.SummaUpr) as SaledSumma from Schet_Nomenklatura" +
                " LEFT JOIN Schet ON (Schet_Nomenklatura.SchetID = Schet._id) ";
        // Each row sums the regular and Upr quantity and amount columns of this item for one
        // invoice date and number, counting only lines with a positive Summa or SummaUpr; the item
        // id binds the first placeholder and the counterparty id the second.
        Cursor1 = dbSQL.rawQuery(QueryBegin
                + "where (Schet_Nomenklatura.NomenklaturaID = ?) AND (Schet.KontragentID = ?) " +
                "       AND ((Schet_Nomenklatura.Summa > 0) OR (Schet_Nomenklatura.SummaUpr > 0) )" +
                "GROUP BY Schet.DocDate, Schet.DocNumber;",
                new String[]{String.valueOf(Id_Nomeklatura), String.valueOf(Id_TT)});
        // The activity takes over the cursor's lifecycle.
        startManagingCursor(Cursor1);
        float SummaAll = 0;
        float ItemsAll = 0;
        // A row whose sum or count is null or not numeric is skipped by the empty catch, though a
        // sum parsed before a failing count stays added; rows (2, 10.5) and (3, 4) give ItemsAll
        // 5.0 and SummaAll 14.5.
        while (Cursor1.moveToNext()) {
            try {
                SummaAll += Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("SaledSumma")));
                ItemsAll += Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("SaledCount")));
            } catch (Exception e) {
            }
        }

        EditText textSumma = (EditText) findViewById(R.id.TotalLine);
        textSumma.setText("Кількість = " + String.valueOf(ItemsAll) + ". Загальна сума = " + String.valueOf(SummaAll));

        Cursor1.moveToFirst();

        // The query aliases Schet._id as _id because SimpleCursorAdapter needs an _id column.
        ListAdapter adapter = new SimpleCursorAdapter(this, R.layout.order_history_row, Cursor1, new String[]{"DocNumber", "_id", "DocDate", "SaledCount", "SaledSumma"}, new int[]{R.id.text1, R.id.text6, R.id.text5, R.id.text2, R.id.text3});
        setListAdapter(adapter);

    }

    public void onClose(View view) {
        finish();
    }


}
