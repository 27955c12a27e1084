/*
 * Shows an on-screen numeric keypad that edits one quantity and returns it to the calling
 * activity. onCreate reads the starting value, the hint, the extra info text and the Ostatok,
 * FasovkaFixed and StocksWithoutSales limits from the Intent extras into fields. The digit, C and
 * M handlers then edit the KeysEditText field. onPressOK checks the text against those fields
 * before returning it as the "mytext" extra with RESULT_OK. JustOpened makes the first digit press
 * replace the preloaded value instead of appending to it.
 */
package com.PeldaVex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class Keys extends Activity {

    /**
     * Step that the quantity must be a multiple of. When it is null or parses to 0 or less,
     * onPressOK skips the multiple-of check.
     */
    public String FasovkaFixed;
    /**
     * When true, onPressOK refuses any amount above Ostatok.
     */
    public boolean StocksWithoutSales;
    /**
     * Stays true until the first digit key is pressed. That press clears the preloaded old_value
     * so typing starts fresh. The C and M handlers leave the flag as it is.
     */
    public boolean JustOpened;
    public String old_value;
    /**
     * Stock amount passed in as text. onPressOK parses it only when StocksWithoutSales is true.
     */
    public String Ostatok;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keys);
        //Получим Intent
        Bundle extras = getIntent().getExtras();
        // The field starts with the caller's value, so pressing OK at once hands that value
        // straight back.
        old_value = extras.getString("old_value"); //Obtaining data
        String Descr = "Введіть число";
        try {
            // The two-argument getString keeps the default hint when the caller passes no Descr.
            Descr = extras.getString("Descr", Descr);
        } catch (Exception e) {
        }
        EditText OldValueEditText = (EditText) findViewById(R.id.KeysEditText);
        OldValueEditText.setHint(Descr);
        OldValueEditText.setText(old_value);
        String AddInfo = "";
        try {
            AddInfo = extras.getString("AddInfo");
        } catch (Exception e) {
        }
        EditText AddInfoEditText = (EditText) findViewById(R.id.AddInfo);
        AddInfoEditText.setText(AddInfo);
        try {
            Ostatok = extras.getString("Ostatok");
        } catch (Exception e) {
            Ostatok = "0";
        }

        try {
            FasovkaFixed = extras.getString("FasovkaFixed");
        } catch (Exception e) {
            FasovkaFixed = "0";
        }

        try {
            StocksWithoutSales = extras.getBoolean("StocksWithoutSales");
        } catch (Exception e) {
            StocksWithoutSales = false;
        }
        // Set last, so that the first digit press replaces the value loaded above.
        JustOpened = true;
    }

    /**
     * Runs three checks in order; a failed check shows a toast and keeps the activity open. The
     * text must parse as a float. It must not exceed Ostatok when StocksWithoutSales is set. It
     * must be a whole multiple of FasovkaFixed when that is above 0. Only when all three pass is
     * the result set and the activity finished.
     */
    public void onPressOK(View v) {
        EditText et = findViewById(R.id.KeysEditText);
        // The checks below read an empty field as the 0 it is returned as. Text that is no number,
        // such as "1.2.", is refused, as the callers parse what is returned.
        String typed = et.getText().toString().equals("") ? "0" : et.getText().toString();
        try {
            Float.parseFloat(typed);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Ви ввели не коректну кількість!", Toast.LENGTH_LONG).show();
            return;
        }
        // Example: with Ostatok "5" and "7" typed, 7 > 5, so the amount is refused.
        if (StocksWithoutSales && Float.parseFloat(typed) > Float.parseFloat(Ostatok)) {
            Toast toast = Toast.makeText(this, "Введена вами кількість перевищує залишок!", Toast.LENGTH_LONG);
            toast.show();
        } else {
            // The float remainder allows fractional steps. With FasovkaFixed "0.5", typed "1.5"
            // leaves 0 and passes, while "1.2" leaves 0.2 and is refused.
            if (FasovkaFixed != null && Float.parseFloat(FasovkaFixed) > 0 && (Float.parseFloat(typed) % Float.parseFloat(FasovkaFixed)) > 0) {
                Toast toast = Toast.makeText(this, "Введіть кількість кратну " + FasovkaFixed + " !", Toast.LENGTH_LONG);
                toast.show();
            } else {
                Intent data = new Intent();
                // The raw field text is returned, not the parsed float, so "12." goes back exactly
                // as typed. An empty field is replaced by "0" just below.
                data.putExtra("mytext", et.getText().toString());
                if (et.getText().toString().equals("")) {
                    data.putExtra("mytext", "0");
                }
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }

    }


    /**
     * Every digit handler follows the same pattern: clear the field once if JustOpened is set,
     * then append its digit to the end.
     */
    public void onPress1(View v) {
        EditText et = findViewById(R.id.KeysEditText);
        if (JustOpened) {
            et.setText("");
            JustOpened = false;
        }
        et.setText(et.getText().toString() + "1");
    }

    public void onPress2(View v) {
        EditText et = findViewById(R.id.KeysEditText);
        if (JustOpened) {
            et.setText("");
            JustOpened = false;
        }
        et.setText(et.getText().toString() + "2");
    }

    public void onPress3(View v) {
        EditText et = findViewById(R.id.KeysEditText);
        if (JustOpened) {
            et.setText("");
            JustOpened = false;
        }
        et.setText(et.getText().toString() + "3");
    }

    public void onPress4(View v) {
        EditText et = findViewById(R.id.KeysEditText);
        if (JustOpened) {
            et.setText("");
            JustOpened = false;
        }
        et.setText(et.getText().toString() + "4");
    }

    public void onPress5(View v) {
        EditText et = findViewById(R.id.KeysEditText);
        if (JustOpened) {
            et.setText("");
            JustOpened = false;
        }
        et.setText(et.getText().toString() + "5");
    }

    public void onPress6(View v) {
        EditText et = findViewById(R.id.KeysEditText);
        if (JustOpened) {
            et.setText("");
            JustOpened = false;
        }
        et.setText(et.getText().toString() + "6");
    }

    public void onPress7(View v) {
        EditText et = findViewById(R.id.KeysEditText);
        if (JustOpened) {
            et.setText("");
            JustOpened = false;
        }
        et.setText(et.getText().toString() + "7");
    }

    public void onPress8(View v) {
        EditText et = findViewById(R.id.KeysEditText);
        if (JustOpened) {
            et.setText("");
            JustOpened = false;
        }
        et.setText(et.getText().toString() + "8");
    }

    public void onPress9(View v) {
        EditText et = findViewById(R.id.KeysEditText);
        if (JustOpened) {
            et.setText("");
            JustOpened = false;
        }
        et.setText(et.getText().toString() + "9");
    }

    public void onPress0(View v) {
        EditText et = findViewById(R.id.KeysEditText);
        if (JustOpened) {
            et.setText("");
            JustOpened = false;
        }
        et.setText(et.getText().toString() + "0");
    }

    /**
     * Deletes the last character. The length check stops substring from getting an end index of -1
     * on an empty field.
     */
    public void onPressC(View v) {
        EditText et = findViewById(R.id.KeysEditText);
        if (et.getText().length() > 0) {
            et.setText(et.getText().toString().substring(0, et.getText().toString().length() - 1));
        }
    }

    /**
     * Appends a decimal point without checking whether one is already there. A second point makes
     * the parse in onPressOK fail, so that entry is refused.
     */
    public void onPressM(View v) {
        EditText et = findViewById(R.id.KeysEditText);
        et.setText(et.getText().toString() + ".");
    }

}
