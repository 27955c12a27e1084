/*
 * Lists store-check templates from StoreCheckTemplate ordered by Name, showing each one's number
 * and name. Tapping a template asks DataAdapter.NewStoreCheck to build a new document for the
 * outlet id_TT from that template's number and date. On success it opens DocDataStoreCheck on the
 * newly created Schet row.
 */
package com.PeldaVex;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class StoreCheckTemplates extends ListActivity {

    /**
     * Backs the list adapter; onListItemClick reads the tapped row from it by position.
     */
    private Cursor Cursor1;
    private Cursor Cursor3;
    private SQLiteDatabase dbSQL;
    public Integer Id_Doc;
    public String DocNumber;
    public String DocDate;
    public String id_TT;
    Integer ID_Pocket; 
    boolean FromDoc;
    private EventsData events;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storecheck_templates);
        
        // The launching Intent must carry extras; int keys that are absent from them read as 0.
        Bundle extras = getIntent().getExtras();
        Id_Doc = extras.getInt("Id_Doc");
        id_TT = extras.getString("id_TT");
        FromDoc = extras.getBoolean("FromDoc");
        ID_Pocket = extras.getInt("ID_Pocket");
        
        events = DataAdapter.ConnectDataBase(this);
    	dbSQL = events.getWritableDatabase();
        
        Cursor1 = dbSQL.rawQuery("select _id, DocNumber, Name, DocDate from StoreCheckTemplate ORDER BY Name;", null);
        // The activity manages this cursor's lifecycle, so it is not closed by hand here.
        startManagingCursor(Cursor1);
        ListAdapter adapter = new SimpleCursorAdapter(this,
	            R.layout.storecheck_templates_row,
	            Cursor1,
	            new String[] {"DocNumber","Name"},
	            new int[] {R.id.text3,R.id.text4});  
	            setListAdapter(adapter);
    }
    
    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
    	String CurrTemplateID ;
    	String CurrTemplateDate ;
    	Boolean Result;
    	// Works because the adapter is built on this same cursor, so list positions match cursor
    	// rows.
    	Cursor1.moveToPosition(position);
		CurrTemplateID = Cursor1.getString(Cursor1.getColumnIndexOrThrow("DocNumber"));
		CurrTemplateDate = Cursor1.getString(Cursor1.getColumnIndexOrThrow("DocDate"));
		// When this returns false nothing else happens and the list stays open.
		Result  = DataAdapter.NewStoreCheck(events,id_TT,CurrTemplateID,CurrTemplateDate);
		if (Result) {
		    // the newly created document is the last row of Schet
		    Cursor CursorM = dbSQL.rawQuery("select _id from Schet ;", null);
		    CursorM.moveToLast();
			Intent docIntent = new Intent(parent.getContext(),DocDataStoreCheck.class);
			docIntent.putExtra("Id_Doc", CursorM.getInt(CursorM.getColumnIndexOrThrow("_id")));
			docIntent.putExtra("id_TT", id_TT);
			startActivity(docIntent);
			CursorM.close();
		}			
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes an OK result for request code 1 unchanged to this screen's caller, then closes
        // this screen.
        if ((requestCode == 1) && (resultCode == RESULT_OK)){
			this.setResult(RESULT_OK, data);
			this.finish();
        }
    }
    
}
