/*
 * Writes a text into a zip archive with one UTF-8 JSON entry, logging rather than throwing on
 * failure.
 */
package logzip;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class LogZipper {

    /**
     * Writes dir/name.zip holding one entry, name.json, with the text.
     */
    public static void zip(Context context, String text, File dir, String name) {
        // The result is ignored: if the directory can't be made, opening the stream fails and the
        // failure is logged below.
        dir.mkdirs();
        // An existing zip with this name is overwritten, and closing the stream finishes the
        // archive.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(dir, name + ".zip")))) {
            out.putNextEntry(new ZipEntry(name + ".json"));
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        } catch (IOException e) {
            Log.e("LogZipper", "zip failed for " + context.getPackageName(), e);
        }
    }
}
