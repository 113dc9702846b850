// Stand-in for the POS printer SDK (cn.zenvavan.pos.sdk): what every POS printer does.
package cn.zenvavan.pos.sdk;

public interface IPrint {
    enum Gravity {
        LEFT
    }

    /**
     * Feeds the paper by the given number of lines.
     */
    void feed(int lines);

    /**
     * Prints an encoded image (PNG or JPEG bytes).
     */
    void printImage(byte[] data, Gravity gravity);
}
