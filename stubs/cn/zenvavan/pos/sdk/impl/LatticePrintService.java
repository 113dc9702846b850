// Stand-in for the POS printer SDK (cn.zenvavan.pos.sdk): the device's lattice print service.
// Instead of paper it keeps what is submitted in a list of lines:
//   "text:<FontSize>:<FontStyle>:<text>", "image:<Gravity>:<byte count>", "feed:<lines>",
//   "spacing:<line spacing>".
package cn.zenvavan.pos.sdk.impl;

import android.os.RemoteException;

import cn.zenvavan.pos.sdk.IPrint;
import cn.zenvavan.pos.sdk.LatticePrinter;

import java.util.ArrayList;
import java.util.List;

class LatticePrintService {
    /** Dots per single-width column, by FontSize ordinal: a 384-dot line holds 32 or 24. */
    private static final int[] COLUMN_WIDTH = {12, 16};

    /** Line height in dots, by FontSize ordinal. */
    private static final int[] LINE_HEIGHT = {24, 32};

    private final List<String> pending = new ArrayList<String>();

    private final List<String> printed = new ArrayList<String>();

    synchronized void printText(String text, int family, int size, int style, int gravity)
            throws RemoteException {
        pending.add("text:" + LatticePrinter.FontSize.values()[size] + ":"
                + LatticePrinter.FontStyle.values()[style] + ":" + text);
    }

    synchronized void printImage(byte[] data, int gravity) throws RemoteException {
        pending.add("image:" + IPrint.Gravity.values()[gravity] + ":" + data.length);
    }

    synchronized void feed(int lines) throws RemoteException {
        pending.add("feed:" + lines);
    }

    synchronized void setLineSpacing(double linespace) throws RemoteException {
        pending.add("spacing:" + linespace);
    }

    /**
     * Prints the queued job.
     */
    synchronized void submitPrint() throws RemoteException {
        printed.addAll(pending);
        pending.clear();
    }

    /**
     * {width, height} in dots. Chars below 0x80 take one column, others two.
     */
    int[] getTextFontSize(String text, int family, int size, int style) throws RemoteException {
        int columns = 0;
        for (int i = 0; i < text.length(); i++) {
            columns += text.charAt(i) < 0x80 ? 1 : 2;
        }
        return new int[] {columns * COLUMN_WIDTH[size], LINE_HEIGHT[size]};
    }

    /**
     * The stand-in has no keys, so there is nothing to check.
     */
    void checkKeyPress() throws RemoteException {
    }

    synchronized List<String> getPrinted() {
        return new ArrayList<String>(printed);
    }
}
