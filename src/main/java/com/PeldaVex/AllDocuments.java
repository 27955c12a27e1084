/*
 * Builds a tabbed screen in which each tab hosts a Documents activity for one document type. Every
 * tab gets the same AllDocs flag and Id_TT, and each gets its own DocType string. Four tabs are
 * always added. The fifth shows questionnaires (type 5) when QuestionnaireAllowed accepts the
 * license, and store checks (type 2) otherwise. The first tab is selected at start.
 */
package com.PeldaVex;

import android.app.TabActivity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

public class AllDocuments extends TabActivity {

	private EventsData events;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_documents);


        Bundle extras;
        // Defaults used when the extras cannot be read: AllDocs true and Id_TT null.
        boolean AllDocs=true;
        String Id_TT=null;

        // A missing extras bundle throws inside the try and is only logged, so the defaults above
        // stay. A bundle without an AllDocs key yields false from getBoolean.
        try 
        {
            extras = getIntent().getExtras();
            Id_TT = extras.getString("Id_TT");
			AllDocs = extras.getBoolean("AllDocs");
        }
		catch (Exception e) 
        {
			e.printStackTrace();
		}


	    TabHost mTabHost = getTabHost();

	    // Tab for Заказы	    
	    Intent intent1 = new Intent(this, Documents.class);
	    intent1.putExtra("AllDocs",AllDocs);
	    intent1.putExtra("DocType","1");
	    intent1.putExtra("Id_TT",Id_TT);
	    mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator("Замовлення").setContent(intent1));

	    // Tab for Оплати
	    Intent intent2 = new Intent(this, Documents.class);
	    intent2.putExtra("AllDocs",AllDocs);
	    intent2.putExtra("DocType","3");
	    intent2.putExtra("Id_TT",Id_TT);
	    mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator("Оплати").setContent(intent2));

	    // Tab for Повернення
	    Intent intent3 = new Intent(this, Documents.class);
	    intent3.putExtra("AllDocs",AllDocs);
	    intent3.putExtra("DocType","4");
	    intent3.putExtra("Id_TT",Id_TT);
	    mTabHost.addTab(mTabHost.newTabSpec("tab3").setIndicator("Повернення").setContent(intent3));
	    
	    // Tab for РОЗХОДНЫЕ
	    Intent intent4 = new Intent(this, Documents.class);
	    intent4.putExtra("AllDocs",AllDocs);
	    intent4.putExtra("DocType","9");
	    intent4.putExtra("Id_TT",Id_TT);
	    mTabHost.addTab(mTabHost.newTabSpec("tab4").setIndicator("Розхідні").setContent(intent4));

	    // Tab for Анкети или Сторчеки, в зависимости от лицензии
	    
		events = DataAdapter.ConnectDataBase(this);
		SQLiteDatabase dbSQL = events.getReadableDatabase();
	    // Only one of the last two tabs is ever added, so the tags tab5 and tab6 never appear
	    // together.
	    if (AdditionalFunctions.QuestionnaireAllowed(dbSQL))
	    {
		    
		    Intent intent6 = new Intent(this, Documents.class);
		    intent6.putExtra("AllDocs",AllDocs);
		    intent6.putExtra("DocType","5");
		    intent6.putExtra("Id_TT",Id_TT);
	        mTabHost.addTab(mTabHost.newTabSpec("tab6").setIndicator("Анкети").setContent(intent6));
	    }
	    else
	    {
		    Intent intent5 = new Intent(this, Documents.class);
		    intent5.putExtra("AllDocs",AllDocs);
		    intent5.putExtra("DocType","2");
		    intent5.putExtra("Id_TT",Id_TT);
	        mTabHost.addTab(mTabHost.newTabSpec("tab5").setIndicator("Сторчеки").setContent(intent5));
	    }
	    mTabHost.setCurrentTab(0);
	    
	}

    public void onClose(View view) {
    	finish();    
    }




    /**
     * Adds nothing to the base class's onStop.
     */
    @Override
    protected void onStop() {
    	super.onStop();
      }
    

    
}
