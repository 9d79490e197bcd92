/*
 * Each key names a file in the app's private files directory, reached through App.context, so that
 * context must be set before any call. writeFile replaces a file's whole content with one value,
 * readFile returns only its first line, and fileExists treats an empty file as absent. deleteFile
 * removes a key's file.
 */
package app.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import ixnolix.app.common.App;

/**
 * Simple key-value storage in the app's private files directory; each key is
 * a file holding a single line of text.
 *
 * Errors are logged rather than thrown: a missing or unreadable file reads as
 * an empty string.
 */
public abstract class FileStore {

    public static Boolean fileExists(String key) {
        File file = new File(App.context.getFilesDir() + File.separator + key);
        // A zero-length file counts as missing, so a key written with an empty string reads back
        // as not existing.
        return file.exists() && file.length() > 0;
    }

    public static String readFile(String key) {
        String result = "";
        FileInputStream fis = null;
        Reader isr = null;
        BufferedReader br = null;

        // Android's file calls reject a key containing a path separator with
        // IllegalArgumentException, which is logged here and leaves the empty result.
        try {
            fis = App.context.openFileInput(key);
            isr = new FileReader(fis.getFD());
            br = new BufferedReader(isr);

            // Only the first line is returned, so a value written with a line break comes back cut
            // off at it.
            String readString = br.readLine();
            if (readString != null) result = readString;

            br.close();
            isr.close();
            fis.close();
        } catch (IllegalArgumentException ex) {
            ErrorLog.logException(ex);
        } catch (FileNotFoundException ex) {
            ErrorLog.logMessage(key + " getItem File Not Found");
        } catch (IOException ex) {
            ErrorLog.logException(ex);
        }

        return result;
    }

    public static void deleteFile(String key) {
        try {
            App.context.deleteFile(key);
        } catch (IllegalArgumentException ex) {
            ErrorLog.logException(ex);
        }
    }

    public static void writeFile(String key, String value) {
        FileOutputStream fos = null;
        Writer osw = null;
        BufferedWriter bw = null;

        try {
            // MODE_PRIVATE truncates any earlier content instead of appending to it.
            fos = App.context.openFileOutput(key, Context.MODE_PRIVATE);
            osw = new FileWriter(fos.getFD());
            bw = new BufferedWriter(osw);

            bw.write(value);
            bw.close();
            osw.close();
            fos.close();
        } catch (IllegalArgumentException ex) {
            ErrorLog.logException(ex);
        } catch (FileNotFoundException ex) {
            ErrorLog.logMessage(key + " setItem File Not Found");
        } catch (IOException | OutOfMemoryError ex) {
            ErrorLog.logException(ex);
        } finally {
            // A failed write still gives its file back.
            try {
                if (fos != null) fos.close();
            } catch (IOException ex) {
                ErrorLog.logException(ex);
            }
        }
    }
}
