/*
 * Number entry screen: digit buttons append to one EditText, C deletes the last character, and OK
 * returns the text to the caller under "mytext". The starting value comes from the "old_value"
 * extra, and the hint comes from an optional "Descr" extra.
 */
package com.PeldaVex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class Password extends Activity {
	public String old_value;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password);
		Bundle extras = getIntent().getExtras(); 
		old_value = extras.getString("old_value");
		String Descr = "Введіть число";
		// "Введіть число" is kept as the hint when no Descr is passed.
		try {Descr = extras.getString("Descr", Descr);} catch (Exception e) {}
		final EditText OldValueEditText = (EditText) findViewById(R.id.KeysEditText);
		OldValueEditText.setHint(Descr);
		// The hint shows only while the field is empty, so it appears only when old_value is empty
		// or missing.
		OldValueEditText.setText(old_value);
	}

	public void onPressOK(View view) {
		final EditText et = (EditText) findViewById(R.id.KeysEditText);
		Intent data = new Intent();
		data.putExtra("mytext", et.getText().toString());
		// An empty field is returned as "0" rather than an empty string, replacing the extra put
		// just above.
		if (et.getText().toString().equals("")) {data.putExtra("mytext", "0");}
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Each digit handler reads the whole current text and writes it back with one digit on the
	 * end, so digits are added at the end wherever the cursor is.
	 */
	public void onPress1(View view) {
		final EditText et = (EditText) findViewById(R.id.KeysEditText);
			et.setText(et.getText().toString() + "1");
	}

	public void onPress2(View view) {
		final EditText et = (EditText) findViewById(R.id.KeysEditText);
			et.setText(et.getText().toString() + "2");
	}

	public void onPress3(View view) {
		final EditText et = (EditText) findViewById(R.id.KeysEditText);
			et.setText(et.getText().toString() + "3");
	}

	public void onPress4(View view) {
		final EditText et = (EditText) findViewById(R.id.KeysEditText);
			et.setText(et.getText().toString() + "4");
	}

	public void onPress5(View view) {
		final EditText et = (EditText) findViewById(R.id.KeysEditText);
			et.setText(et.getText().toString() + "5");
	}

	public void onPress6(View view) {
		final EditText et = (EditText) findViewById(R.id.KeysEditText);
			et.setText(et.getText().toString() + "6");
	}

	public void onPress7(View view) {
		final EditText et = (EditText) findViewById(R.id.KeysEditText);
			et.setText(et.getText().toString() + "7");
	}

	public void onPress8(View view) {
		final EditText et = (EditText) findViewById(R.id.KeysEditText);
			et.setText(et.getText().toString() + "8");
	}

	public void onPress9(View view) {
		final EditText et = (EditText) findViewById(R.id.KeysEditText);
			et.setText(et.getText().toString() + "9");
	}

	public void onPress0(View view) {
		final EditText et = (EditText) findViewById(R.id.KeysEditText);
			et.setText(et.getText().toString() + "0");
	}

	/**
	 * Removes one character from the end. On an empty field the length check skips this, so
	 * substring never gets a negative end index.
	 */
	public void onPressC(View view) {
		final EditText et = (EditText) findViewById(R.id.KeysEditText);
		if (et.getText().length()>0) {
			et.setText(et.getText().toString().substring(0, et.getText().toString().length() - 1));
		}
	}

}
