/*
 * Lets the user walk a tree of Nomenklatura folder rows (EtoPapka = 'true') linked by RoditelID,
 * and returns the chosen folder to the caller. onCreate takes the starting parent id from the
 * "RoditelID" extra, and RefreshScreen lists the folders at that level, with the RoditelID field
 * as the state they share. SelectItem either goes down into a folder that has subfolders or, for a
 * folder with none, ends the activity with its id and name. The button handlers either return
 * fixed choices or move up one level.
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

public class NomenklaturaGroups extends ListActivity {
	private Cursor Cursor1;
	SQLiteDatabase dbSQL_R;
	private EventsData events;
	public String RoditelID;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nomenklarura_group);
		RoditelID = getIntent().getExtras().getString("RoditelID"); //Получаем переданне значение для фильтра
		events = DataAdapter.ConnectDataBase(this);
		dbSQL_R = events.getReadableDatabase();
		// Only the root level ("0") auto-descends when it holds a single folder; any other
		// starting level is just shown.
		if (RoditelID.equals("0")) {RefreshScreen(true);} else {RefreshScreen(false);}
	}
	
	/**
	 * With Down set, a level with exactly one folder is entered at once through SelectItem, which
	 * calls back here, so a chain of single folders is walked until a level with several folders,
	 * or a folder with no subfolders, is reached.
	 */
	public void RefreshScreen(boolean Down) {
		Cursor1 = dbSQL_R.rawQuery("select Nomenklatura.EtoPapka as EtoPapka, Nomenklatura.Name as Name, Nomenklatura._id as _id," +
				" Nomenklatura.RoditelID as RoditelID from Nomenklatura where (Nomenklatura.EtoPapka = 'true') AND (Nomenklatura.RoditelID = ?) " +
				"order by Nomenklatura.Name ;", new String[] { String.valueOf(RoditelID) });
		startManagingCursor(Cursor1);
		ListAdapter adapter = new SimpleCursorAdapter(this, R.layout.nomenklatura_row, Cursor1, new String[] {"Name" }, new int[] { R.id.text1 });
		setListAdapter(adapter);
		if (Down) { //нужно ли опускаться вниз
			if (Cursor1.getCount()==1) {SelectItem(0);}
		}
	}
	
	protected void onResume() { 
		super.onResume();
	}
	
	public void SelectItem(int position) {
		Cursor1.moveToPosition(position);
		// Only the row count of this query is used: zero subfolders of the selected row means it
		// is returned as the choice.
		Cursor Cursor2 = dbSQL_R.rawQuery("select Nomenklatura.EtoPapka as EtoPapka, Nomenklatura.Name as Name, Nomenklatura._id as _id from Nomenklatura where (Nomenklatura.EtoPapka = 'true') " +
				"AND (Nomenklatura.RoditelID = ?) " +
				"order by Nomenklatura.Name ;", new String[] { String.valueOf(Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id"))) });
		if (Cursor2.getCount()==0) { // У данной группы нет детей, заносим данную группы и выходим из формы
			Intent data = new Intent();
			data.putExtra("NomenklaturaID", Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id")));
			data.putExtra("NomenklaturaName", Cursor1.getString(Cursor1.getColumnIndexOrThrow("Name")));
			// RoditelID here is still the level the chosen folder was listed in, not the folder
			// itself.
			data.putExtra("RoditelID", RoditelID);
			setResult(RESULT_OK, data);
			finish();
		} else {	// У данной группы есть дети, показываем список её подгрупп
			RoditelID = Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id"));
			RefreshScreen(true);
		}
		Cursor2.close();
	}

	public void onListItemClick(ListView parent, View v, int position, long id) {
		SelectItem(position);		
	}
	
	public void onShowFocusedProducts(View view) {
		Intent data = new Intent();
		data.putExtra("NomenklaturaID", "Focus");
		data.putExtra("NomenklaturaName", "Фокусні товари");
		data.putExtra("RoditelID", RoditelID);
		setResult(RESULT_OK, data);
		finish();
	}
	
	public void onShowAllProducts(View view) {
		Intent data = new Intent();
		data.putExtra("NomenklaturaID", "");
		data.putExtra("NomenklaturaName", "Всі товари");
		data.putExtra("RoditelID", RoditelID);
		setResult(RESULT_OK, data);
		finish();
	}
	
	public void onShowUpProducts(View view) { // Нажата клавиша поднятся вверх
			if (!RoditelID.equals("0")) {
				// Every row in Cursor1 has the current RoditelID because of the listing filter, so
				// this finds the current parent's own row and takes its RoditelID, one level
				// higher; from level 12 whose folder row has RoditelID 3, the list becomes level
				// 3.
				Cursor Cursor2 = dbSQL_R.rawQuery("select Nomenklatura.EtoPapka as EtoPapka, Nomenklatura.Name as Name, Nomenklatura._id as _id," +
						" Nomenklatura.RoditelID as RoditelID from Nomenklatura where (Nomenklatura.EtoPapka = 'true') AND (Nomenklatura._id = ?) " +
						"order by Nomenklatura.Name ;", new String[] { String.valueOf(Cursor1.getString(Cursor1.getColumnIndexOrThrow("RoditelID"))) });
				Cursor2.moveToFirst();
				RoditelID = Cursor2.getString(Cursor2.getColumnIndexOrThrow("RoditelID"));
				Cursor2.close();
				// Passing false keeps the move up from auto-descending straight back into a
				// level's only folder.
				RefreshScreen(false);
			}
	}
}
