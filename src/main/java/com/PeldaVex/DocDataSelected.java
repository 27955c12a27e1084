/*
 * Shows the lines of one document from Schet_Nomenklatura as a list, with three totals and the
 * outlet address above it, and lets the user reprice, discount, mark up, requantify or delete
 * lines while the document is open. onCreate picks the layout from the ScreenType constant and
 * reads Id_Doc, then RefreshScreen queries, totals and binds the rows. A row tap opens a spinner
 * menu whose listener copies the tapped row's values into fields and starts an input activity with
 * a request code. onActivityResult then reads the entered value, recomputes the row's amounts,
 * updates the table and refreshes. Bluetooth helpers at the end connect to a paired printer, read
 * newline-ended replies and send text.
 */
package com.PeldaVex;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * Cursor1, CurPos and the price, quantity, discount and VAT fields are shared between the menu
 * listener and onActivityResult, so a result is applied to whichever row the last menu choice
 * loaded.
 */
public class DocDataSelected extends ListActivity {

	/**
	 * Primary key of the Schet row being shown, taken from the Id_Doc intent extra; every query
	 * here filters on it, either as Schet._id or as Schet_Nomenklatura.SchetID.
	 */
	public Integer Id_Doc;
	private Cursor Cursor1;
	private EventsData events;
	/**
	 * True while the next spinner selection event must be ignored; set on each row tap and set
	 * back to true after a handled choice.
	 */
	boolean FirstTimeSpinner;
	/**
	 * CurPos is the tapped list position; the two counts are the row's quantities, read by the
	 * menu listener and reused when the edited value comes back.
	 */
	Integer CurPos, Kolichestvo, KolichestvoUpr;
	/**
	 * Current row price and discount percent; a negative Discount acts as a markup, because every
	 * amount is scaled by 1 - Discount / 100.
	 */
	float PriceValue, Discount;
	/**
	 * _id of the Schet_Nomenklatura row that an update or delete targets.
	 */
	String StrID;
	/**
	 * VAT column of the row; when it is "0" the row's full amount is also written to SummaVatZero.
	 */
	String NomenklaturaVAT;
	/**
	 * Set from Schet.DocState in RefreshScreen; any value other than "0" makes row taps do
	 * nothing.
	 */
	boolean IsClosed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The helper kept in events is reused later by the listener and the result handler.
		events = DataAdapter.ConnectDataBase(DocDataSelected.this);

		SQLiteDatabase db_read = events.getReadableDatabase();
		// Const is a key/value table keyed by _id; a missing ScreenType row falls back to the same
		// p_ layout as the "Планшет" value, and any other value picks the s_ layout.
		Cursor c_info = db_read.rawQuery("select * from Const where _id='"
				+ "ScreenType" + "';", null);

		if (c_info.getCount() == 0)
			setContentView(R.layout.p_doc_data_selected);
		else {
			c_info.moveToFirst();
			if (c_info.getString(c_info.getColumnIndexOrThrow("Value"))
					.equals("Планшет"))
				setContentView(R.layout.p_doc_data_selected);
			else
				setContentView(R.layout.s_doc_data_selected);
		}


		// getInt gives 0 when the Id_Doc key is absent.
		Bundle extras = getIntent().getExtras();
		Id_Doc = extras.getInt("Id_Doc");

		// RefreshScreen looks up the total fields and the list by id, so the layout must already
		// be set.
		RefreshScreen();
		c_info.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so edits made by the activities this one starts show
		// up; on first start it runs right after the call in onCreate.
		RefreshScreen();
	}

	public void RefreshScreen() {

		events = DataAdapter.ConnectDataBase(DocDataSelected.this);
		SQLiteDatabase db = events.getWritableDatabase();

		// This first pass over the document's rows only computes the totals; a second query below
		// feeds the list.
		Cursor CursorT = db.rawQuery(
				"select * from " + "Schet_Nomenklatura" + " where "
						+ "SchetID" + "=" + Id_Doc + ";", null);

		float SummaAll = 0;
		float SummaAllWithout = 0;
		float SummaReal = 0;
		while (CursorT.moveToNext()) {

			// Rows whose TemplateStatus is set to anything other than "1" are left out of all
			// three totals; a null status counts as included.
			if (CursorT.getString(CursorT
					.getColumnIndexOrThrow("TemplateStatus")) != null
					&& !CursorT
							.getString(
									CursorT.getColumnIndexOrThrow("TemplateStatus"))
							.equals("1"))
				continue;

			// Adds each counted row's Summa plus SummaUpr, both parsed from text, so these columns
			// must hold numeric text. Example: rows with 28.50/19.00 and 10.00/0.00 give 57.50.
			SummaAll = SummaAll
					+ Float.parseFloat(CursorT.getString(CursorT
							.getColumnIndexOrThrow("Summa")))
					+ Float.parseFloat(CursorT.getString(CursorT
							.getColumnIndexOrThrow("SummaUpr")));
			// Adds the Kolichestvo and KolichestvoUpr quantities, not amounts: quantities 3 and 2
			// on one row and 1 and 0 on another give 6.00.
			SummaAllWithout = SummaAllWithout
					+ Float.parseFloat(CursorT.getString(CursorT
							.getColumnIndexOrThrow("Kolichestvo")))
					+ Float.parseFloat(CursorT
							.getString(CursorT
									.getColumnIndexOrThrow("KolichestvoUpr")));
			// SummaReal counts amounts only from rows whose Valid column is "1"; Valid must be
			// non-null for every counted row.
			if (CursorT.getString(
					CursorT.getColumnIndexOrThrow("Valid"))
					.equals("1")) {
				SummaReal = SummaReal
						+ Float.parseFloat(CursorT.getString(CursorT
								.getColumnIndexOrThrow("Summa")))
						+ Float.parseFloat(CursorT.getString(CursorT
								.getColumnIndexOrThrow("SummaUpr")));
			}
		}

		// Each total is shown with two decimals in the default locale's number format.
		EditText title = (EditText) findViewById(R.id.PaySummaEditText);
		title.setText(String.valueOf(new DecimalFormat("0.00")
				.format(SummaAll)));

		title = (EditText) findViewById(R.id.PaySummaWithoutEditText);
		title.setText(String.valueOf(new DecimalFormat("0.00")
				.format(SummaAllWithout)));

		title = (EditText) findViewById(R.id.PaySummaRealEditText);
		title.setText(String.valueOf(new DecimalFormat("0.00")
				.format(SummaReal)));

		// Cursor1 is a fresh query of the same rows; startManagingCursor ties it to the activity
		// lifecycle, the adapter reads rows from it, and the menu listener later positions it at
		// the tapped row.
		Cursor1 = db.rawQuery("select * from " + "Schet_Nomenklatura"
				+ " where " + "SchetID" + "=" + Id_Doc + ";", null);

		startManagingCursor(Cursor1);


		SQLiteDatabase db_read = events.getReadableDatabase();
		// Same ScreenType lookup as in onCreate, so the row layout matches the screen layout
		// chosen there.
		Cursor c_info = db_read.rawQuery("select * from Const where _id='"
				+ "ScreenType" + "';", null);

		ListAdapter adapter_list;
		if (c_info.getCount() == 0) {

			// Each of the eight columns is bound to the TextView at the same index in the id
			// array.
			adapter_list = new SimpleCursorAdapter(
					this,
					R.layout.p_doc_data_selected_row,
					Cursor1,
					new String[] {
							"TemplateStatusName",
							"NomenklaturaName",
							"Kolichestvo",
							"KolichestvoUpr",
							"Cena",
							"Discount",
							"CenaWithDiscount",
							"SummaAll"},
					new int[] { R.id.text1a, R.id.text1, R.id.text2, R.id.text3,
							R.id.text4, R.id.text5, R.id.text6, R.id.text7 });
			setListAdapter(adapter_list);
		} else {
			c_info.moveToFirst();
			if (c_info.getString(c_info.getColumnIndexOrThrow("Value"))
					.equals("Планшет")) {
				adapter_list = new SimpleCursorAdapter(
						this,
						R.layout.p_doc_data_selected_row,
						Cursor1,
						new String[] {
								"TemplateStatusName",
								"NomenklaturaName",
								"Kolichestvo",
								"KolichestvoUpr",
								"Cena",
								"Discount",
								"CenaWithDiscount",
								"SummaAll" },
						new int[] { R.id.text1a, R.id.text1, R.id.text2,
								R.id.text3, R.id.text4, R.id.text5, R.id.text6,
								R.id.text7 });
				setListAdapter(adapter_list);
			} else {
				// Same column binding, with the s_ row layout.
				adapter_list = new SimpleCursorAdapter(
						this,
						R.layout.s_doc_data_selected_row,
						Cursor1,
						new String[] {
								"TemplateStatusName",
								"NomenklaturaName",
								"Kolichestvo",
								"KolichestvoUpr",
								"Cena",
								"Discount",
								"CenaWithDiscount",
								"SummaAll" },
						new int[] { R.id.text1a, R.id.text1, R.id.text2,
								R.id.text3, R.id.text4, R.id.text5, R.id.text6,
								R.id.text7 });
				setListAdapter(adapter_list);
			}
		}

		// The result of moveToFirst is not checked, so Id_Doc must match an existing Schet row.
		Cursor Cursor3 = db.rawQuery(
				"select * from " + "Schet" + " where _id=" + Id_Doc + ";",
				null);
		Cursor3.moveToFirst();
		// DocState "0" keeps the document editable; IsClosed gates onListItemClick.
		if (Cursor3.getString(Cursor3.getColumnIndexOrThrow("DocState"))
				.equals("0"))
			IsClosed = false;
		else
			IsClosed = true;

		// The document's KontragentID is looked up as an _id in TorgTochkiKontragenta, whose
		// Adress fills the header.
		Cursor Cursor4 = db.rawQuery(
				"select * from "
						+ "TorgTochkiKontragenta"
						+ " where _id=?",
				new String[] { Cursor3.getString(Cursor3
						.getColumnIndexOrThrow("KontragentID")) });
		Cursor4.moveToFirst();

		// Header text is the address, a newline, the day name from DataAdapter.GetDayOfWeek and
		// today's date as dd-MM-yyyy.
		title = (EditText) findViewById(R.id.TT_NAME);
		title.setText(Cursor4.getString(Cursor4
				.getColumnIndexOrThrow("Adress"))
				+ "\n"
				+ DataAdapter.GetDayOfWeek()
				+ "  "
				+ new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(Calendar
						.getInstance().getTime()));

		// Cursor1 stays open as the adapter's managed cursor; only the helper cursors are closed
		// here.
		c_info.close();
		Cursor3.close();
		Cursor4.close();
		CursorT.close();

	}

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {

		// Closed documents cannot be edited, so the menu is not shown.
		if (IsClosed)
			return;

		// Setting the adapter and calling setSelection below fire one selection event, which the
		// listener must skip.
		FirstTimeSpinner = true;
		// Saved so the listener and onActivityResult can return to this row after other queries
		// move or replace Cursor1.
		CurPos = position;

		Cursor1.moveToPosition(position);

		boolean WithPrice = false;
		events = DataAdapter.ConnectDataBase(DocDataSelected.this);
		SQLiteDatabase dbSQL_R = events.getReadableDatabase();
		// When the AskPrice constant is "true", the first menu entry edits the price instead of
		// the row discount; entries 1 to 8 are the same in both menus.
		Cursor CursorConst = dbSQL_R.rawQuery("select * from Const where _id='"
				+ "AskPrice" + "';", null);
		if (CursorConst.getCount() > 0) {
			CursorConst.moveToFirst();
			if (CursorConst.getString(
					CursorConst.getColumnIndexOrThrow("Value")).equals("true")) {
				Spinner spinner = (Spinner) findViewById(R.id.Spinner01);
				ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_dropdown_item,
						new String[] { "Змінити ціну",
								"Дати знижку (документ)",
								"Застосувати націнку (строка)",
								"Застосувати націнку (документ)",
								"Змінити кількість", "Видалити строку",
								"Видалити всі крім вибраної", "Надрукувати чек",
								"Відміна" });
				spinner.setAdapter(spinnerArrayAdapter);

				// Index 8 is the cancel entry, so the preselected item does nothing even if it is
				// handled.
				spinner.setSelection(8);
				spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
				// performClick opens the dropdown at once, so the spinner works as a popup menu
				// for the tapped row.
				spinner.performClick();

				WithPrice = true;
			}
		}
		if (!WithPrice) {
			Spinner spinner = (Spinner) findViewById(R.id.Spinner01);
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_dropdown_item,
					new String[] { "Дати знижку (строка)",
							"Дати знижку (документ)",
							"Застосувати націнку (строка)",
							"Застосувати націнку (документ)",
							"Змінити кількість", "Видалити строку",
							"Видалити всі крім вибраної", "Надрукувати чек",
							"Відміна" });
			spinner.setAdapter(spinnerArrayAdapter);

			spinner.setSelection(8);
			spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
			spinner.performClick();
		}
		CursorConst.close();
	}


	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		/**
		 * Dispatches on the menu index: 0 row price or discount, 1 document discount, 2 row
		 * markup, 3 document markup, 4 quantity, 5 delete row, 6 delete all other rows, 7 print, 8
		 * cancel. Edits start Keys with a request code that onActivityResult applies, after the
		 * row values it needs are copied into fields.
		 */
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {

			// The selection made by setSelection() when the spinner is set up is skipped
			if (FirstTimeSpinner) {
				FirstTimeSpinner = !FirstTimeSpinner;
				return;
			}

			Intent i;

			switch (pos) {
			case 0:
				// Loads the tapped row's price, discount, quantities, id and VAT into fields,
				// because onActivityResult recomputes the row from these once the new value
				// arrives.
				Cursor1.moveToPosition(CurPos);
				PriceValue = Cursor1.getFloat(Cursor1
						.getColumnIndexOrThrow("Cena"));
				Discount = Cursor1.getFloat(Cursor1
						.getColumnIndexOrThrow("Discount"));
				Kolichestvo = Cursor1.getInt(Cursor1
						.getColumnIndexOrThrow("Kolichestvo"));
				KolichestvoUpr = Cursor1
						.getInt(Cursor1
								.getColumnIndexOrThrow("KolichestvoUpr"));
				StrID = Cursor1.getString(Cursor1
						.getColumnIndexOrThrow("_id"));
				NomenklaturaVAT = Cursor1.getString(Cursor1
						.getColumnIndexOrThrow("VAT"));

				boolean WithPrice = false;
				SQLiteDatabase dbSQL_R = events.getReadableDatabase();
				Cursor CursorConst = dbSQL_R.rawQuery(
						"select * from Const where _id='" + "AskPrice" + "';",
						null);
				if (CursorConst.getCount() > 0) {
					CursorConst.moveToFirst();
					if (CursorConst.getString(
							CursorConst.getColumnIndexOrThrow("Value")).equals(
							"true")) {

						// Request 5 returns a new price; the row keeps its discount.
						i = new Intent(parent.getContext(), Keys.class);
						i.putExtra("old_value", Cursor1.getString(Cursor1
								.getColumnIndexOrThrow("Cena")));
						startActivityForResult(i, 5);

						WithPrice = true;
					}
				}
				if (!WithPrice) {
					// Request 1 returns a new discount percent for this row only, prefilled with
					// the current one.
					i = new Intent(parent.getContext(), Keys.class);
					i.putExtra(
							"old_value",
							Cursor1.getString(Cursor1
									.getColumnIndexOrThrow("Discount")));
					startActivityForResult(i, 1);
				}
				CursorConst.close();
				break;
			case 1:
				// Request 4 applies the entered discount to every row of the document.
				i = new Intent(parent.getContext(), Keys.class);
				i.putExtra("old_value", "");
				startActivityForResult(i, 4);
				break;
			case 2:
				// Request 13 turns the entered value into a markup for this row; Discount is
				// overwritten by the result, so it is not loaded here.
				Cursor1.moveToPosition(CurPos);
				PriceValue = Cursor1.getFloat(Cursor1
						.getColumnIndexOrThrow("Cena"));
				Kolichestvo = Cursor1.getInt(Cursor1
						.getColumnIndexOrThrow("Kolichestvo"));
				KolichestvoUpr = Cursor1
						.getInt(Cursor1
								.getColumnIndexOrThrow("KolichestvoUpr"));
				StrID = Cursor1.getString(Cursor1
						.getColumnIndexOrThrow("_id"));
				NomenklaturaVAT = Cursor1.getString(Cursor1
						.getColumnIndexOrThrow("VAT"));


				i = new Intent(parent.getContext(), Keys.class);
				i.putExtra("old_value", "");
				startActivityForResult(i, 13);
				break;
			case 3:

				// Request 14 applies the entered value as a markup to every row.
				i = new Intent(parent.getContext(), Keys.class);
				i.putExtra("old_value", "");
				startActivityForResult(i, 14);
				break;
			case 4:
				// Discount is loaded too, since the quantity results recompute amounts with the
				// row's current discount.
				Cursor1.moveToPosition(CurPos);
				PriceValue = Cursor1.getFloat(Cursor1
						.getColumnIndexOrThrow("Cena"));
				Discount = Cursor1.getFloat(Cursor1
						.getColumnIndexOrThrow("Discount"));
				StrID = Cursor1.getString(Cursor1
						.getColumnIndexOrThrow("_id"));

				Kolichestvo = Cursor1.getInt(Cursor1
						.getColumnIndexOrThrow("Kolichestvo"));
				KolichestvoUpr = Cursor1
						.getInt(Cursor1
								.getColumnIndexOrThrow("KolichestvoUpr"));
				NomenklaturaVAT = Cursor1.getString(Cursor1
						.getColumnIndexOrThrow("VAT"));

				// Only quantity columns above zero are offered for editing; when both are
				// positive, both input screens are started and each result is applied separately
				// under request 2 or 3.
				if (Cursor1.getInt(Cursor1
						.getColumnIndexOrThrow("Kolichestvo")) > 0) {
					i = new Intent(parent.getContext(), Keys.class);
					i.putExtra("old_value", Kolichestvo.toString());
					startActivityForResult(i, 2);
				}
				if (Cursor1
						.getInt(Cursor1
								.getColumnIndexOrThrow("KolichestvoUpr")) > 0) {
					i = new Intent(parent.getContext(), Keys.class);
					i.putExtra("old_value", KolichestvoUpr.toString());
					startActivityForResult(i, 3);
				}
				break;
			case 5:
				Cursor1.moveToPosition(CurPos);
				StrID = Cursor1.getString(Cursor1
						.getColumnIndexOrThrow("_id"));

				// Rows with a non-empty TemplateNumber are not deleted. The user picks a reason
				// instead (request 6), which is written to TemplateStatus and TemplateStatusName
				// and keeps the row out of the totals unless the reason id is "1".
				if (Cursor1.getString(Cursor1
						.getColumnIndexOrThrow("TemplateNumber")) != null
						&& !Cursor1
								.getString(
										Cursor1.getColumnIndexOrThrow("TemplateNumber"))
								.equals("")) {
					i = new Intent(parent.getContext(), RejectionReasons.class);
					startActivityForResult(i, 6);
				} else {
					SQLiteDatabase dbSQL = events.getWritableDatabase();
					dbSQL.delete("Schet_Nomenklatura", "_id=?",
							new String[] { StrID });
					// SaveQuantity is called with the document id after rows of it are deleted or
					// their quantities change.
					AdditionalFunctions.SaveQuantity(dbSQL,Id_Doc.toString());
					RefreshScreen();
				}
				break;
			case 6:
				Cursor1.moveToPosition(CurPos);
				// Id of the row to keep; StrID is reused in the loop, so it ends up holding the
				// last row read.
				String StrID_Current = Cursor1.getString(Cursor1
						.getColumnIndexOrThrow("_id"));

				SQLiteDatabase dbSQL_4 = events.getWritableDatabase();
				Cursor Cursor4 = dbSQL_4.rawQuery("select * from "
						+ "Schet_Nomenklatura" + " where "
						+ "SchetID" + "=" + Id_Doc + ";", null);
				// Deletes every other row of the document, template rows included, without asking
				// for a reason.
				while (Cursor4.moveToNext()) {

					StrID = Cursor4.getString(Cursor4
							.getColumnIndexOrThrow("_id"));

					if (!StrID_Current.equals(StrID))
						dbSQL_4.delete("Schet_Nomenklatura",
								"_id=?", new String[] { StrID });
				}
				AdditionalFunctions.SaveQuantity(dbSQL_4,Id_Doc.toString());
				RefreshScreen();

				break;
			case 7:
				// Returning here skips the flag toggle below, leaving it false.
				i = new Intent(parent.getContext(), Print.class);
				i.putExtra("Id_Doc", Id_Doc);
				startActivity(i);
				return;
			case 8:
				Toast.makeText(parent.getContext(), "Відміна", Toast.LENGTH_LONG)
						.show();
				break;
			}

			// The flag is false at this point, so this sets it true again and the next selection
			// event is ignored.
			FirstTimeSpinner = !FirstTimeSpinner;
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	/**
	 * Each block handles one request code and runs only on RESULT_OK; the entered value arrives as
	 * text in the mytext extra and is parsed with parseFloat or parseInt, so non-numeric input
	 * throws. Amounts are rebuilt as quantity × price × (1 - Discount / 100) and formatted to two
	 * decimals.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Document-wide discount (4) or markup (14, negated); every row gets the same Discount and
		// its own recomputed amounts.
		if ((requestCode == 4||requestCode == 14) && resultCode == RESULT_OK) {
			if (requestCode == 4)
				Discount = Float.parseFloat(data.getStringExtra("mytext"));
			else
				Discount = -1 * Float.parseFloat(data.getStringExtra("mytext"));

			SQLiteDatabase dbSQL = events.getWritableDatabase();
			Cursor1 = dbSQL.rawQuery("select * from "
					+ "Schet_Nomenklatura" + " where "
					+ "SchetID" + "=" + Id_Doc + ";", null);
			// Example with Discount 5: Kolichestvo 3, KolichestvoUpr 2 and Cena 10 give Summa
			// 28.50, SummaUpr 19.00, SummaAll 47.50 and CenaWithDiscount 9.50; a markup of 5 gives
			// a factor of 1.05 and CenaWithDiscount 10.50.
			while (Cursor1.moveToNext()) {
				PriceValue = Cursor1.getFloat(Cursor1
						.getColumnIndexOrThrow("Cena"));
				Kolichestvo = Cursor1.getInt(Cursor1
						.getColumnIndexOrThrow("Kolichestvo"));
				KolichestvoUpr = Cursor1
						.getInt(Cursor1
								.getColumnIndexOrThrow("KolichestvoUpr"));
				StrID = Cursor1.getString(Cursor1
						.getColumnIndexOrThrow("_id"));

				ContentValues cv = new ContentValues();
				cv.put("Discount", Discount);
				// replaceAll swaps the decimal comma that DecimalFormat produces in some locales,
				// so the stored text stays parseable by Float.parseFloat in RefreshScreen.
				cv.put("Summa", String.valueOf(
						new DecimalFormat("0.00")
								.format(Kolichestvo * PriceValue
										* (1 - Discount / 100))).replaceAll(
						",", "."));
				cv.put("SummaUpr", String.valueOf(
						new DecimalFormat("0.00").format(KolichestvoUpr
								* PriceValue * (1 - Discount / 100))).replaceAll(",", "."));
				cv.put("SummaAll", String.valueOf(
						new DecimalFormat("0.00")
								.format((Kolichestvo + KolichestvoUpr)
										* PriceValue * (1 - Discount / 100)))
						.replaceAll(",", "."));
				cv.put("CenaWithDiscount",
						String.valueOf(new DecimalFormat("0.00").format(PriceValue
										* (1 - Discount / 100)))
						.replaceAll(",", "."));

				NomenklaturaVAT = Cursor1.getString(Cursor1
						.getColumnIndexOrThrow("VAT"));

				// SummaVatZero is reset to 0 and filled with SummaAll only for rows whose VAT is
				// "0"; VAT must be non-null for each row.
				cv.put("SummaVatZero", 0);
				if (NomenklaturaVAT.equals("0"))
					cv.put("SummaVatZero", String.valueOf(
							new DecimalFormat("0.00")
									.format((Kolichestvo + KolichestvoUpr)
											* PriceValue * (1 - Discount / 100)))
							.replaceAll(",", "."));

				String strFilter = "_id=?";
				String[] whereArgs = new String[] { StrID };

				dbSQL.update("Schet_Nomenklatura", cv, strFilter,
						whereArgs);
			}

			RefreshScreen();
		}

		// New Kolichestvo for the row chosen with menu entry 4, recomputed with the price,
		// discount and KolichestvoUpr loaded then.
		if (requestCode == 2 && resultCode == RESULT_OK) {

			Kolichestvo = Integer.parseInt(data.getStringExtra("mytext"));

			SQLiteDatabase dbSQL = events.getWritableDatabase();
			Cursor1 = dbSQL.rawQuery("select * from "
					+ "Schet_Nomenklatura" + " where "
					+ "SchetID" + "=" + Id_Doc + ";", null);
			// Re-runs the list query and moves to CurPos to read this row's TemplateNumber.
			Cursor1.moveToPosition(CurPos);

			ContentValues cv = new ContentValues();

			if (Cursor1.getString(Cursor1
					.getColumnIndexOrThrow("TemplateNumber")) != null
					&& !Cursor1
							.getString(
									Cursor1.getColumnIndexOrThrow("TemplateNumber"))
							.equals("")) {
				// A template row cannot drop to zero: an entered 0 is stored as 1.
				if (Kolichestvo == 0) {
					Kolichestvo = 1;
				}
			}

			cv.put("Kolichestvo", Kolichestvo);

			cv.put("Summa", String.valueOf(
					new DecimalFormat("0.00")
							.format(Kolichestvo * PriceValue * (1 - Discount / 100))).replaceAll(
					",", "."));
			cv.put("SummaUpr", String.valueOf(
					new DecimalFormat("0.00")
							.format(KolichestvoUpr * PriceValue * (1 - Discount / 100))).replaceAll(
					",", "."));
			cv.put("SummaAll", String.valueOf(
					new DecimalFormat("0.00")
							.format((Kolichestvo + KolichestvoUpr)
									* PriceValue * (1 - Discount / 100)))
					.replaceAll(",", "."));
			cv.put("CenaWithDiscount", String.valueOf(
					new DecimalFormat("0.00").format(PriceValue
							* (1 - Discount / 100))).replaceAll(",", "."));

			// Same SummaVatZero rule as in the other blocks; here a null VAT is caught and logged,
			// leaving SummaVatZero at 0.
			cv.put("SummaVatZero", 0);
			try {
				if (NomenklaturaVAT.equals("0"))
					cv.put("SummaVatZero", String.valueOf(
							new DecimalFormat("0.00")
									.format((Kolichestvo + KolichestvoUpr)
											* PriceValue * (1 - Discount / 100)))
							.replaceAll(",", "."));
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			String strFilter = "_id=?";
			String[] whereArgs = new String[] { StrID };

			dbSQL.update("Schet_Nomenklatura", cv, strFilter,
					whereArgs);
			AdditionalFunctions.SaveQuantity(dbSQL,Id_Doc.toString());
			// For template rows, the quantity change is followed by a reason prompt (request 6),
			// whose handler refreshes the screen.
			if (Cursor1.getString(Cursor1
					.getColumnIndexOrThrow("TemplateNumber")) != null
					&& !Cursor1
							.getString(
									Cursor1.getColumnIndexOrThrow("TemplateNumber"))
							.equals("")) {
				Intent i;
				i = new Intent(this, RejectionReasons.class);
				startActivityForResult(i, 6);
			} else
				RefreshScreen();
		}

		if (requestCode == 3 && resultCode == RESULT_OK) {

			// Same flow as request 2, applied to KolichestvoUpr.
			KolichestvoUpr = Integer.parseInt(data.getStringExtra("mytext"));

			SQLiteDatabase dbSQL = events.getWritableDatabase();
			Cursor1 = dbSQL.rawQuery("select * from "
					+ "Schet_Nomenklatura" + " where "
					+ "SchetID" + "=" + Id_Doc + ";", null);
			Cursor1.moveToPosition(CurPos);

			ContentValues cv = new ContentValues();

			if (Cursor1.getString(Cursor1
					.getColumnIndexOrThrow("TemplateNumber")) != null
					&& !Cursor1
							.getString(
									Cursor1.getColumnIndexOrThrow("TemplateNumber"))
							.equals("")) {
				if (KolichestvoUpr == 0)
					KolichestvoUpr = 1;
			}

			cv.put("KolichestvoUpr", KolichestvoUpr);

			cv.put("Summa", String.valueOf(
					new DecimalFormat("0.00")
							.format(Kolichestvo * PriceValue * (1 - Discount / 100))).replaceAll(
					",", "."));
			cv.put("SummaUpr", String.valueOf(
					new DecimalFormat("0.00")
							.format(KolichestvoUpr * PriceValue * (1 - Discount / 100))).replaceAll(
					",", "."));
			cv.put("SummaAll", String.valueOf(
					new DecimalFormat("0.00")
							.format((Kolichestvo + KolichestvoUpr)
									* PriceValue * (1 - Discount / 100)))
					.replaceAll(",", "."));
			cv.put("CenaWithDiscount", String.valueOf(
					new DecimalFormat("0.00").format(PriceValue
							* (1 - Discount / 100))).replaceAll(",", "."));

			cv.put("SummaVatZero", 0);
			if (NomenklaturaVAT.equals("0"))
				cv.put("SummaVatZero", String.valueOf(
						new DecimalFormat("0.00")
								.format((Kolichestvo + KolichestvoUpr)
										* PriceValue * (1 - Discount / 100)))
						.replaceAll(",", "."));

			String strFilter = "_id=?";
			String[] whereArgs = new String[] { StrID };

			dbSQL.update("Schet_Nomenklatura", cv, strFilter,
					whereArgs);
			AdditionalFunctions.SaveQuantity(dbSQL,Id_Doc.toString());

			if (Cursor1.getString(Cursor1
					.getColumnIndexOrThrow("TemplateNumber")) != null
					&& !Cursor1
							.getString(
									Cursor1.getColumnIndexOrThrow("TemplateNumber"))
							.equals("")) {
				Intent i;
				i = new Intent(this, RejectionReasons.class);
				startActivityForResult(i, 6);
			} else
				RefreshScreen();
		}

		// Single-row discount (1) or markup (13, negated), using the row values the listener
		// loaded; unlike request 4, no query is run.
		if ((requestCode == 1||requestCode == 13) && resultCode == RESULT_OK) {
			if (requestCode == 1)
				Discount = Float.parseFloat(data.getStringExtra("mytext"));
			else
				Discount = -1 * Float.parseFloat(data.getStringExtra("mytext"));
			
			ContentValues cv = new ContentValues();

			cv.put("Discount", Discount);

			cv.put("Summa", String.valueOf(
					new DecimalFormat("0.00")
							.format(Kolichestvo * PriceValue * (1 - Discount / 100))).replaceAll(
					",", "."));
			cv.put("SummaUpr", String.valueOf(
					new DecimalFormat("0.00")
							.format(KolichestvoUpr * PriceValue * (1 - Discount / 100))).replaceAll(
					",", "."));
			cv.put("SummaAll", (String.valueOf(
					new DecimalFormat("0.00")
							.format((Kolichestvo + KolichestvoUpr)
									* PriceValue * (1 - Discount / 100)))
					.replaceAll(",", ".")));
			cv.put("CenaWithDiscount", String.valueOf(
					new DecimalFormat("0.00").format(PriceValue
							* (1 - Discount / 100))).replaceAll(",", "."));

			cv.put("SummaVatZero", 0);
			if (NomenklaturaVAT.equals("0"))
				cv.put("SummaVatZero", String.valueOf(
						new DecimalFormat("0.00")
								.format((Kolichestvo + KolichestvoUpr)
										* PriceValue * (1 - Discount / 100)))
						.replaceAll(",", "."));

			SQLiteDatabase dbSQL = events.getWritableDatabase();
			String strFilter = "_id=?";
			String[] whereArgs = new String[] { StrID };

			dbSQL.update("Schet_Nomenklatura", cv, strFilter,
					whereArgs);

			RefreshScreen();
		}

		if (requestCode == 5 && resultCode == RESULT_OK) {

			// New price for the row; Cena itself is stored as two-decimal text along with the
			// recomputed amounts, and the discount is unchanged. Example: price 12, Discount 0 and
			// quantities 2 and 0 give Summa 24.00.
			PriceValue = Float.parseFloat(data.getStringExtra("mytext"));

			ContentValues cv = new ContentValues();
			cv.put("Discount", Discount);
			cv.put("Summa", String.valueOf(
					new DecimalFormat("0.00")
							.format(Kolichestvo * PriceValue * (1 - Discount / 100))).replaceAll(
					",", "."));
			cv.put("SummaUpr", String.valueOf(
							new DecimalFormat("0.00").format(KolichestvoUpr
									* PriceValue * (1 - Discount / 100))).replaceAll(",", "."));
			cv.put("SummaAll", (String.valueOf(
							new DecimalFormat("0.00")
									.format((Kolichestvo + KolichestvoUpr)
											* PriceValue * (1 - Discount / 100)))
							.replaceAll(",", ".")));
			cv.put("CenaWithDiscount",
					String.valueOf(new DecimalFormat("0.00").format(PriceValue
									* (1 - Discount / 100))).replaceAll(",", "."));

			cv.put("Cena", String.valueOf(
					new DecimalFormat("0.00").format(PriceValue)).replaceAll(
					",", "."));

			cv.put("SummaVatZero", 0);
			if (NomenklaturaVAT.equals("0"))
				cv.put("SummaVatZero", String.valueOf(
						new DecimalFormat("0.00")
								.format((Kolichestvo + KolichestvoUpr)
										* PriceValue * (1 - Discount / 100)))
						.replaceAll(",", "."));

			SQLiteDatabase dbSQL = events.getWritableDatabase();
			String strFilter = "_id=?";
			String[] whereArgs = new String[] { StrID };

			dbSQL.update("Schet_Nomenklatura", cv, strFilter,
					whereArgs);

			RefreshScreen();
		}

		// The reason returned by RejectionReasons is stored on the row in StrID; only the id and
		// the name are written, and the amounts stay as they were.
		if (requestCode == 6 && resultCode == RESULT_OK) {
			ContentValues cv = new ContentValues();

			cv.put("TemplateStatus", data.getStringExtra("RejectionReasonsID"));
			cv.put("TemplateStatusName",
					data.getStringExtra("RejectionReasonsName"));

			SQLiteDatabase dbSQL = events.getWritableDatabase();
			String strFilter = "_id=?";
			String[] whereArgs = new String[] { StrID };

			dbSQL.update("Schet_Nomenklatura", cv, strFilter,
					whereArgs);

			RefreshScreen();
		}

	}



	/**
	 * Printer connection state, set by findBT and openBT and used by the listener thread and the
	 * send and close methods.
	 */
	BluetoothAdapter mBluetoothAdapter;
	BluetoothSocket mmSocket;
	BluetoothDevice mmDevice;

	OutputStream mmOutputStream;
	InputStream mmInputStream;
	Thread workerThread;

	byte[] readBuffer;
	int readBufferPosition;
	/**
	 * volatile so the worker thread sees the stop request set by closeBT.
	 */
	volatile boolean stopWorker;

	/**
	 * Puts the first bonded device whose name matches one of the two printer names below into
	 * mmDevice and toasts the outcome; if Bluetooth is off it asks the system to enable it, and
	 * bonded devices are read either way.
	 */
	void findBT() {
		try {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter == null) {
				Toast.makeText(this, "Немає включеного bluetooth адаптера",
						Toast.LENGTH_LONG).show();
			}

			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBluetooth = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBluetooth, 0);
			}

			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
					.getBondedDevices();
			if (pairedDevices.size() > 0) {
				for (BluetoothDevice device : pairedDevices) {
					if (device.getName().equals("Printer UNS-SP1.B")) {
						mmDevice = device;
						Toast.makeText(this, "Підключено bluetooth принтер!",
								Toast.LENGTH_LONG).show();
						return;
					}

					if (device.getName().equals("SPP-R310")) {
						mmDevice = device;
						Toast.makeText(this, "Підключено bluetooth принтер!",
								Toast.LENGTH_LONG).show();
						return;
					}
				}
			}
			Toast.makeText(this, "Bluetooth принтер не знайдено!!!",
					Toast.LENGTH_LONG).show();

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs mmDevice from findBT; connects an RFCOMM socket, keeps its streams and starts the
	 * listener thread. Failures, including a null mmDevice, are caught and logged, so callers get
	 * no exception despite the throws clause.
	 */
	void openBT() throws IOException {
		try {
			// Serial Port Profile
			UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
			mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
			mmSocket.connect();
			mmOutputStream = mmSocket.getOutputStream();
			mmInputStream = mmSocket.getInputStream();

			beginListenForData();
			Toast.makeText(this, "Відкрито bluetooth", Toast.LENGTH_SHORT)
					.show();

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the input stream on a background thread, collecting bytes until a newline (10), then
	 * shows the collected line as ASCII in a toast posted through a Handler created on the calling
	 * thread, which must have a Looper.
	 */
	void beginListenForData() {
		try {
			final Handler handler = new Handler();

			final byte delimiter = 10;

			stopWorker = false;
			readBufferPosition = 0;
			readBuffer = new byte[1024];
			workerThread = new Thread(new Runnable() {
				public void run() {
					// Polls available() instead of blocking in read, so setting stopWorker ends
					// the loop within one pass; an IOException also stops it.
					while (!Thread.currentThread().isInterrupted()
							&& !stopWorker) {
						try {
							int bytesAvailable = mmInputStream.available();
							if (bytesAvailable > 0) {
								byte[] packetBytes = new byte[bytesAvailable];
								mmInputStream.read(packetBytes);
								for (int i = 0; i < bytesAvailable; i++) {
									byte b = packetBytes[i];
									if (b == delimiter) {
										// Copies exactly the bytes gathered since the last
										// newline; the newline itself is not kept, and the
										// position resets for the next line.
										byte[] encodedBytes = new byte[readBufferPosition];
										System.arraycopy(readBuffer, 0,
												encodedBytes, 0,
												encodedBytes.length);
										final String data = new String(
												encodedBytes, "US-ASCII");
										readBufferPosition = 0;

										// The toast must be shown on the Handler's thread, not on
										// this worker.
										handler.post(new Runnable() {
											public void run() {
												Toast.makeText(
														getParent()
																.getBaseContext(),
														data, Toast.LENGTH_LONG)
														.show();
											}
										});
									} else {
										readBuffer[readBufferPosition++] = b;
									}
								}
							}
						} catch (IOException ex) {
							stopWorker = true;
						}
					}
				}
			});

			workerThread.start();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends a newline and writes the text encoded as windows-1251, which covers Cyrillic
	 * letters; openBT must have set mmOutputStream first.
	 */
	void sendDataCP1251(String msg) throws IOException {

		try {

			msg += "\n";
			mmOutputStream.write(msg.getBytes("CP1251"));
			Toast.makeText(this, "Друкується...", Toast.LENGTH_SHORT).show();

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the listener loop first, then closes the streams and the socket; errors are logged and
	 * swallowed.
	 */
	void closeBT() throws IOException {
		try {
			stopWorker = true;
			mmOutputStream.close();
			mmInputStream.close();
			mmSocket.close();
			Toast.makeText(this, "Bluetooth закрито", Toast.LENGTH_SHORT)
					.show();

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
