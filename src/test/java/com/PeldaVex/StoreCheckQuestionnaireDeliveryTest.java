/*
 * Robolectric tests for store checks, questionnaires and delivery mode. Each test starts from
 * TestSupport.demoDay and adds template rows with SQL. A template list for outlet TT1 starts a
 * document screen, and startNext checks which screen that is. The document's lines list is opened
 * from its tab_test2 with startTab. Taps in that list start keypad or answer screens for a result,
 * and what they return is checked in Schet_Nomenklatura, Schet_Answers or Schet by the Id_Doc that
 * id() reads.
 */
package com.PeldaVex;

import static com.PeldaVex.TestSupport.answerKeys;
import static com.PeldaVex.TestSupport.click;
import static com.PeldaVex.TestSupport.date;
import static com.PeldaVex.TestSupport.pickRowMenu;
import static com.PeldaVex.TestSupport.returnResult;
import static com.PeldaVex.TestSupport.rowText;
import static com.PeldaVex.TestSupport.startTab;
import static com.PeldaVex.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Store checks, questionnaires and delivery mode on the demo day (payments, returns and documents: PaymentsReturnsDocumentsTest). */
@RunWith(RobolectricTestRunner.class)
public class StoreCheckQuestionnaireDeliveryTest {

    /** A template picked for outlet TT1 gives a store check of its products; a shelf quantity is stored. */
    @Test
    public void storeCheckFromTemplateStoresShelfQuantity() {
        TestSupport.demoDay(false);
        // The template's DocNumber SC-1 is what its product rows refer to through
        // StoreCheckTemplateID.
        TestSupport.db().execSQL("insert into StoreCheckTemplate (Name, DocNumber, DocDate) values ('Напої', 'SC-1', '2024-03-01')");
        TestSupport.db().execSQL("insert into StoreCheckTemplate_Nomenklatura (StoreCheckTemplateID, NomenklaturaID, NomenklaturaName)"
                + " values ('SC-1', '101', 'Вода мінеральна 0,5 л'), ('SC-1', '103', 'Сік яблучний 1 л')");

        StoreCheckTemplates templates = TestSupport.start(StoreCheckTemplates.class, outletIntent(StoreCheckTemplates.class));
        assertEquals("Напої", rowText(templates, 0, R.id.text4));
        tap(templates.getListView(), 0);
        // Tapping a template creates the document and starts its screen, which startNext checks by
        // class before starting it.
        DocDataStoreCheck doc = startNext(templates, DocDataStoreCheck.class);
        assertEquals("2", TestSupport.value("select DocType from Schet where _id = ?", id(doc)));
        DocDataSelected_StoreCheck lines = startTab(doc, "tab_test2", DocDataSelected_StoreCheck.class);
        assertEquals(2, lines.getListAdapter().getCount());
        // Row 1 shows product 103's name, so the tap below edits that product's line.
        assertEquals("Сік яблучний 1 л", rowText(lines, 1, R.id.text1));

        tap(lines.getListView(), 1);
        Intent keys = shadowOf(lines).getNextStartedActivityForResult().intent;
        assertEquals(Keys.class.getName(), keys.getComponent().getClassName());
        // A plain Keys keypad, not Keys_amount, takes the shelf quantity; 7 is stored as '7' and
        // shown in the row at once.
        answerKeys(lines, keys, "7");
        assertEquals("7", TestSupport.value("select KolichestvoUpr from Schet_Nomenklatura where SchetID = ? and NomenklaturaID = '103'", id(doc)));
        assertEquals("7", rowText(lines, 1, R.id.text2));
    }

    /** Behind the licence check of plan position 8: the questions of the template, an answer picked in Answers is stored. */
    @Test
    public void questionnaireStoresPickedAnswer() {
        TestSupport.demoDay(false);
        TestSupport.db().execSQL("insert into QuestionnaireTemplates (Name, DocNumber, DocDate) values ('Вітрина', 'Q-1', '2024-03-01')");
        TestSupport.db().execSQL("insert into QuestionnaireTemplate_Questions (QuestionnaireTemplateDocNumber, QuestionID, QuestionName)"
                + " values ('Q-1', 'QS1', 'Чи є холодильник?'), ('Q-1', 'QS2', 'Чи є вітрина?')");
        // QS2 gets two answers and QS1 one, so the answer list can show whether it is filtered to
        // the tapped question.
        TestSupport.db().execSQL("insert into QuestionnaireTemplate_Answers (QuestionID, AnswerID, AnswerName)"
                + " values ('QS2', 'A1', 'Так'), ('QS2', 'A2', 'Ні'), ('QS1', 'A3', 'Так')");

        QuestionnaireTemplates templates = TestSupport.start(QuestionnaireTemplates.class, outletIntent(QuestionnaireTemplates.class));
        tap(templates.getListView(), 0);
        DocDataQuestionnaire doc = startNext(templates, DocDataQuestionnaire.class);
        DocDataSelected_Questionnaire questions = startTab(doc, "tab_test2", DocDataSelected_Questionnaire.class);
        assertEquals(2, questions.getListAdapter().getCount());

        tap(questions.getListView(), 1);
        IntentForResult ask = shadowOf(questions).getNextStartedActivityForResult();
        Answers answers = TestSupport.start(Answers.class, ask.intent);
        // Two rows mean only the answers of QS2, the tapped question, are listed.
        assertEquals(2, answers.getListAdapter().getCount());
        tap(answers.getListView(), 1);
        // Tapping an answer finishes Answers by itself; returnResult then hands its result to the
        // questions screen.
        assertTrue(answers.isFinishing());
        returnResult(questions, ask, answers);

        assertEquals("A2 Ні", TestSupport.value("select AnswerID || ' ' || AnswerName from Schet_Answers where SchetID = ? and QuestionID = 'QS2'", id(doc)));
        // QS1 has no answer row, so only the tapped question is written.
        assertNull(TestSupport.value("select AnswerName from Schet_Answers where SchetID = ? and QuestionID = 'QS1'", id(doc)));
        assertEquals("Ні", rowText(questions, 1, R.id.text2));
    }

    /** The Clients tab is PlanDelivery; days, search, and a new delivery whose marks, comment and sum are stored. */
    @Test
    public void deliveryModeListsTheDayAndStoresTheDelivery() {
        TestSupport.demoDay(true);
        TestSupport.setConst("DeliveryMode", "true");
        String today = date(0);
        String tomorrow = date(1);
        // ZK-0003 is planned for tomorrow and every other plan row for today, which gives the day
        // arrows known counts to check.
        TestSupport.db().execSQL("update PlanDelivery set DataPlan = case DocNumber when 'ZK-0003' then ? else ? end", new Object[]{tomorrow, today});

        MyActivity main = TestSupport.start(MyActivity.class);
        PlanDelivery plan = startTab(main, "tab_test4", PlanDelivery.class);
        EditText date = plan.findViewById(R.id.DateEditText);
        assertEquals(today, date.getText().toString());
        assertEquals(2, plan.getListAdapter().getCount());
        // Plus moves to tomorrow, where only ZK-0003 is listed; two minus steps then reach
        // yesterday, which has no rows, and a final plus returns to today.
        click(plan, "onChangeArrivalPlus");
        assertEquals(tomorrow, date.getText().toString());
        assertEquals("ZK-0003", rowText(plan, 0, R.id.textA3));
        click(plan, "onChangeArrivalMinus");
        click(plan, "onChangeArrivalMinus");
        assertEquals(0, plan.getListAdapter().getCount());
        click(plan, "onChangeArrivalPlus");
        ((EditText) plan.findViewById(R.id.SearchТТEditText)).setText("0002");
        // A search for '0002' leaves one row; clearing it brings both back.
        click(plan, "onSearchTT");
        assertEquals(1, plan.getListAdapter().getCount());
        click(plan, "onClearTT");
        assertEquals(2, plan.getListAdapter().getCount());
        // text1b is empty before the delivery exists; after RefreshScreen it shows the outlet's
        // name and address.
        assertEquals("", rowText(plan, 0, R.id.text1b));

        pickRowMenu(plan, 0, 0);
        DocDataDelivery doc = startNext(plan, DocDataDelivery.class);
        // Row menu item 0 creates a document for the first row, whose outlet and order number are
        // TT2 and ZK-0002.
        assertEquals("7 TT2 ZK-0002", TestSupport.value("select DocType || ' ' || KontragentID || ' ' || OrderNum from Schet where _id = ?", id(doc)));

        doc.findViewById(R.id.PayNow).performClick();
        doc.findViewById(R.id.PayWithPrint).performClick();
        // After PayNow and then PayWithPrint are clicked, PayNow reads 0 and is unticked, so
        // ticking PayWithPrint clears PayNow.
        assertEquals("0 1", TestSupport.value("select PayNow || ' ' || PayWithPrint from Schet where _id = ?", id(doc)));
        assertFalse(((CheckBox) doc.findViewById(R.id.PayNow)).isChecked());
        ((EditText) doc.findViewById(R.id.CommentEditText)).setText("Після 14:00");
        // The typed comment is stored only when onChangeComment runs after the text is set.
        click(doc, "onChangeComment");
        click(doc, "onChangeSummaPay");
        // onChangeSummaPay opens a keypad for a result, and the 150 typed into it is stored as
        // SummaPay.
        answerKeys(doc, shadowOf(doc).getNextStartedActivityForResult().intent, "150");
        assertEquals("Після 14:00 150", TestSupport.value("select Comment || ' ' || SummaPay from Schet where _id = ?", id(doc)));

        // RefreshScreen is called directly to reload the plan list once the delivery exists.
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
        // Deleting all orders empties Schet, so the next documents' _ids no longer follow the old
        // last one; each must still list exactly its own single line.
        click(TestSupport.start(Settings_user.class), "onButtonClick_DeleteAllOrders");
        assertEquals(0, TestSupport.count("select * from Schet"));

        StoreCheckTemplates storeChecks = TestSupport.start(StoreCheckTemplates.class, outletIntent(StoreCheckTemplates.class));
        tap(storeChecks.getListView(), 0);
        DocDataStoreCheck storeCheck = startNext(storeChecks, DocDataStoreCheck.class);
        assertEquals(1, startTab(storeCheck, "tab_test2", DocDataSelected_StoreCheck.class).getListAdapter().getCount());
        QuestionnaireTemplates questionnaires = TestSupport.start(QuestionnaireTemplates.class, outletIntent(QuestionnaireTemplates.class));
        tap(questionnaires.getListView(), 0);
        DocDataQuestionnaire questionnaire = startNext(questionnaires, DocDataQuestionnaire.class);
        assertEquals(1, startTab(questionnaire, "tab_test2", DocDataSelected_Questionnaire.class).getListAdapter().getCount());
    }

    private static Intent outletIntent(Class<?> type) {
        // Both template lists are opened with the same extras: outlet TT1, FromDoc false and
        // ID_Pocket 1.
        return new Intent(TestSupport.context(), type).putExtra("id_TT", "TT1").putExtra("FromDoc", false).putExtra("ID_Pocket", 1);
    }

    private static String id(Activity doc) {
        // Bundle.getInt gives 0 when Id_Doc is absent, and no Schet row would then match the
        // queries.
        return String.valueOf(doc.getIntent().getExtras().getInt("Id_Doc"));
    }

    /** Starts the activity that the given one started last, as Android would. */
    private static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails here when the last started activity is of another class, before anything is
        // started.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return TestSupport.start(type, next);
    }
}
