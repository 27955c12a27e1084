/*
 * Shows the stored questionnaire templates sorted by name. On a click, it creates a questionnaire
 * from the chosen template for the id_TT value passed in, then opens the new document for editing.
 * The list adapter and the click handler share Cursor1, so a list position is also a cursor row.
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

public class QuestionnaireTemplates extends ListActivity
{
    public Integer Id_Doc;
    public String  id_TT;
    private EventsData events;
    private SQLiteDatabase dbSQL;
    //создаем курсоры
    private Cursor Cursor1;
    private Cursor Cursor3;
    public String DocNumber;
    public String DocDate;
    boolean FromDoc;
    Integer ID_Pocket;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.questionnaire_templates);

        Bundle extras = getIntent().getExtras();
        Id_Doc =extras.getInt("Id_Doc");
        id_TT=extras.getString("id_TT");
        FromDoc=extras.getBoolean("FromDoc");
        ID_Pocket=extras.getInt("ID_Pocket");

        events = DataAdapter.ConnectDataBase(this);

        // The writable connection is kept for the activity's life and passed to
        // DataAdapter.NewQuestionnaire on each click.
        dbSQL = events.getWritableDatabase();
        //читаем шаблоны анкет
        Cursor1 =dbSQL.rawQuery("select _id, DocNumber, Name, DocDate from QuestionnaireTemplates ORDER BY Name;", null);
        // startManagingCursor ties Cursor1 to the activity lifecycle, so it is not closed by hand
        // here.
        startManagingCursor(Cursor1);

        // отображаем данные
        ListAdapter adapter = new SimpleCursorAdapter(this,R.layout.questionnaire_templates_row, Cursor1, new String [] {"DocNumber","Name"},
                new int[] {R.id.text3, R.id.text4});
        setListAdapter(adapter);
    }

    @Override
    // Обработчик события нажатия элемента
    public void onListItemClick(ListView parent, View v, int position,
                                long id) {
        String CurrTemplateID;
        String CurrTemplateDate;

        // получаем запись на которой произошел клик
        Cursor1.moveToPosition(position);
        //определяем ID шаблона анкеты
        CurrTemplateID = Cursor1.getString(Cursor1.getColumnIndexOrThrow("DocNumber"));
        // The template's DocNumber and DocDate, not its _id, identify it to NewQuestionnaire.
        CurrTemplateDate = Cursor1.getString(Cursor1.getColumnIndexOrThrow("DocDate"));

        //Формируем анкету для заполнения по шаблону
        if (DataAdapter.NewQuestionnaire(events, id_TT, CurrTemplateID,CurrTemplateDate)) {
            // запускаем редактирование шапки документа
            Cursor CursorM=dbSQL.rawQuery("select _id from Schet ;", null);
            // The query has no ORDER BY, so this takes whichever Schet row comes back last as the
            // new document. Nothing is opened when NewQuestionnaire returns false.
            CursorM.moveToLast();
            Intent i3 = new Intent(parent.getContext(), DocDataQuestionnaire.class);
            i3.putExtra("Id_Doc", CursorM.getInt(CursorM.getColumnIndexOrThrow("_id")));
            i3.putExtra("id_TT", id_TT);
            startActivity(i3);
            CursorM.close();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK reply to request code 1 is passed unchanged to this screen's caller, and the
        // screen closes.
        if (requestCode== 1 && resultCode== RESULT_OK)
        {
            setResult(RESULT_OK, data);
            finish();
        }
    }

}
