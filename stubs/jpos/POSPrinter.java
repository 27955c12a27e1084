/*
 * Stand-in for the receipt printer maker's Android jpos.POSPrinter (a device, not rebuilt here).
 * It opens no connection: every line and bitmap it is asked to print is appended to the text file
 * named by the system property "posprinter.output" (default: posprinter.txt in the working folder),
 * so a print can be read back.
 */
package jpos;

import android.content.Context;

import java.io.FileWriter;
import java.io.IOException;

import jpos.events.ErrorListener;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateListener;

public class POSPrinter {

    private String logicalName;
    private boolean claimed;
    private boolean enabled;

    public POSPrinter(Context context) {
    }

    // The stand-in raises no printer events, so its listeners are not kept.
    public void addErrorListener(ErrorListener l) { }

    public void addOutputCompleteListener(OutputCompleteListener l) { }

    public void addStatusUpdateListener(StatusUpdateListener l) { }

    public void open(String logicalName) throws JposException {
        if (logicalName == null) throw new JposException(JposConst.JPOS_E_NOEXIST, "No printer chosen");
        this.logicalName = logicalName;
    }

    public void claim(int timeout) throws JposException {
        if (logicalName == null) throw new JposException(JposConst.JPOS_E_CLOSED, "Printer is not open");
        claimed = true;
    }

    public void setDeviceEnabled(boolean enabled) throws JposException {
        if (!claimed) throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Printer is not claimed");
        this.enabled = enabled;
    }

    public void close() throws JposException {
        logicalName = null;
        claimed = false;
        enabled = false;
    }

    public void setCharacterEncoding(int encoding) throws JposException { checkEnabled(); }

    public void setPageModePrintArea(String area) throws JposException { checkEnabled(); }

    public void setPageModePrintDirection(int direction) throws JposException { checkEnabled(); }

    public void pageModePrint(int control) throws JposException { checkEnabled(); }

    public void setPageModeHorizontalPosition(int position) throws JposException { checkEnabled(); }

    public void setPageModeVerticalPosition(int position) throws JposException { checkEnabled(); }

    public void printBitmap(int station, String fileName, int width, int alignment) throws JposException {
        checkEnabled();
        if (!new java.io.File(fileName).exists()) throw new JposException(JposConst.JPOS_E_NOEXIST, "No bitmap " + fileName);
        append("[bitmap " + fileName + "]\n");
    }

    public void printNormal(int station, String data) throws JposException {
        checkEnabled();
        append(data + "\n");
    }

    private void checkEnabled() throws JposException {
        if (!enabled) throw new JposException(JposConst.JPOS_E_DISABLED, "Printer is not enabled");
    }

    private void append(String text) throws JposException {
        try (FileWriter w = new FileWriter(System.getProperty("posprinter.output", "posprinter.txt"), true)) {
            w.write(text);
        } catch (IOException e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, "Cannot write the print", e);
        }
    }
}
