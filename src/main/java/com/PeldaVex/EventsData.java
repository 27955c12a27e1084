/*
 * Builds the whole SQLite schema of a trade database whose file name the caller chooses, through
 * Android's SQLiteOpenHelper. onCreate issues one CREATE TABLE per table. SQLiteOpenHelper runs
 * onUpgrade when the stored schema version is lower than the constant below. onUpgrade drops every
 * table except Const and then calls onCreate again, so no rows are migrated and a version bump
 * wipes all data apart from Const. Callers only construct the helper; SQLiteOpenHelper picks which
 * callback to run when the database is first opened for reading or writing.
 */
package com.PeldaVex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class EventsData extends SQLiteOpenHelper{

    /**
     * SQLiteOpenHelper compares this value with the version stored in the database file each time
     * it opens it. Raising it, for example from 118 to 119, makes the next open run onUpgrade,
     * which rebuilds the schema and discards the data in every table but Const. Any edit to a
     * CREATE TABLE below reaches existing installs only after such a bump.
     */
    private final static int DATABASE_VERSION = 118;


    /**
     * The caller supplies the file name, so the same schema can back several database files, each
     * opened through its own instance and keeping its own stored version. Passing null as the
     * factory uses the default cursor factory.
     */
    public EventsData(Context ctx, String DATABASE_NAME) {
            super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }


    /**
     * Runs once for a file that has no schema yet, and again from onUpgrade after the drops.
     * SQLiteOpenHelper wraps the call in a transaction. If an exception escapes from an unwrapped
     * statement, every table created so far is rolled back and the version stays unset. Statements
     * inside try blocks only print their error and let creation go on.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column besides _id is TEXT, so values keep whatever string format the writer uses
        // and compare as strings.
        db.execSQL("CREATE TABLE PlanDelivery (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    " DataPlan TEXT, " +
                    " TorgTochkaID TEXT, " +
                    " TorgTochkaName TEXT, " +
                    " ListNumber TEXT, " +
                    " DocNumber TEXT, " +
                    " DocData TEXT, " +
                    " Comentar TEXT ); ");
        // DataVisita and VisitSdelan have INTEGER affinity, unlike most columns in this schema, so
        // SQLite stores numeric strings written to them as integers.
        db.execSQL("CREATE TABLE PlanVisitov (_id INTEGER PRIMARY KEY AUTOINCREMENT,  " +
                    " DataVisita INTEGER, "+
                    " VisitSdelan INTEGER, "+
                    " TorgTochka TEXT, "+
                    " Comentar TEXT ); ");
        // _id is a TEXT primary key, so rows are keyed by a caller-supplied string instead of an
        // automatic rowid. Inserting an existing _id fails with a constraint error unless the
        // insert uses a replace or ignore conflict strategy. The same holds for Project_PriceType,
        // Warehouses, Nomenklatura and Const.
        db.execSQL("CREATE TABLE TorgTochkiKontragenta (_id TEXT PRIMARY KEY,  " +
                    " Adress TEXT, " +
                    " KontragentID TEXT, " +
                    " NewClient INTEGER, " +
                    " FocusInfoID INTEGER, " +
                    " PriceTypeID INTEGER, " +
                    " AlkoFinish TEXT, " +
                    " TabakFinish TEXT, " +
                    " DogovorFinish TEXT, " +
                    " Block TEXT, " +
                    " DebtAttention TEXT, " +
                    " PhotoDir TEXT, " +
                    " Latitude Text, " +
                    " Longitude Text, " +
                    " Info TEXT, " +
                    " Info2 TEXT ); ");
        // No table in this schema declares a FOREIGN KEY, so SQLite neither checks nor cascades id
        // columns such as TorgTochka_ID. Summa, DaysLost and SummaDoc have TEXT affinity, so
        // comparisons and ORDER BY on them work on strings unless a query casts them.
        db.execSQL("CREATE TABLE TorgTochkiMoney (_id INTEGER PRIMARY KEY AUTOINCREMENT,  " +
                    " TorgTochka_ID TEXT, " +
                    " DocType TEXT, " +
                    " DocNumber TEXT, " +
                    " DocDate TEXT, " +
                    " DocPayDate TEXT, " +
                    " Summa TEXT, " +
                    " Personal TEXT, " +
                    " DaysLost TEXT, " +
                    " SummaDoc TEXT ); ");
        db.execSQL("CREATE TABLE SalesHistory (_id INTEGER PRIMARY KEY AUTOINCREMENT,  " +
                    " TorgTochkaID TEXT, " +
                    " NomenklaturaID TEXT, " +
                    " DocNumber TEXT, " +
                    " DocDate TEXT, " +
                    " Count TEXT, " +
                    " Summa TEXT ); ");
        db.execSQL("CREATE TABLE Project_PriceType (_id TEXT PRIMARY KEY,  " +
                    " ID1C INTEGER, " +
                    " Name TEXT ); ");
        db.execSQL("CREATE TABLE Warehouses (_id TEXT PRIMARY KEY,  " +
                    " Name TEXT ); ");
        // Prices and Stocks use INTEGER PRIMARY KEY without AUTOINCREMENT, so _id is the rowid and
        // the caller may supply it. When _id is omitted, SQLite picks the current maximum plus
        // one, which can reuse the id of a deleted last row. The AUTOINCREMENT tables never reuse
        // an id.
        db.execSQL("CREATE TABLE Prices (_id INTEGER PRIMARY KEY,  " +
                    " NomenklaturaID TEXT, " +
                    " PriceTypeID INTEGER, " +
                    " PriceValue TEXT ); ");
        db.execSQL("CREATE TABLE Nomenklatura (_id TEXT PRIMARY KEY,  " +
                    " Name TEXT, " +
                    " RoditelID TEXT, " +
                    " EtoPapka TEXT, " +
                    " Ostatok TEXT, " +
                    " InFocus INTEGER, " +
                    " Fasovka INTEGER, " +
                    " FasovkaFixed INTEGER, " +
                    " EdIzm TEXT, " +
                    " ShtrihCod TEXT, " +
                    " FullName TEXT, " +
                    " Brand TEXT, " +
                    " Manufacturer TEXT, " +
                    " VAT TEXT, " +
                    " PhotoName TEXT, " +
                    " OrderByID INTEGER, " +
                    " NomType TEXT, " +
                    " PriceGroup TEXT ); ");
        db.execSQL("CREATE TABLE SalesPriority (_id INTEGER PRIMARY KEY AUTOINCREMENT,  " +
                    " FocusInfoID TEXT, " +
                    " NomenklaturaID TEXT, " +
                    " FocusInfo TEXT ); ");
        // Writing "Real" or "Text" in mixed case is accepted because SQLite type names are
        // case-insensitive, so Discount gets REAL affinity here as it would with "REAL".
        db.execSQL("CREATE TABLE DinamicDiscount (_id INTEGER PRIMARY KEY AUTOINCREMENT,  " +
                    " PriceTypeID TEXT, " +
                    " TorgTochkaID TEXT, " +
                    " NomenklaturaID TEXT, " +
                    " Priority INTEGER, " +
                    " Discount Real ); ");
        // Schet's _id is an AUTOINCREMENT integer, so no id is handed out twice even after
        // deletes. The SchetID columns of the Schet_* tables below are declared INTEGER to match.
        db.execSQL("CREATE TABLE Schet (_id INTEGER PRIMARY KEY AUTOINCREMENT,  " +
                    " DocNumber TEXT, " +
                    " DocDate TEXT, " +
                    " ArrivalDate TEXT, " +
                    " PriceTypeID TEXT, " +
                    " KontragentID TEXT, " +
                    " DocType INTEGER, " +
                    " Summa Real, " +
                    " PriceType TEXT, " +
                    " DocTime TEXT, " +
                    " DocTimeEnd TEXT, " +
                    " DocState INTEGER, " +
                    " FirmID INTEGER, " +
                    " CountF INTEGER, " +
                    " CountU INTEGER, " +
                    " PayNow INTEGER, " +
                    " PayWithDiscountNow INTEGER, " +
                    " PayWithPrint INTEGER, " +
                    " DocDateFilter TEXT, " +
                    " Comment TEXT, " +
                    " IgnoreDebt INTEGER, " +
                    " OperatorProcessing INTEGER, " +
                    " WithoutPay INTEGER, " +
                    " WarehouseID TEXT, " +
                    " OrderNum TEXT, " +
                    " TradeType INTEGER, " +
                    " TotalAmount TEXT, " +
                    " SelfDelivery INTEGER, " +
                    " SummaPay INTEGER ); ");

        // The try blocks around Schet_Pay, Schet_Nomenklatura, Schet_NewClient, Const and
        // Schet_Answers only print the stack trace and continue. The transaction still commits in
        // that case, so a table whose creation failed is simply absent.
        try {
            db.execSQL("CREATE TABLE Schet_Pay (_id INTEGER PRIMARY KEY AUTOINCREMENT,  " +
                    " SchetID INTEGER, " +
                    " DocNumber TEXT, " +
                    " DocDate TEXT, " +
                    " PaymentFailureID TEXT, "+
                    " Summa Text ); ");
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            // The quantity, Cena, CenaWithDiscount and Discount columns are REAL, while every
            // Summa* column is TEXT, so SQL arithmetic or sorting on the sums needs a CAST.
            db.execSQL("CREATE TABLE Schet_Nomenklatura (_id INTEGER PRIMARY KEY AUTOINCREMENT,  " +
                    " SchetID INTEGER, " +
                    " NomenklaturaID TEXT, " +
                    " NomenklaturaName TEXT, " +
                    " Kolichestvo Real, " +
                    " KolichestvoUpr Real, " +
                    " Cena Real, " +
                    " CenaWithDiscount Real, " +
                    " Discount Real, " +
                    " Summa Text, "+
                    " SummaUpr Text, "+
                    " SummaAll Text, "+
                    " Valid Text, " +
                    " VAT TEXT, " +
                    " SummaVatZero Text, "+
                    " IsTemporary Text, "+
                    " TemplateNumber Text, "+
                    " TemplateStatus Text, "+
                    " TemplateStatusName Text, "+
                    " KolichestvoTemplate Real ); ");
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            // The column list ends with no comma after Client_Passport, so adding a column means
            // inserting a comma there as well. TT_OutCity is the only INTEGER column.
            db.execSQL("CREATE TABLE Schet_NewClient (_id INTEGER PRIMARY KEY AUTOINCREMENT,  " +
                    " SchetID INTEGER, " +
                    " Client_Name TEXT, " +
                    " Client_INN Text, "+
                    " Client_EDRPOU Text, "+
                    " Client_NomSvid Text, "+
                    " Client_NomDog Text, "+
                    " Client_DataDog Text, "+
                    " Client_Adress Text, "+
                    " Client_Phone Text, "+
                    " Client_Person Text, "+
                    " TT_NAME Text, "+
                    " TT_Adress Text, "+
                    " TT_Phone Text, "+
                    " TT_Person Text, "+
                    " TT_OutCity INTEGER, "+
                    " TT_PayDays Text, "+
                    " Comment Text, "+
                    " Client_Passport Text "+
                    " ); ");
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            // Const is the only table onUpgrade leaves in place, so after a version bump this
            // statement throws because the table already exists. The catch lets onCreate go on to
            // the remaining tables, and the existing Const rows survive.
            db.execSQL("CREATE TABLE Const (_id TEXT PRIMARY KEY,  " +
                    " Value TEXT ); ");
        } catch (Exception e){
            e.printStackTrace();
        }

// ============= TABLE TO STORE DATA FROM GPS ==============================
        db.execSQL("CREATE TABLE PositionGPS (_id INTEGER PRIMARY KEY AUTOINCREMENT,  " +
                    " Longitude Text, " +
                    " Latitude Text, " +
                    " Altitude Text, " +
                    " Accuracy Text, " +
                    " Time Text, " +
                    " Date Text, " +
                    " Status Text ); ");

// ============= TABLE TO STORE DATA FROM GPS IF NEW ORDER ==============================
        db.execSQL("CREATE TABLE NewOrderPointsGPS (_id INTEGER PRIMARY KEY AUTOINCREMENT,  " +
                " Longitude Text, " +
                " Latitude Text, " +
                " TT_ID Text, " +
                " Time Text, " +
                " Date Text, "  +
                " TTNAme Text ); ");
        // IsReaded is TEXT, so whatever marker the writer uses is stored and matched as a string.
        db.execSQL("CREATE TABLE Messages (_id INTEGER PRIMARY KEY AUTOINCREMENT,  " +
                " Message Text, " +
                " IsReaded Text, " +
                " GlobalID Text, " +
                " Author Text ); ");

        db.execSQL("CREATE TABLE Stocks (_id INTEGER PRIMARY KEY,  " +
                " NomenklaturaID TEXT, " +
                " Stock TEXT, " +
                " WarehouseID TEXT ); ");

        // InfoIndex has REAL affinity, so ordering by it is numeric, while InfoValue stays text.
        db.execSQL("CREATE TABLE TorgTochkiInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,  " +
                " TorgTochka_ID TEXT, " +
                " InfoIndex Real, " +
                " InfoProperty TEXT, " +
                " InfoValue TEXT ); ");

        db.execSQL("CREATE TABLE PaymentFailures (_id INTEGER PRIMARY KEY AUTOINCREMENT,  " +
                " Name TEXT ); ");

        db.execSQL("CREATE TABLE SalesPlans (_id INTEGER PRIMARY KEY AUTOINCREMENT,  " +
                " Project TEXT, " +
                " Progress TEXT, " +
                " SumForecast TEXT, " +
                " SumForecastPr TEXT, "  +
                " SumPlan Text, " +
                " SumFact TEXT ); ");

        db.execSQL("CREATE TABLE PhotoType (_id INTEGER PRIMARY KEY AUTOINCREMENT,  " +
                " PhotoTypeID TEXT, " +
                " PhotoTypeName TEXT ); ");

        db.execSQL("CREATE TABLE Photos (_id INTEGER PRIMARY KEY AUTOINCREMENT,  " +
                " PhotoTypeID TEXT, " +
                " Date Text, " +
                " TorgTochka_ID TEXT ); ");

        db.execSQL("CREATE TABLE StoreCheckTemplate (_id INTEGER PRIMARY KEY AUTOINCREMENT,  " +
                " Name TEXT, " +
                " DocNumber TEXT, " +
                " DocDate TEXT ); ");

        db.execSQL("CREATE TABLE StoreCheckTemplate_Nomenklatura (_id INTEGER PRIMARY KEY AUTOINCREMENT,  " +
                " StoreCheckTemplateID TEXT, " +
                " NomenklaturaID TEXT, " +
                " NomenklaturaName TEXT ); ");

        db.execSQL("CREATE TABLE QuestionnaireTemplates (_id INTEGER PRIMARY KEY AUTOINCREMENT,  " +
                " Name TEXT, " +
                " DocNumber TEXT, " +
                " DocDate TEXT ); ");

        db.execSQL("CREATE TABLE QuestionnaireTemplate_Questions (_id INTEGER PRIMARY KEY AUTOINCREMENT,  " +
                " QuestionnaireTemplateDocNumber TEXT, " +
                " QuestionID TEXT, " +
                " QuestionName TEXT ); ");

        db.execSQL("CREATE TABLE QuestionnaireTemplate_Answers (_id INTEGER PRIMARY KEY AUTOINCREMENT,  " +
                " QuestionID TEXT, " +
                " AnswerID TEXT, " +
                " AnswerName TEXT ); ");

        try{
        // Wrapped like the other Schet_* tables: a failure here is printed and the next two tables
        // are still created.
        db.execSQL("CREATE TABLE Schet_Answers (_id INTEGER PRIMARY KEY AUTOINCREMENT,  " +
                " SchetID INTEGER, " +
                " QuestionnaireTemplateDocNumber TEXT, " +
                " QuestionID TEXT, " +
                " QuestionName TEXT, " +
                " AnswerID TEXT, " +
                " AnswerName Text ); ");}
        catch (Exception e){
            e.printStackTrace();
        }

        // Quantity is TEXT, so numeric use in SQL needs a CAST.
        db.execSQL("CREATE TABLE SalesTemplates (_id INTEGER PRIMARY KEY AUTOINCREMENT,  " +
                " DocNumber TEXT, " +
                " DocDate TEXT, " +
                " TorgTochkaID TEXT, " +
                " NomenklaturaID TEXT, " +
                " Quantity TEXT ); ");

        db.execSQL("CREATE TABLE RejectionReasons (_id INTEGER PRIMARY KEY AUTOINCREMENT,  " +
                " RejectionReasonsID TEXT, " +
                " RejectionReasonsName TEXT ); ");
    }


    /**
     * oldVersion and newVersion are never read, so every upgrade drops the same tables and
     * recreates them empty, whatever the gap (117 to 118 or 90 to 118). The drops must come before
     * onCreate because most of its CREATE TABLE statements are unwrapped and would throw on an
     * existing table, aborting the upgrade transaction. Const is absent from the list, so its rows
     * survive.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                db.execSQL("DROP TABLE IF EXISTS Nomenklatura");
                db.execSQL("DROP TABLE IF EXISTS DinamicDiscount");
                db.execSQL("DROP TABLE IF EXISTS TorgTochkiKontragenta");
                db.execSQL("DROP TABLE IF EXISTS Prices");
                db.execSQL("DROP TABLE IF EXISTS Project_PriceType");
                db.execSQL("DROP TABLE IF EXISTS TorgTochkiMoney");
                db.execSQL("DROP TABLE IF EXISTS SalesPriority");
                db.execSQL("DROP TABLE IF EXISTS PositionGPS");
                db.execSQL("DROP TABLE IF EXISTS NewOrderPointsGPS");
                db.execSQL("DROP TABLE IF EXISTS Messages");
                db.execSQL("DROP TABLE IF EXISTS SalesHistory");
                db.execSQL("DROP TABLE IF EXISTS Warehouses");
                db.execSQL("DROP TABLE IF EXISTS Stocks");
                db.execSQL("DROP TABLE IF EXISTS TorgTochkiInfo");
                db.execSQL("DROP TABLE IF EXISTS PhotoType");
                db.execSQL("DROP TABLE IF EXISTS Photos");
                db.execSQL("DROP TABLE IF EXISTS PaymentFailures");
                db.execSQL("DROP TABLE IF EXISTS SalesPlans");
                db.execSQL("DROP TABLE IF EXISTS StoreCheckTemplate");
                db.execSQL("DROP TABLE IF EXISTS StoreCheckTemplate_Nomenklatura");
                db.execSQL("DROP TABLE IF EXISTS QuestionnaireTemplates");
                db.execSQL("DROP TABLE IF EXISTS QuestionnaireTemplate_Questions");
                db.execSQL("DROP TABLE IF EXISTS QuestionnaireTemplate_Answers");
                db.execSQL("DROP TABLE IF EXISTS SalesTemplates");
                db.execSQL("DROP TABLE IF EXISTS RejectionReasons");
                db.execSQL("DROP TABLE IF EXISTS PlanVisitov");
                db.execSQL("DROP TABLE IF EXISTS PlanDelivery");

                // No foreign keys are declared, so the order of these DROP statements does not
                // change the result.
                db.execSQL("DROP TABLE IF EXISTS Schet");
                db.execSQL("DROP TABLE IF EXISTS Schet_Nomenklatura");
                db.execSQL("DROP TABLE IF EXISTS Schet_NewClient");
                db.execSQL("DROP TABLE IF EXISTS Schet_Pay");
                db.execSQL("DROP TABLE IF EXISTS Schet_Answers");


                // Recreates the empty schema inside the transaction SQLiteOpenHelper opened for
                // the upgrade, so an exception escaping from here also rolls back the drops above.
                onCreate(db);
    }
}
