/*
 * Converts a bitmap into printable raster bytes through a shared singleton. init must be called
 * before printDraw, and the instance keeps only the last bitmap passed in. printDraw builds the
 * 8-byte header, then sets one bit per dark, mostly opaque pixel.
 */
package com.elnenia.xd.merchant.print;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns a bitmap into an ESC/POS raster image (GS v 0). Dark pixels print as dots; transparent
 * pixels stay white.
 */
public class PrintPic {
    private static PrintPic instance;

    private Bitmap bitmap;

    public static synchronized PrintPic getInstance() {
        if (instance == null) {
            instance = new PrintPic();
        }
        return instance;
    }

    public void init(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Returns GS v 0 m xL xH yL yH followed by one bit per pixel, rows padded to whole bytes.
     * An undecodable image (null bitmap) gives no bytes.
     */
    public byte[] printDraw() {
        if (bitmap == null) {
            return new byte[0];
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Rounds up to whole bytes: a width of 100 gives 13 bytes per row, leaving the last 4 bits
        // of each row blank.
        int rowBytes = (width + 7) / 8;
        byte[] result = new byte[8 + rowBytes * height];
        result[0] = 0x1D;
        result[1] = 0x76;
        result[2] = 0x30;
        result[3] = 0x00;
        // Width in bytes, then height in dots, each little-endian: a height of 300 gives 0x2C,
        // 0x01.
        result[4] = (byte) (rowBytes & 0xFF);
        result[5] = (byte) ((rowBytes >> 8) & 0xFF);
        result[6] = (byte) (height & 0xFF);
        result[7] = (byte) ((height >> 8) & 0xFF);

        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int pixel = row[x];
                // Pixels with alpha below 128 are skipped, leaving their bit at zero (white).
                if (Color.alpha(pixel) < 128) {
                    continue;
                }
                // Luminance with weights 0.299, 0.587 and 0.114 scaled by 1000. Pure red gives 255
                // * 299 / 1000 = 76, below 128, so it prints as a dot.
                int gray = (Color.red(pixel) * 299 + Color.green(pixel) * 587
                        + Color.blue(pixel) * 114) / 1000;
                if (gray < 128) {
                    // The leftmost pixel of each byte is its highest bit: x = 10 sets 0x80 >> 2 =
                    // 0x20 in byte 1 of its row.
                    result[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return result;
    }
}
