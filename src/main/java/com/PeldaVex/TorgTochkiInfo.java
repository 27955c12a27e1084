/*
 * Shows the property and value rows stored in TorgTochkiInfo for one outlet, given as the id_TT
 * extra, in InfoIndex order. The list is read-only; Id_Doc and FromDoc are read from the extras
 * but not used here.
 */
package com.PeldaVex;

import android.app.ListActivity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.SimpleCursorAdapter;

public class TorgTochkiInfo extends ListActivity {

    private EventsData events;
    private Cursor Cursor1;
    public Integer Id_Doc;
    public String DocNumber;
    public String DocDate;
    public String id_TT;
    boolean FromDoc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);
        
        Bundle extras = getIntent().getExtras();
        Id_Doc = extras.getInt("Id_Doc");
        id_TT = extras.getString("id_TT");
        FromDoc = extras.getBoolean("FromDoc");

        events = DataAdapter.ConnectDataBase(this);
    	SQLiteDatabase dbSQL = events.getWritableDatabase();

        Cursor1 = dbSQL.rawQuery("select _id, TorgTochka_ID, InfoProperty, InfoValue, InfoIndex  from TorgTochkiInfo " +
"where TorgTochka_ID=? ORDER BY InfoIndex;", new String[] {String.valueOf(id_TT)});
        startManagingCursor(Cursor1);
        ListAdapter adapter = new SimpleCursorAdapter(this,
	            R.layout.info_row,
	            Cursor1,
	            new String[] {"InfoProperty","InfoValue"},
	            new int[] {R.id.text2,R.id.text3});  
	    setListAdapter(adapter);
    }
}
