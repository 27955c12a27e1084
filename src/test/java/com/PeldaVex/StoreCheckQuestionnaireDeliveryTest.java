package com.PeldaVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

/** Issue 5, jobs 4-6 and 9: store checks, questionnaires and delivery mode on the demo day. */
@RunWith(RobolectricTestRunner.class)
public class StoreCheckQuestionnaireDeliveryTest {

    /** Job 4: a template picked for outlet TT1 gives a store check of its products; a shelf quantity is stored. */
    @Test
    public void storeCheckFromTemplateStoresShelfQuantity() {
        TestSupport.demoDay(false);
        TestSupport.db().execSQL("insert into StoreCheckTemplate (Name, DocNumber, DocDate) values ('Напої', 'SC-1', '2024-03-01')");
        TestSupport.db().execSQL("insert into StoreCheckTemplate_Nomenklatura (StoreCheckTemplateID, NomenklaturaID, NomenklaturaName)"
                + " values ('SC-1', '101', 'Вода мінеральна 0,5 л'), ('SC-1', '103', 'Сік яблучний 1 л')");

        StoreCheckTemplates templates = TestSupport.start(StoreCheckTemplates.class, outletIntent(StoreCheckTemplates.class));
        assertEquals("Напої", rowText(templates, 0, R.id.text4));
        click(templates, 0);
        DocDataStoreCheck doc = startNext(templates, DocDataStoreCheck.class);
        assertEquals("2", TestSupport.value("select DocType from Schet where _id = ?", id(doc)));
        DocDataSelected_StoreCheck lines = startTab(doc, "tab_test2", DocDataSelected_StoreCheck.class);
        assertEquals(2, lines.getListAdapter().getCount());
        assertEquals("Сік яблучний 1 л", rowText(lines, 1, R.id.text1));

        click(lines, 1);
        Intent keys = shadowOf(lines).getNextStartedActivityForResult().intent;
        assertEquals(Keys.class.getName(), keys.getComponent().getClassName());
        shadowOf(lines).receiveResult(keys, Activity.RESULT_OK, new Intent().putExtra("mytext", "7"));
        assertEquals("7", TestSupport.value("select KolichestvoUpr from Schet_Nomenklatura where SchetID = ? and NomenklaturaID = '103'", id(doc)));
        assertEquals("7", rowText(lines, 1, R.id.text2));
    }

    /** Job 5 (behind the licence check of plan position 8): the questions of the template, an answer picked in Answers is stored. */
    @Test
    public void questionnaireStoresPickedAnswer() {
        TestSupport.demoDay(false);
        TestSupport.db().execSQL("insert into QuestionnaireTemplates (Name, DocNumber, DocDate) values ('Вітрина', 'Q-1', '2024-03-01')");
        TestSupport.db().execSQL("insert into QuestionnaireTemplate_Questions (QuestionnaireTemplateDocNumber, QuestionID, QuestionName)"
                + " values ('Q-1', 'QS1', 'Чи є холодильник?'), ('Q-1', 'QS2', 'Чи є вітрина?')");
        TestSupport.db().execSQL("insert into QuestionnaireTemplate_Answers (QuestionID, AnswerID, AnswerName)"
                + " values ('QS2', 'A1', 'Так'), ('QS2', 'A2', 'Ні'), ('QS1', 'A3', 'Так')");

        QuestionnaireTemplates templates = TestSupport.start(QuestionnaireTemplates.class, outletIntent(QuestionnaireTemplates.class));
        click(templates, 0);
        DocDataQuestionnaire doc = startNext(templates, DocDataQuestionnaire.class);
        DocDataSelected_Questionnaire questions = startTab(doc, "tab_test2", DocDataSelected_Questionnaire.class);
        assertEquals(2, questions.getListAdapter().getCount());

        click(questions, 1);
        Intent ask = shadowOf(questions).getNextStartedActivityForResult().intent;
        Answers answers = TestSupport.start(Answers.class, ask);
        assertEquals(2, answers.getListAdapter().getCount());
        click(answers, 1);
        assertTrue(answers.isFinishing());
        shadowOf(questions).receiveResult(ask, shadowOf(answers).getResultCode(), shadowOf(answers).getResultIntent());

        assertEquals("A2 Ні", TestSupport.value("select AnswerID || ' ' || AnswerName from Schet_Answers where SchetID = ? and QuestionID = 'QS2'", id(doc)));
        assertNull(TestSupport.value("select AnswerName from Schet_Answers where SchetID = ? and QuestionID = 'QS1'", id(doc)));
        assertEquals("Ні", rowText(questions, 1, R.id.text2));
    }

    /** Job 6: the Clients tab is PlanDelivery; days, search, and a new delivery whose marks, comment and sum are stored. */
    @Test
    public void deliveryModeListsTheDayAndStoresTheDelivery() {
        TestSupport.demoDay(true);
        TestSupport.setConst("DeliveryMode", "true");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Calendar day = Calendar.getInstance();
        String today = f.format(day.getTime());
        day.add(Calendar.DAY_OF_YEAR, 1);
        String tomorrow = f.format(day.getTime());
        TestSupport.db().execSQL("update PlanDelivery set DataPlan = case DocNumber when 'ZK-0003' then ? else ? end", new Object[]{tomorrow, today});

        MyActivity main = TestSupport.start(MyActivity.class);
        PlanDelivery plan = startTab(main, "tab_test4", PlanDelivery.class);
        EditText date = plan.findViewById(R.id.DateEditText);
        assertEquals(today, date.getText().toString());
        assertEquals(2, plan.getListAdapter().getCount());
        clickHandler(plan, "onChangeArrivalPlus");
        assertEquals(tomorrow, date.getText().toString());
        assertEquals("ZK-0003", rowText(plan, 0, R.id.textA3));
        clickHandler(plan, "onChangeArrivalMinus");
        clickHandler(plan, "onChangeArrivalMinus");
        assertEquals(0, plan.getListAdapter().getCount());
        clickHandler(plan, "onChangeArrivalPlus");
        ((EditText) plan.findViewById(R.id.SearchТТEditText)).setText("0002");
        clickHandler(plan, "onSearchTT");
        assertEquals(1, plan.getListAdapter().getCount());
        clickHandler(plan, "onClearTT");
        assertEquals(2, plan.getListAdapter().getCount());
        assertEquals("", rowText(plan, 0, R.id.text1b));

        click(plan, 0);
        Spinner menu = plan.findViewById(R.id.Spinner01);
        idle();
        menu.setSelection(0);
        idle();
        DocDataDelivery doc = startNext(plan, DocDataDelivery.class);
        assertEquals("7 TT2 ZK-0002", TestSupport.value("select DocType || ' ' || KontragentID || ' ' || OrderNum from Schet where _id = ?", id(doc)));

        doc.findViewById(R.id.PayNow).performClick();
        doc.findViewById(R.id.PayWithPrint).performClick();
        assertEquals("0 1", TestSupport.value("select PayNow || ' ' || PayWithPrint from Schet where _id = ?", id(doc)));
        assertFalse(((CheckBox) doc.findViewById(R.id.PayNow)).isChecked());
        ((EditText) doc.findViewById(R.id.CommentEditText)).setText("Після 14:00");
        clickHandler(doc, "onChangeComment");
        clickHandler(doc, "onChangeSummaPay");
        Intent keys = shadowOf(doc).getNextStartedActivityForResult().intent;
        shadowOf(doc).receiveResult(keys, Activity.RESULT_OK, new Intent().putExtra("mytext", "150"));
        assertEquals("Після 14:00 150", TestSupport.value("select Comment || ' ' || SummaPay from Schet where _id = ?", id(doc)));

        plan.RefreshScreen();
        assertEquals("Кіоск Ранок, вул. Садова, 12", rowText(plan, 0, R.id.text1b));
    }

    /** After "delete all orders" the new document's _id is not the old last _id + 1: its lines must still be its own. */
    @Test
    public void storeCheckAndQuestionnaireKeepTheirLinesAfterAllOrdersWereDeleted() {
        TestSupport.demoDay(false);
        TestSupport.db().execSQL("insert into StoreCheckTemplate (Name, DocNumber) values ('Напої', 'SC-1')");
        TestSupport.db().execSQL("insert into StoreCheckTemplate_Nomenklatura (StoreCheckTemplateID, NomenklaturaID, NomenklaturaName) values ('SC-1', '101', 'Вода')");
        TestSupport.db().execSQL("insert into QuestionnaireTemplates (Name, DocNumber) values ('Вітрина', 'Q-1')");
        TestSupport.db().execSQL("insert into QuestionnaireTemplate_Questions (QuestionnaireTemplateDocNumber, QuestionID, QuestionName) values ('Q-1', 'QS1', 'Чи є вітрина?')");
        clickHandler(TestSupport.start(Settings_user.class), "onButtonClick_DeleteAllOrders");
        assertEquals(0, TestSupport.count("select * from Schet"));

        StoreCheckTemplates storeChecks = TestSupport.start(StoreCheckTemplates.class, outletIntent(StoreCheckTemplates.class));
        click(storeChecks, 0);
        DocDataStoreCheck storeCheck = startNext(storeChecks, DocDataStoreCheck.class);
        assertEquals(1, startTab(storeCheck, "tab_test2", DocDataSelected_StoreCheck.class).getListAdapter().getCount());
        QuestionnaireTemplates questionnaires = TestSupport.start(QuestionnaireTemplates.class, outletIntent(QuestionnaireTemplates.class));
        click(questionnaires, 0);
        DocDataQuestionnaire questionnaire = startNext(questionnaires, DocDataQuestionnaire.class);
        assertEquals(1, startTab(questionnaire, "tab_test2", DocDataSelected_Questionnaire.class).getListAdapter().getCount());
    }

    /** Job 9: the Deleted box of the store check, questionnaire and delivery screens puts the document aside and back. */
    @Test
    public void deletedBoxPutsDocumentsAsideAndBack() {
        TestSupport.demoDay(true);
        EventsData events = DataAdapter.ConnectDataBase(TestSupport.context());
        DataAdapter.NewStoreCheck(events, "TT1", "SC-1", "SC-1");
        String storeCheck = TestSupport.value("select max(_id) from Schet");
        DataAdapter.NewQuestionnaire(events, "TT2", "Q-1", "Q-1");
        String questionnaire = TestSupport.value("select max(_id) from Schet");
        DataAdapter.NewDelivery(events, "TT3", "ZK-0003", "2024-03-15", "1", "2024-03-15");
        String delivery = TestSupport.value("select max(_id) from Schet");

        Class<?>[] screens = {DocDataStoreCheck.class, DocDataQuestionnaire.class, DocDataDelivery.class};
        String[] ids = {storeCheck, questionnaire, delivery};
        for (int i = 0; i < screens.length; i++) {
            Intent open = new Intent(TestSupport.context(), screens[i]).putExtra("Id_Doc", Integer.parseInt(ids[i]));
            Activity doc = TestSupport.start(screens[i].asSubclass(Activity.class), open);
            CheckBox deleted = doc.findViewById(R.id.Deleted);
            deleted.performClick();
            assertEquals(screens[i].getSimpleName(), "1", TestSupport.value("select DocState from Schet where _id = ?", ids[i]));
            assertTrue(((CheckBox) TestSupport.start(screens[i].asSubclass(Activity.class), open).findViewById(R.id.Deleted)).isChecked());
            deleted.performClick();
            assertEquals(screens[i].getSimpleName(), "0", TestSupport.value("select DocState from Schet where _id = ?", ids[i]));
        }
    }

    private static Intent outletIntent(Class<?> type) {
        return new Intent(TestSupport.context(), type).putExtra("id_TT", "TT1").putExtra("FromDoc", false).putExtra("ID_Pocket", 1);
    }

    /** Clicks the view whose android:onClick names the handler, as a tap would. */
    private static void clickHandler(Activity activity, String handler) {
        View view = withHandler(activity.getWindow().getDecorView(), handler);
        assertTrue(handler, view != null && view.performClick());
    }

    private static View withHandler(View v, String handler) {
        View.OnClickListener l = shadowOf(v).getOnClickListener();
        if (l != null) {
            try {
                Field name = l.getClass().getDeclaredField("mMethodName");
                name.setAccessible(true);
                if (handler.equals(name.get(l))) return v;
            } catch (ReflectiveOperationException ignored) {
                // a listener set in code, not by android:onClick
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withHandler(((ViewGroup) v).getChildAt(i), handler);
            if (found != null) return found;
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String id(Activity doc) {
        return String.valueOf(doc.getIntent().getExtras().getInt("Id_Doc"));
    }

    private static void click(ListActivity list, int position) {
        list.getListView().performItemClick(null, position, list.getListAdapter().getItemId(position));
    }

    private static String rowText(ListActivity list, int position, int viewId) {
        View row = list.getListAdapter().getView(position, null, list.getListView());
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    /** Starts the activity that the given one started last, as Android would. */
    private static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return TestSupport.start(type, next);
    }

    /** Robolectric does not run an Intent tab: its activity is started from the tab's intent. */
    private static <T extends Activity> T startTab(TabActivity host, String tag, Class<T> type) {
        Intent content = shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
        assertEquals(type.getName(), content.getComponent().getClassName());
        return TestSupport.start(type, content);
    }
}
