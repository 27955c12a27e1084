/*
 * Static helpers shared by screens, holding no state: one-button alert dialogs, daily completeness
 * checks for a trade point, a licence test and an invoice total recalculation. Each completeness
 * check LEFT JOINs a template table against records for the given id and today's date, formatted
 * yyyy-MM-dd. The first template row left without a match produces a toast naming it and a false
 * result. Callers pass an open database and a Context for the toasts.
 */
package com.PeldaVex;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AdditionalFunctions {
	

    /**
     * The empty listener means the single button only dismisses the dialog; this variant and the
     * next differ only in title.
     */
    public static void showErrorAlert(String errorMessage,Context Cont) {
        new AlertDialog.Builder(Cont).setTitle("Помилка!").setMessage(errorMessage)
        .setNeutralButton("Закрити", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();

    }
    

    public static void showMessageAlert(String errorMessage,Context Cont) {
        new AlertDialog.Builder(Cont).setTitle("Попередження!").setMessage(errorMessage)
        .setNeutralButton("Закрити", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();

    }

	// проверяем сделаны ли все требуемые фото
    public static boolean AllPhotosDone(SQLiteDatabase dbSQL,String Id_TT,Context Cont)
    {
        Cursor Cursor1;
        //текущая дата
		SimpleDateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd");  
	  	Calendar c = Calendar.getInstance();   
		String formSqlDate = dfDate.format(c.getTime());

        // LEFT JOIN keeps every PhotoType row; a type with no photo for this trade point today
        // gets NULL in the joined TorgTochka_ID column.
        Cursor1 = dbSQL.rawQuery("select PhotoType.PhotoTypeID "+
		" , PhotoType.PhotoTypeName "+
		" , Photos.TorgTochka_ID "+
		" , Photos.Date "+
		"from PhotoType LEFT JOIN Photos ON ((PhotoType.PhotoTypeID = Photos.PhotoTypeID) "+
							"            AND (Photos.TorgTochka_ID = ?) "+
                            "            AND (Photos.Date = '"+formSqlDate+"')) ;",new String[] {String.valueOf(Id_TT)});   
             
        if ((Cursor1.getCount())>0)
        {
            while (Cursor1.moveToNext()) 
            {
                // Stops at the first NULL, so at most one missing type is reported per call; an
                // empty PhotoType table gives true.
                if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("TorgTochka_ID"))==null)
                {
                    Toast.makeText(Cont, "Сделайте фото: "+Cursor1.getString(Cursor1.getColumnIndexOrThrow("PhotoTypeName")), Toast.LENGTH_LONG).show();
                    Cursor1.close();
                    return(false);
                }
        	}
        }
        Cursor1.close();
        return(true);
    }

    public static boolean AllStoreChecksDone(SQLiteDatabase dbSQL,String Id_TT,Context Cont)
    {
        Cursor Cursor1;
        //текущая дата
		SimpleDateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd");  
	  	Calendar c = Calendar.getInstance();   
		String formSqlDate = dfDate.format(c.getTime());

        // Same scheme as the photo check: every StoreCheckTemplate row must have a Schet row whose
        // OrderNum equals its DocNumber, for this contractor, dated today in DocDateFilter.
        Cursor1 = dbSQL.rawQuery("select  StoreCheckTemplate.DocNumber, "+
            " StoreCheckTemplate.Name, "+
            " Schet.KontragentID, "+
            " Schet.DocDate "+
            "from StoreCheckTemplate LEFT JOIN Schet ON ((StoreCheckTemplate.DocNumber = Schet.OrderNum) "+
                                "            AND (Schet.KontragentID = ?) "+
                                "            AND (Schet.DocDateFilter = '"+formSqlDate+"')) ;",new String[] {String.valueOf(Id_TT)});   
             
        if ((Cursor1.getCount())>0)
        {
            while (Cursor1.moveToNext()) 
            {
                // A NULL KontragentID means that template has no store check today; the toast
                // names the first one found and returns false.
                if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("KontragentID"))==null)
                {
                    Toast.makeText(Cont, "Створіть сторчек: "+Cursor1.getString(Cursor1.getColumnIndexOrThrow("Name")), Toast.LENGTH_LONG).show();
                    Cursor1.close();
                    return(false);
                }
        	}
        }
        Cursor1.close();
        return(true);
    }


    // определяем, разрешен ли вызов анкет
    public static boolean QuestionnaireAllowed(SQLiteDatabase dbSQL)
    {
    	Cursor CursorLic; 
		// чтение строки лицензии корпоратива
		CursorLic = dbSQL.rawQuery("select * from Const where _id='LicenseCorp';", null);
		String passwordCorp="";
		if ((CursorLic.getCount())>0)
		{
			CursorLic.moveToFirst();
			passwordCorp=CursorLic.getString(CursorLic.getColumnIndexOrThrow("Value"));
		}
		


		// Needs at least four characters; the first four are compared case-sensitively, so "tema1"
		// and "Tema1" pass while "TEMA1" and "tem" fail.
		if (passwordCorp.length()>=4)
        {

        	if (  (passwordCorp.substring(0, 4).equals("tema")) 
        		|| (passwordCorp.substring(0, 4).equals("Tema"))  
        		|| (passwordCorp.substring(0, 4).equals("test")) 
        		)  
        		{
        			return(true);
        		}
        	else
        	{
        		return(false);
        	}

        }
        else
        {
        	return(false);
        }


    }


    public static void SaveQuantity(SQLiteDatabase dbSQL ,String SchetID) {

    	// Adds Kolichestvo and KolichestvoUpr over every line of the invoice, parsing each text
    	// value as a float; a null or non-numeric value throws. Example: lines (2, 1) and (3.5, 0)
    	// give 6.5.
    	Cursor CursorT= dbSQL.rawQuery("select * from Schet_Nomenklatura where SchetID="+SchetID+";", null);
    	float TotalAmount=0;
    	while (CursorT.moveToNext()) {
    		TotalAmount=TotalAmount+Float.parseFloat(CursorT.getString(CursorT.getColumnIndexOrThrow("Kolichestvo")))+Float.parseFloat(CursorT.getString(CursorT.getColumnIndexOrThrow("KolichestvoUpr")));

		}
		ContentValues values = new ContentValues();
		values.put("TotalAmount", TotalAmount);
		String  args[]={SchetID};
		// Writes the sum into the Schet row whose _id equals SchetID; an invoice with no lines
		// gets 0.
		dbSQL.update("Schet", values, "_id=?", args);
	}    


}
