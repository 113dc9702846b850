// Stand-in for the POS printer SDK (cn.zenvavan.pos.sdk): the lattice (dot matrix) printer.
package cn.zenvavan.pos.sdk;

/**
 * Text, images and feeds are queued; submitPrint prints the queued job.
 */
public interface LatticePrinter extends IPrint {
    enum FontFamily {
        SONG
    }

    enum FontSize {
        MEDIUM, LARGE
    }

    enum FontStyle {
        NORMAL, BOLD
    }

    void submitPrint();

    void printText(String text, FontFamily family, FontSize size, FontStyle style);

    void setLineSpacing(double linespace);

    /**
     * Returns {width, height} of the text in dots.
     */
    int[] getTextFontSize(String text, FontFamily family, FontSize size, FontStyle style);

    void checkKeyPress();
}
