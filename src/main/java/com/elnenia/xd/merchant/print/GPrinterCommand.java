/*
 * Byte sequences for ESC/POS commands that callers write between text bytes. Settings such as
 * bold, alignment and size stay in effect until the opposite command is sent.
 */
package com.elnenia.xd.merchant.print;

/**
 * ESC/POS commands used to lay out a ticket.
 */
public class GPrinterCommand {
    /** ESC E 1: bold on */
    public static final byte[] bold = {0x1B, 0x45, 0x01};
    /** ESC E 0: bold off */
    public static final byte[] bold_cancel = {0x1B, 0x45, 0x00};

    /** ESC a n: justification */
    public static final byte[] left = {0x1B, 0x61, 0x00};
    public static final byte[] center = {0x1B, 0x61, 0x01};
    public static final byte[] right = {0x1B, 0x61, 0x02};

    /** GS ! n: character size, high nibble width, low nibble height */
    public static final byte[] text_normal_size = {0x1D, 0x21, 0x00};
    public static final byte[] text_big_height = {0x1D, 0x21, 0x01};
    /**
     * 0x11 doubles both width and height, while 0x01 doubles only the height.
     */
    public static final byte[] text_big_size = {0x1D, 0x21, 0x11};

    /**
     * ESC d n: prints the buffer and feeds n lines.
     */
    public static byte[] walkPaper(byte n) {
        // n is a signed byte, so feeds above 127 need a cast, for example (byte) 200.
        return new byte[] {0x1B, 0x64, n};
    }
}
