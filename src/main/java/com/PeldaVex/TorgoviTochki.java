/*
 * Shows the trade points from TorgTochkiKontragenta, sorted by address and narrowed by a group and
 * by the words typed into the search box, and lets the user add one to PlanVisitov. RefreshScreen
 * rebuilds the query, the cursor and the list adapter from both text fields. It runs on create, on
 * resume, on the search button and after a group is picked in TorgTochkiGroups. onListItemClick
 * reads the tapped row from the same Cursor1 field, so that field must always be the cursor behind
 * the list on screen.
 */
package com.PeldaVex;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.util.ArrayList;
import java.util.List;

public class TorgoviTochki extends ListActivity {

	public static final String EXT_COLS = "cols";
	
	private EventsData events;
    /**
     * Cursor behind the current list; each refresh replaces it together with the adapter.
     */
    private Cursor Cursor1;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.torg_tochki);
        EditText Filter = (EditText)findViewById(R.id.GroupsEditText);
        // RefreshScreen adds no group condition only when this text equals the AllTT string
        // resource; any other text is matched against info and info2.
        Filter.setText("Всі точки");
        RefreshScreen();
    }
    
	@Override
	protected void onResume() {		
    	super.onResume();
    	
        RefreshScreen();
 	}
	
	public void RefreshScreen() {		
	    // events is reassigned on every refresh, and onListItemClick uses the latest one.
	    events = DataAdapter.ConnectDataBase(this);
        
	    SQLiteDatabase dbSQL = events.getWritableDatabase();
        
		EditText Filter = (EditText)findViewById(R.id.GroupsEditText);
		EditText SearchТТ = (EditText)findViewById(R.id.SearchТТEditText);
	    
        // Starting with 1 = 1 lets every search word be appended with "and". For example, "lenina
        // 5" gives " (1 = 1 and lower(Adress) Like ? and lower(Adress) Like ? ) " with the args
        // %lenina% and %5%.
        String FilterString = " (1 = 1 ";
        List<String> filterArgs = new ArrayList<String>();
        String [] filters;
       	filters = SearchТТ.getText().toString().split(" ");
        for (String s : filters) {
       		// Splitting on single spaces yields empty strings for repeated spaces; these are
       		// skipped so they add no condition.
       		if(!s.equals("")) {
       			FilterString = FilterString + " and lower(Adress) Like ? ";
       			filterArgs.add("%" + s + "%");
       		}
        }
        FilterString = FilterString + " ) ";
        
        List<String> queryArgs = new ArrayList<String>();
        String QueryText = "select * from TorgTochkiKontragenta ";
        if(Filter.getText().toString().equals(getString(R.string.AllTT))) {            
	        // If the search text is only spaces, FilterString is "(1 = 1 )" with no args, which
	        // matches every row.
	        if(!SearchТТ.getText().toString().equals("")) {
		    	   QueryText = QueryText + "Where " + FilterString;
		    	   queryArgs.addAll(filterArgs);
	        }
        } else {
		    // The group name is bound twice, once per column, so a point matches if either column
		    // equals it. Group args go in before search args because the args must follow the
		    // placeholder order.
		    QueryText = QueryText + "Where (info = ? or info2 = ?) ";
		    queryArgs.add(Filter.getText().toString());
		    queryArgs.add(Filter.getText().toString());
	        if(!SearchТТ.getText().toString().equals("")) {
		    	   QueryText = QueryText + " and " + FilterString;
		    	   queryArgs.addAll(filterArgs);
	        }
        }

        QueryText = QueryText + " ORDER BY Adress;";
        
        Cursor1 = dbSQL.rawQuery(QueryText, queryArgs.toArray(new String[0])); 
        // Ties the cursor to the activity lifecycle, so it is not closed here.
        startManagingCursor(Cursor1);
                
        ListAdapter adapter = new SimpleCursorAdapter(this, R.layout.torg_tochki_row, Cursor1, 								
        		new String [] {"Adress"}, 
				new int [] {R.id.text1});
		
        setListAdapter(adapter);	      
	}
	
	public void onListItemClick(ListView list, View view, int position, long id)  {
		// The list position indexes the adapter's cursor, which is Cursor1, so this selects the
		// tapped point.
		Cursor1.moveToPosition(position);

		SQLiteDatabase dbSQL = events.getWritableDatabase();		        	    
		
    	// Проверка на то, что уже есть такая торговая точка в плане визитов
		Cursor Cursor1 = dbSQL.rawQuery("select * from PlanVisitov where TorgTochka=?;", new String[]{this.Cursor1.getString(this.Cursor1.getColumnIndexOrThrow("_id"))});
		
		// The local Cursor1 shadows the field: it holds the PlanVisitov rows for the tapped
		// point's _id, while this.Cursor1 stays on the list row. Any match means the point is
		// already planned, so the screen closes without inserting.
		if(Cursor1.getCount()!=0) {
    		Cursor1.close();
    		finish();
			return;
		}
		
		ContentValues values = new ContentValues();
		
		values.put("TorgTochka", this.Cursor1.getString(this.Cursor1.getColumnIndexOrThrow("_id")));
		values.put("Comentar", this.Cursor1.getString(this.Cursor1.getColumnIndexOrThrow("Adress")));
		// Stores the point's _id and its address as the comment. insertOrThrow throws on failure
		// instead of returning -1.
		dbSQL.insertOrThrow("PlanVisitov", null, values);
		
		Cursor1.close();
		
		finish();
	}
	
	public void onChangeGroups(View view) {
		Intent i = new Intent(this, TorgTochkiGroups.class);
		// Request code 5 is the one onActivityResult checks.
		startActivityForResult(i,5);
	}

	public void onSearchTT(View view) {		
        RefreshScreen();
	}
	
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5)
            if (resultCode == RESULT_OK) {
    			EditText Filter = (EditText)findViewById(R.id.GroupsEditText);
                // Only an OK result replaces the group text; other results leave the filter
                // unchanged.
                Filter.setText(data.getStringExtra("Group"));
                RefreshScreen();
            }
    }

}
