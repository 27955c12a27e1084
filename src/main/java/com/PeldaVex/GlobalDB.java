/*
 * Manages a fixed-name database, MobileTradeGlobal.db, with a Const key/value table and a
 * DataBases table. An upgrade drops and recreates only DataBases, so Const rows survive.
 */
package com.PeldaVex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GlobalDB extends SQLiteOpenHelper{

        private final static int DATABASE_VERSION = 5;

        private final static String DATABASE_NAME = "MobileTradeGlobal.db";

        public GlobalDB(Context ctx) {
                super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

                // On an upgrade Const already exists, so this statement throws. The catch prints
                // the error and lets DataBases still be created.
                try {
                db.execSQL("CREATE TABLE Const (_id TEXT PRIMARY KEY,  " +
                        " Value TEXT ); ");
                } catch (Exception e){
                        e.printStackTrace();
                }

                try {
                db.execSQL("CREATE TABLE DataBases (_id INTEGER PRIMARY KEY AUTOINCREMENT,  " +
                        " FileName TEXT," +
                        " Description TEXT, " +
                        " IsPrimary TEXT ); ");
                } catch (Exception e){
                        e.printStackTrace();
                }

        }


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // The version numbers are ignored: any bump of DATABASE_VERSION clears every
                // DataBases row.
                db.execSQL("DROP TABLE IF EXISTS DataBases");
                onCreate(db);
        }
}
