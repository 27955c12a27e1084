/*
 * Hosts the payment screen for one Schet document as tabs: a tab of recorded payments, plus two
 * debt-list tabs that appear only while the document's DocState is 0. The Id_Doc and id_TT extras
 * are forwarded to each tab's activity. onStop stamps the document's DocTimeEnd with the current
 * time of day.
 */
package com.PeldaVex;

import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DocDataPay extends TabActivity {
	// DB Class to perform DB related operations

	private EventsData events;
	private Integer Id_Doc;
	private String id_TT;
	private Integer DocState = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.doc_data_pay);

		Bundle extras = getIntent().getExtras();
		Id_Doc = extras.getInt("Id_Doc");
		id_TT = extras.getString("id_TT");

		TabHost mTabHost = getTabHost();

		//Длинный список долгов
        Intent i_Dolgy = new Intent(this, Dolgy.class);
		// The two Dolgy intents carry the same extras and differ only in the Personal flag.
		i_Dolgy.putExtra("Id_Doc", Id_Doc);
		i_Dolgy.putExtra("FromDoc", true);
		i_Dolgy.putExtra("Personal", true);
		i_Dolgy.putExtra("id_TT", id_TT);
		
		//Обзорный список долгов
		Intent i_DolgyExtra = new Intent(this, Dolgy.class);
		i_DolgyExtra.putExtra("Id_Doc", Id_Doc);
		i_DolgyExtra.putExtra("FromDoc", true);
		i_DolgyExtra.putExtra("Personal", false);
		i_DolgyExtra.putExtra("id_TT", id_TT);

		//Список выбранного
        Intent i_DocDataPaySelected = new Intent(this, DocDataPaySelected.class);
		i_DocDataPaySelected.putExtra("Id_Doc", Id_Doc);
		
		// Added first, so it is tab 0 and setCurrentTab(0) below opens it whether or not the debt
		// tabs are added.
		mTabHost.addTab(mTabHost.newTabSpec("tab_test2").setIndicator("Оплачено")
				.setContent(i_DocDataPaySelected));

		events = DataAdapter.ConnectDataBase(this);

		SQLiteDatabase dbSQL = events.getWritableDatabase();
		Cursor Cursor2 = dbSQL.rawQuery(
				"select * from Schet where _id=" + Id_Doc + ";",
				null);
		Cursor2.moveToFirst();
		DocState = Cursor2.getInt(Cursor2
				.getColumnIndexOrThrow("DocState"));
		Cursor2.close();

		
		// The debt lists are offered only at DocState 0, so new payments can be picked from them
		// only for a document in that state.
		if (DocState == 0) {
			mTabHost.addTab(mTabHost.newTabSpec("tab_test3")
				.setIndicator("Особисті борги").setContent(i_Dolgy));
			mTabHost.addTab(mTabHost.newTabSpec("tab_test4")
				.setIndicator("Борги інших ТА").setContent(i_DolgyExtra));
		}
		
		mTabHost.setCurrentTab(0);
		
	}

	public void onClose(View view) {
		finish();
	}
	@Override
	protected void onStop() {
		super.onStop();
		ContentValues values = new ContentValues();
		// Stores only the time of day as HH:mm:ss; it is rewritten at each stop, so the column
		// holds the latest stop.
		values.put("DocTimeEnd", new SimpleDateFormat("HH:mm:ss")
				.format(Calendar.getInstance().getTime()));
		
		SQLiteDatabase dbSQL = events.getWritableDatabase();
		String[] args = { Id_Doc.toString() };
		dbSQL.update("Schet", values, "_id=?", args);
	};


}
