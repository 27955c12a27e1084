/*
 * Runs the same keypad flow as Keys, plus an InPacks checkbox that lets the user type a count of
 * packs of Fasovka units each. onCreate loads the Intent extras into fields, and the key handlers
 * edit KeysEditText. onPressOK converts the typed number to units, multiplying by Fasovka when
 * InPacks is checked. It checks that unit amount against Ostatok and FasovkaFixed. The result is
 * returned as "mytext", formatted with two decimals and a dot separator.
 */
package com.PeldaVex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.text.DecimalFormat;

public class Keys_amount extends Activity {

    public String FasovkaFixed;
    public boolean StocksWithoutSales;
    public boolean JustOpened;
    /**
     * Units per pack, used as the multiplier when InPacks is checked. It is 1 when the extra is
     * missing or not an integer, and then checking InPacks changes nothing.
     */
    public int Fasovka;
    public String old_value;
    public String Ostatok;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keys_amount);
        //Получим Intent
        Bundle extras = getIntent().getExtras();
        old_value = extras.getString("old_value"); //Obtaining data
        String Descr = "Введіть число";
        try {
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
            // A missing Fasovka extra makes parseInt fail on null. A value such as "2.5" fails
            // because it is not an integer. Both cases land in the catch.
            Fasovka = Integer.parseInt(extras.getString("Fasovka"));
        } catch (Exception e) {
            Fasovka = 1;
        }
        try {
            StocksWithoutSales = extras.getBoolean("StocksWithoutSales");
        } catch (Exception e) {
            StocksWithoutSales = false;
        }
        JustOpened = true;
    }

    /**
     * Unlike Keys, an empty field is refused here rather than read as 0. parseFloat of "" throws,
     * and the catch below shows the toast.
     */
    public void onPressOK(View v) {
        EditText et = findViewById(R.id.KeysEditText);
        try {
            // The 100000 ceiling applies to the typed number before the pack multiplier, so 10000
            // packs of 12 still pass this check.
            if (Float.parseFloat(et.getText().toString()) > 100000) {
                Toast toast = Toast.makeText(this, "Ви ввели не коректну кількість!", Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        } catch (Exception e) {
            Toast toast = Toast.makeText(this, "Ви ввели не коректну кількість!", Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        // The stock limit is checked against the amount returned: with InPacks checked, the number
        // typed times Fasovka.
        if (StocksWithoutSales && Float.parseFloat(et.getText().toString()) * (((CheckBox) findViewById(R.id.InPacks)).isChecked() ? Fasovka : 1) > Float.parseFloat(Ostatok)) {
            Toast toast = Toast.makeText(this, "Введена вами кількість перевищує залишок!", Toast.LENGTH_LONG);
            toast.show();
        } else {
            // The multiple-of check also uses the amount returned. For example, with FasovkaFixed
            // "6" and a Fasovka of 12, 1 pack passes when InPacks is checked.
            if (FasovkaFixed != null && Float.parseFloat(FasovkaFixed) > 0 && (Float.parseFloat(et.getText().toString()) * (((CheckBox) findViewById(R.id.InPacks)).isChecked() ? Fasovka : 1) % Float.parseFloat(FasovkaFixed)) > 0) {
                Toast toast = Toast.makeText(this, "Введіть кількість кратну " + FasovkaFixed + " !", Toast.LENGTH_LONG);
                toast.show();
            } else {
                // Recomputes the unit amount that the checks above used. Typed 2.5 with InPacks
                // checked and a Fasovka of 12 becomes 30.0.
                float BaseAmount = Float.parseFloat(et.getText().toString());
                CheckBox InPacks = (CheckBox) findViewById(R.id.InPacks);
                if (InPacks.isChecked()) {
                    BaseAmount = BaseAmount * Fasovka;
                }

                Intent data = new Intent();
                // DecimalFormat uses the default locale's decimal separator, which can be a comma.
                // replaceAll turns it into a dot, so 30.0 is sent as "30.00" and the caller can
                // parse it.
                DecimalFormat df = new DecimalFormat("0.00");
                data.putExtra("mytext", df.format(BaseAmount).replaceAll(",", "."));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }

    }


    /**
     * Every digit handler clears the field once while JustOpened is set, then appends its digit.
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
     * Appends a point without checking for an existing one. A second point makes parseFloat throw
     * in onPressOK, and the entry is refused.
     */
    public void onPressM(View v) {
        EditText et = findViewById(R.id.KeysEditText);
        et.setText(et.getText().toString() + ".");
    }

}
