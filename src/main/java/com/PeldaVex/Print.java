/*
 * Lets the user pick a paired Bluetooth device, registers it as the printer entry in the BXL
 * config file, and prints a receipt for the document whose id arrives in the "Id_Doc" intent
 * extra. The header (logo, date, time and document number) is placed in page mode at fixed
 * coordinates. The item lines, totals and signature block are read from the SQLite tables Schet,
 * Schet_Nomenklatura and Const, joined into one string and sent in a single printNormal call.
 * logicalName is shared state: onItemClick sets it, setBondedDevices clears it, and print opens
 * the printer with it. Printer events are shown as toasts through runOnUiThread.
 */
package com.PeldaVex;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bxl.config.editor.BXLConfigLoader;

import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;

import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

public class Print extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener,
        StatusUpdateListener, OutputCompleteListener, ErrorListener {

    /**
     * List items are built as "name (address)" in setBondedDevices, and onItemClick splits on
     * these two markers to get the name and address back.
     */
    private static final String DEVICE_ADDRESS_START = " (";
    private static final String DEVICE_ADDRESS_END = ")";
    /**
     * Passed to startActivityForResult for the Bluetooth settings screen; onActivityResult matches
     * it to rebuild the device list.
     */
    private static final int REQUEST_CODE_BLUETOOTH = 1;

    private ArrayAdapter<CharSequence> arrayAdapter;
    private Spinner escapeSequencesSpinner;
    private EditText dataEditText;
    /**
     * Null until a device is chosen in the list, and reset to null each time the list is rebuilt,
     * so a device must be picked again after a refresh.
     */
    private String logicalName;

    private POSPrinter posPrinter;
    private BXLConfigLoader bxlConfigLoader;

    /**
     * Document id used as _id in Schet, as SchetID in Schet_Nomenklatura, and as the printed
     * document number; Bundle.getInt gives 0 when the key is absent.
     */
    public Integer Id_Doc;

    /**
     * A single list instance is kept, then cleared and refilled, so the adapter built on it sees
     * new contents after notifyDataSetChanged.
     */
    private final ArrayList<CharSequence> bondedDevices = new ArrayList<CharSequence>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print);

        // This runs before arrayAdapter exists, so the notify step inside is skipped by its null
        // check, and the adapter then wraps the list that is already filled.
        setBondedDevices();
        arrayAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_single_choice, bondedDevices);
        final ListView listView = (ListView) findViewById(R.id.listViewPairedDevices);
        listView.setAdapter(arrayAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);
        
        Bundle extras = getIntent().getExtras();
        Id_Doc=extras.getInt("Id_Doc");
        
        findViewById(R.id.buttonPrint).setOnClickListener(this);

        bxlConfigLoader = new BXLConfigLoader(this);
        try {
            bxlConfigLoader.openFile();
        } catch (Exception e) {
            e.printStackTrace();
            // When no config file can be opened, an empty configuration is started, and
            // onItemClick fills it when a device is chosen.
            bxlConfigLoader.newFile();
        }

        //Instantiate POSPrinter
        posPrinter = new POSPrinter(this);
        // The activity takes all three printer events; each handler posts its toast through
        // runOnUiThread.
        posPrinter.addErrorListener(this);
        posPrinter.addOutputCompleteListener(this);
        posPrinter.addStatusUpdateListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Close printer
        try {
            // print also closes the printer in its finally block, so this close may hit a device
            // that is already closed; any JposException is only logged.
            posPrinter.close();
        } catch (JposException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        if (item.getItemId() == R.id.action_settings) {
            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            // Opens the system Bluetooth screen so the user can pair a printer; when it returns,
            // onActivityResult rebuilds the list.
            startActivityForResult(intent, REQUEST_CODE_BLUETOOTH);
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored, so the list is rebuilt however the settings screen was left.
        if (requestCode == REQUEST_CODE_BLUETOOTH) {
            setBondedDevices();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Split the list item into device name and address
        String address = ((TextView) view).getText().toString();

        // For "SPP-R310 (addr)" the name is the text before " (", which gives "SPP-R310", and the
        // next line takes the text between " (" and ")", which gives "addr".
        String deviceName = address.substring(0, address.indexOf(DEVICE_ADDRESS_START));
        address = address.substring(address.indexOf(DEVICE_ADDRESS_START) + DEVICE_ADDRESS_START.length(), address.indexOf(DEVICE_ADDRESS_END));

        try {
            // Delete entry information
            for (Object entry : bxlConfigLoader.getEntries()) {
                JposEntry jis = (JposEntry) entry;
                bxlConfigLoader.removeEntry(jis.getLogicalName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Register the printer entry
            logicalName = setProductName(deviceName); //Get model name
            // The model name is used as both the logical name and the product name, with the
            // Bluetooth address as the target; saveFile stores it so that
            // POSPrinter.open(logicalName) can find it.
            bxlConfigLoader.addEntry(logicalName, 2, logicalName,
                    0, address);
            bxlConfigLoader.saveFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a Bluetooth device name to a model name, and falls back to "SPP-R200II" when no known
     * model text appears in the name.
     */
    private String setProductName(String deviceName) {
        String result = "SPP-R200II";

        // "SPP-R200III" also contains "SPP-R200II", so both names enter this branch, and the
        // eleventh character tells them apart.
        if (deviceName.indexOf("SPP-R200II") >= 0) {
            // The length check keeps substring(10, 11) in range: "SPP-R200II" has length 10 and
            // keeps the default, while "SPP-R200III" has "I" at index 10 and becomes
            // "SPP-R200III".
            if (deviceName.length() > 10) {
                if (deviceName.substring(10, 11).equals("I")) {
                    result = "SPP-R200III";
                }
            }
        } else if (deviceName.indexOf("SPP-R210") >= 0) {
            result = "SPP-R210";
        } else if (deviceName.indexOf("SPP-R310") >= 0) {
            result = "SPP-R310";
        } else if (deviceName.indexOf("SPP-R300") >= 0) {
            result = "SPP-R300";
        } else if (deviceName.indexOf("SPP-R400") >= 0) {
            result = "SPP-R400";
        }
        return result;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonPrint: {
                print();
                break;
            }
            default: {
                break;
            }
        }
    }

    private void setBondedDevices() {
        logicalName = null;
        bondedDevices.clear();

        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        final Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : pairedDevices) {
            // Built in the "name (address)" form that onItemClick takes apart.
            bondedDevices.add(device.getName() + DEVICE_ADDRESS_START + device.getAddress() + DEVICE_ADDRESS_END);
        }
        if (arrayAdapter != null) {
            arrayAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Builds a format such as "%15.15s", which right-aligns text in width columns and cuts longer
     * text to width. For example, leftpad("12.50 грн.", 15) gives five spaces and then the 10
     * characters. When text is longer than width, the tail is dropped, including any trailing
     * newline.
     */
    private String leftpad(String text, int width) {
        String format = "%" + width + "." + width + "s";
        return String.format(format, text);
    }
    /**
     * "%-15.15s" left-aligns text and pads it on the right with spaces, again cutting it to width.
     */
    private  String rightpad(String text, int width) {
        String format = "%-" + width + "." + width + "s";
        return String.format(format, text);
    }

    /**
     * Runs open, claim, enable and encoding setup, then the page-mode header, then the item body.
     * The finally block closes the printer, so every press of the button reopens and claims the
     * device again.
     */
    private void print() {

        try {
            posPrinter.open(logicalName);    // Open printer
            posPrinter.claim(0);            // Claim device exclusive use
            posPrinter.setDeviceEnabled(true);        // Change device to Enable
            
            // Sets code page 1251 for the text that follows, which holds Cyrillic labels.
            int UkrainianLng = 1251;
            posPrinter.setCharacterEncoding(UkrainianLng);
            
            // getInt(0) reads the four bytes back as one big-endian int, which is passed as the
            // first argument of printBitmap.
            ByteBuffer gs = ByteBuffer.allocate(4);
            gs.put((byte)0x02);
            gs.put((byte)'P');
            gs.put((byte)1);
            gs.put((byte)0);


            // Page-mode area of 600 by 200 from the origin; the logo and the three header lines
            // below are placed at positions inside it.
            posPrinter.setPageModePrintArea("0,0,600,200");
            posPrinter.setPageModePrintDirection(POSPrinterConst.PTR_PD_LEFT_TO_RIGHT);

            // Header output is placed by explicit positions between this pageModePrint call and
            // the pageModePrint(PTR_PM_NORMAL) below.
            posPrinter.pageModePrint(POSPrinterConst.PTR_PM_PAGE_MODE);
 
            // The logo is anchored at x 30, y 200, is printed 200 wide and left-aligned; a missing
            // file is caught right here, so the text still prints.
            posPrinter.setPageModeHorizontalPosition(30);
            posPrinter.setPageModeVerticalPosition(200);
            try {
                posPrinter.printBitmap(gs.getInt(0), Environment.getExternalStorageDirectory().getPath()+"/MobileTrade/logo.jpg", 200, POSPrinterConst.PTR_BM_LEFT);
            }catch (JposException e)
            {
                e.printStackTrace();
                Toast.makeText(this,"Немає логотипу компанії!!!", Toast.LENGTH_SHORT).show();
            }

            String DateForPrint = "";
            String TimeForPrint = "";
            String NumberForPrint = "";

            EventsData events = DataAdapter.ConnectDataBase(this);

            SQLiteDatabase dbSQL = events.getReadableDatabase();

            //читаем заголовок документа
            Cursor CursorS = dbSQL.rawQuery("select * from Schet where _id="+Id_Doc+";", null);
            // The header strings stay empty when no Schet row has this id. Date and time come from
            // the device clock at print time, and a DocType of "1" picks the order label, while
            // any other value picks the return label.
            if(CursorS.moveToNext()) {
                DateForPrint = "Дата      "+(new SimpleDateFormat("dd.MM.yyyy")).format(Calendar.getInstance().getTime());
                TimeForPrint = "Час       "+(new SimpleDateFormat("HH:mm:ss")).format(Calendar.getInstance().getTime());
                if (CursorS.getString(CursorS.getColumnIndexOrThrow("DocType")).equals("1"))
                    NumberForPrint = "Замовлення №  "+Id_Doc;
                else
                    NumberForPrint = "Повернення №  "+Id_Doc;
            }
            CursorS.close();

            // The date, time and number lines stack at x 300 with y values 30, 60 and 90, to the
            // right of where the logo starts at x 30.
            posPrinter.setPageModeHorizontalPosition(300);
            posPrinter.setPageModeVerticalPosition(30);
            posPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT,EscapeSequence.getString(0)+DateForPrint); // Print on receipt station

            posPrinter.setPageModeHorizontalPosition(300);
            posPrinter.setPageModeVerticalPosition(60);
            posPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT,TimeForPrint); // Print

            posPrinter.setPageModeHorizontalPosition(300);
            posPrinter.setPageModeVerticalPosition(90);
            posPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT,NumberForPrint); // Print

            // PTR_PM_NORMAL prints the buffered page and leaves page mode, so the body that
            // follows prints below the header.
            posPrinter.pageModePrint(POSPrinterConst.PTR_PM_NORMAL);


            //Отбираем позиции по документу и готовим общую строку для печати
            Float SummaAll=Float.valueOf(0); // общаяя сумма
            // Full-price total is Cena times (Kolichestvo plus KolichestvoUpr) per row; it is
            // compared with SummaAll below to decide whether discount lines are printed.
            Float SummaFullAll=Float.valueOf(0); // общаяя сумма по полной цене, без скидок
            Float CountAll=Float.valueOf(0); // общее количество позиций
            // Counts only the rows that pass the TemplateStatus filter, and numbers the long names
            // on the receipt.
            Integer Counter=0; //счетчик позиций
            String StringForPrint="";
            StringForPrint=StringForPrint+"_______________________________________________\n";

            Cursor Cursor1=dbSQL.rawQuery("select * from Schet_Nomenklatura where SchetID="+Id_Doc+";", null);
            while(Cursor1.moveToNext())
            {
                // Rows the client refused (TemplateStatus set and not "1") stay off the receipt, as on the order screen.
                String TemplateStatus=Cursor1.getString(Cursor1.getColumnIndexOrThrow("TemplateStatus"));
                // Rows with a null TemplateStatus are kept as well as those equal to "1".
                if (TemplateStatus!=null && !TemplateStatus.equals("1"))
                    continue;
                Counter++;
                // Summa and SummaUpr are read as strings and parsed; for example, "100.00" and
                // "20.00" add 120 to the total.
                SummaAll=SummaAll+Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Summa")))+ Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("SummaUpr")));
                // For Cena "10", Kolichestvo "3" and KolichestvoUpr "2" this adds 10 times 5,
                // which is 50.
                SummaFullAll=SummaFullAll+Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Cena")))*(Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Kolichestvo")))+ Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("KolichestvoUpr"))));
                CountAll=CountAll+ Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Kolichestvo")))+Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("KolichestvoUpr")));
                // Names longer than 41 characters are cut to their first 40 and prefixed with the
                // row counter, while shorter ones print whole without a number. In both cases the
                // Ukrainian letters і and І are swapped for Latin i and I.
                if (Cursor1.getString(Cursor1.getColumnIndexOrThrow("NomenklaturaName")).length()>41)
                    StringForPrint=StringForPrint+ Counter.toString()+" "+Cursor1.getString(Cursor1.getColumnIndexOrThrow("NomenklaturaName")).substring(0, 40).replace("і", "i").replace("І", "I")+"\n";
                else
                    StringForPrint=StringForPrint+ Cursor1.getString(Cursor1.getColumnIndexOrThrow("NomenklaturaName")).replace("і", "i").replace("І", "I")+"\n";
                // When KolichestvoUpr is above zero the line shows KolichestvoUpr and SummaUpr,
                // otherwise Kolichestvo and Summa, while the totals above add both. The three
                // columns are 15, 15 and 18 wide, and the price comes from CenaWithDiscount
                // formatted to two decimals.
                if (Float.parseFloat(Cursor1.getString(Cursor1.getColumnIndexOrThrow("KolichestvoUpr")))>0)
                    StringForPrint=StringForPrint +rightpad(" x" + Cursor1.getString(Cursor1.getColumnIndexOrThrow("KolichestvoUpr"))+" шт.",15)+
                            leftpad(new DecimalFormat("0.00").format(Cursor1.getFloat(Cursor1.getColumnIndexOrThrow("CenaWithDiscount")))+ " грн.",15)+
                            leftpad(Cursor1.getString(Cursor1.getColumnIndexOrThrow("SummaUpr")) +" грн.\n",18);
                else
                    StringForPrint=StringForPrint +rightpad(" x" + Cursor1.getString(Cursor1.getColumnIndexOrThrow("Kolichestvo"))+" шт.",15)+
                            leftpad(new DecimalFormat("0.00").format(Cursor1.getFloat(Cursor1.getColumnIndexOrThrow("CenaWithDiscount")))+ " грн.",15)+
                            leftpad(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Summa"))+ " грн.\n",18);
            }
            Cursor1.close();

            StringForPrint=StringForPrint+"_______________________________________________\n";
            // The "0" pattern rounds the quantity to a whole number with DecimalFormat's half-even
            // rule, so 2.5 prints as "2".
            StringForPrint=StringForPrint+"               Загальна кiлькiсть:"+leftpad(new DecimalFormat("0").format(CountAll)+" шт.\n",14);
            // Discount lines appear only when the full-price total is higher; for example, 50
            // against 45 prints a discount of 5.00 грн.
            if (SummaFullAll>SummaAll)
            {
                StringForPrint=StringForPrint+"               Сума без знижки:"+leftpad(new DecimalFormat("0.00").format(SummaFullAll)+" грн.\n",17);
                StringForPrint=StringForPrint+"               Знижка:"+leftpad(new DecimalFormat("0.00").format(SummaFullAll-SummaAll)+" грн.\n",26);
            }
            // The grand-total line sits between two EscapeSequence strings, and the closing one is
            // the same string put before the date in the header.
            StringForPrint=StringForPrint+EscapeSequence.getString(7);
            StringForPrint=StringForPrint+"               Загальна сума:"+leftpad(new DecimalFormat("0.00").format(SummaAll)+" грн.\n",19);
            StringForPrint=StringForPrint+EscapeSequence.getString(0);
            StringForPrint=StringForPrint+"\n";

            Cursor Cursor2=dbSQL.rawQuery("select * from Const where _id='UserName';", null);
            // The "Виписав" line and signature block print only when Const has a 'UserName' row,
            // and moveToFirst places the cursor on it before the read.
            if (Cursor2.getCount() > 0 ) {
                // готовим к перемещению курсор в первую позицию
                Cursor2.moveToFirst();
                StringForPrint = StringForPrint + "Виписав: " + Cursor2.getString(Cursor2.getColumnIndexOrThrow("Value")).replace("і", "i").replace("І", "I")+"\n";
                StringForPrint = StringForPrint+"                                ________________\n";
                StringForPrint = StringForPrint+"                                     пiдпис     \n";
            }
            Cursor2.close();
            events.close();

            StringForPrint=StringForPrint+"\n";
            StringForPrint=StringForPrint+"\n";

            // The whole body, from separator to blank trailing lines, goes to the receipt station
            // in one call.
            posPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT, StringForPrint); // Print


        } catch (final JposException e) {                // Handle error
            // Only JposException is caught here; the finally block closes the printer either way.
            e.printStackTrace();
            Toast.makeText(this,"Принтер не відповідає!!!",Toast.LENGTH_SHORT).show();
        } finally {
            try {
                posPrinter.close();

            } catch (JposException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void outputCompleteOccurred(OutputCompleteEvent e) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Posted to the UI thread because a Toast needs it.
                Toast.makeText(Print.this, "complete print", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void errorOccurred(final ErrorEvent event) {
        runOnUiThread(new Runnable() {
            public void run() {
                // The message comes from getERMessage, so the strings compared here must match the
                // ones it returns; "Power off" also closes the printer.
                Toast.makeText(Print.this, "Error status : " + getERMessage(event.getErrorCodeExtended()), Toast.LENGTH_SHORT).show();
                if (getERMessage(event.getErrorCodeExtended()).equals("Power off")) {
                    try {
                        posPrinter.close();
                    } catch (JposException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else if (getERMessage(event.getErrorCodeExtended()).equals("Cover open")) {

                } else if (getERMessage(event.getErrorCodeExtended()).equals("Paper empty")) {

                }
            }
        });
    }

    @Override
    public void statusUpdateOccurred(final StatusUpdateEvent event) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Every status gets a generic toast, and "Power off", "Cover Open" and "Receipt
                // Paper Empty" add a second toast asking the user to check the printer.
                Toast.makeText(Print.this, "printer status : " + getSUEMessage(event.getStatus()), Toast.LENGTH_SHORT).show();
                if (getSUEMessage(event.getStatus()).equals("Power off")) {
                    Toast.makeText(Print.this, "check the printer - Power off", Toast.LENGTH_SHORT).show();
                } else if (getSUEMessage(event.getStatus()).equals("Cover Open")) {
                    Toast.makeText(Print.this, "check the printer - Cover Open", Toast.LENGTH_SHORT).show();
                } else if (getSUEMessage(event.getStatus()).equals("Cover OK")) {

                } else if (getSUEMessage(event.getStatus()).equals("Receipt Paper Empty")) {
                    Toast.makeText(Print.this, "check the printer - Receipt Paper Empty", Toast.LENGTH_SHORT).show();
                } else if (getSUEMessage(event.getStatus()).equals("Receipt Paper OK")) {

                }
            }
        });
    }

    // Maps extended error codes to readable messages
    private static String getERMessage(int status) {
        // Codes not listed give "Unknown"; errorOccurred compares these exact strings, so any
        // renaming must change both places.
        String result = "Unknown";
        switch (status) {
            case 201:
                result = "Cover open";
                break;
            case 203:
                result = "Paper empty";
                break;
            case 2004:
                result = "Power off";
                break;
            default:
                break;
        }

        return result;
    }

    // Maps status update codes to readable messages
    private static String getSUEMessage(int status) {
        // Returns "Unknown" for codes not listed; statusUpdateOccurred matches these exact
        // strings, including the capital letters in "Cover Open", which differ from getERMessage's
        // "Cover open".
        String result = "Unknown";

        switch (status) {
            case 11:
                result = "Cover Open";
                break;
            case 12:
                result = "Cover OK";
                break;
            case 24:
                result = "Receipt Paper Empty";
                break;
            case 25:
                result = "Receipt Paper Near Empty";
                break;
            case 26:
                result = "Receipt Paper OK";
                break;
            case 1001:
                result = "Printer Idle";
                break;
            case 2001:
                result = "Power on";
                break;
            case 2004:
                result = "Power off";
                break;
        }

        return result;
    }


}
