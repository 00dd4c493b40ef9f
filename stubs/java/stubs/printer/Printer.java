// Stand-in for the POS terminal's built-in printer (its device API), which no machine here has.
// It keeps what it is given, in order, where a test or a person can read it back: each text line
// as it is, a picture as one line that names its size. Each entry is also written to standard output.
package stubs.printer;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public final class Printer {

    private static final List<String> PRINTED = new ArrayList<>();

    private Printer() {
    }

    public static synchronized void printLine(String line) {
        keep(line);
    }

    public static synchronized void printPicture(Bitmap picture) {
        keep("[picture " + picture.getWidth() + "x" + picture.getHeight() + "]");
    }

    /** Everything printed so far, oldest first. */
    public static synchronized List<String> printed() {
        return new ArrayList<>(PRINTED);
    }

    public static synchronized void clear() {
        PRINTED.clear();
    }

    private static void keep(String entry) {
        PRINTED.add(entry);
        System.out.println("[printer] " + entry);
    }
}
