/*
 * Lists every SalesPlans row, sorted by project, with its plan, fact, progress and forecast
 * figures; onCreate opens the database and RefreshScreen runs the query and binds it to the list.
 */
package com.PeldaVex;

import android.app.ListActivity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SimpleCursorAdapter;

public class ReportProgress extends ListActivity {

	private SQLiteDatabase dbSQL;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_progress);
		EventsData events = DataAdapter.ConnectDataBase(this);
		dbSQL = events.getWritableDatabase();
		RefreshScreen();
    }

    public void RefreshScreen() {
		// The constant 0 as _id meets SimpleCursorAdapter's need for an _id column; the ORDER BY
		// clause is appended in the call below.
		String ReportQuery = "select 0 as _id, SalesPlans.Project as Project, SalesPlans.Progress as Progress, SalesPlans.SumPlan as SumPlan, SalesPlans.SumFact as SumFact, SalesPlans.SumForecastPr as SumForecastPr, SalesPlans.SumForecast as SumForecast from SalesPlans ";
		Cursor Cursor1 = dbSQL.rawQuery(ReportQuery+"ORDER BY SalesPlans.Project;", null);
		startManagingCursor(Cursor1);
		// Binding order differs from the SELECT: Progress goes to text5, then SumForecast to text6
		// and SumForecastPr to text7.
		ListAdapter adapter = new SimpleCursorAdapter(
						this, 
						R.layout.report_progress_row, 
						Cursor1, 
						new String[] {"Project","SumPlan","SumFact", "Progress", "SumForecast", "SumForecastPr"}, 
						new int[] {R.id.text2,R.id.text3,R.id.text4,R.id.text5,R.id.text6,R.id.text7});
		setListAdapter(adapter);
	}
	public void onClose(View view) {
		finish();
    }
}
