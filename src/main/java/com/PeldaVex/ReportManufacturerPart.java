/*
 * Shows each manufacturer's share, in percent, of the quantity of one Schet document, whose id
 * arrives in the launching intent. RefreshScreen makes two passes: the first query sums quantities
 * per manufacturer and the loop adds them into one total. The second query divides every line's
 * quantity by one percent of that total and binds the result to the list.
 */
package com.PeldaVex;

import android.app.ListActivity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SimpleCursorAdapter;

import java.util.Calendar;

public class ReportManufacturerPart extends ListActivity {
	
	/**
	 * Document id read from the launching intent and bound into both queries.
	 */
	public String schetId;
	private EventsData events;
	private SQLiteDatabase dbSQL;
	private String ReportQuery = "";
	boolean FirstTimeSpinner;
    private Calendar dateAndTime = Calendar.getInstance();
    int DateNumber = 1;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_manufacturers);
		events = DataAdapter.ConnectDataBase(this);
		dbSQL = events.getWritableDatabase();
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras; if getExtras() returned null this call would
		// throw.
		schetId = extras.getString("schetId");
		
		RefreshScreen();
    }

    public void RefreshScreen() {
    // The constant 0 as _id supplies the _id column SimpleCursorAdapter needs, so every row shares
    // that value.
    Cursor Cursor1 = dbSQL.rawQuery("select 0 as _id, Nomenklatura.Manufacturer as Manufacturer, SUM(Schet_Nomenklatura.Kolichestvo + Schet_Nomenklatura.KolichestvoUpr) as SaledCount from Schet_Nomenklatura LEFT JOIN Nomenklatura ON (Schet_Nomenklatura.NomenklaturaID = Nomenklatura._id) where (Schet_Nomenklatura.SchetID = ?) GROUP BY Manufacturer ORDER BY Manufacturer;", new String[] {schetId});
    startManagingCursor(Cursor1);
    	// total quantity of the document, used to express each manufacturer's share in percent
    	float SummaAll = 0;
    	// A SaledCount that is NULL or cannot be parsed throws inside the loop and is skipped, so
    	// it adds nothing to the total.
    	while (Cursor1.moveToNext()) {
    		try {
    			SummaAll = SummaAll + Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("SaledCount")));
    		} catch (Exception e) {
    		}
    	}
    	// SummaAll / 100 is joined into the SQL as a float literal, so each quantity is divided by
    	// one percent of the total: with a total of 200 the divisor is 2.0 and a manufacturer with
    	// 50 units shows 25.
    	Cursor1 = dbSQL.rawQuery("select 0 as _id, Nomenklatura.Manufacturer as Manufacturer, SUM((Schet_Nomenklatura.Kolichestvo + Schet_Nomenklatura.KolichestvoUpr) / "+ SummaAll / 100 +") as ManufacturerPart from Schet_Nomenklatura LEFT JOIN Nomenklatura ON (Schet_Nomenklatura.NomenklaturaID = Nomenklatura._id) where (Schet_Nomenklatura.SchetID = ?) GROUP BY Manufacturer ORDER BY Manufacturer;", new String[] {schetId});
			startManagingCursor(Cursor1);
			Cursor1.moveToFirst();
			try {
				ListAdapter adapter = new SimpleCursorAdapter(
						this, 
						R.layout.report_manufacturers_row, 
						Cursor1, 
						new String[] { "Manufacturer", "ManufacturerPart"}, 
						new int[] { R.id.text2, R.id.text3});
				setListAdapter(adapter);
			} catch (Exception e) {
			}
	}
	public void onClose(View view) {
		finish();
    }
}
