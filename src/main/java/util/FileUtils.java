/*
 * Small file helpers: read a whole file as UTF-8, delete a non-null file, write or append UTF-8
 * text after creating parent folders, and log a throwable at error level.
 */
package util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {

    public static String readFile(String path) throws IOException {
        // Reads the whole file into memory, and any bytes that are not valid UTF-8 become
        // replacement characters.
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    public static void delete(File file) {
        if (file != null) {
            file.delete();
        }
    }

    public static void writeFile(String text, File file, boolean append) throws IOException {
        // The file needs a parent path. The result of mkdirs is not checked, so a folder that
        // cannot be made shows up as an IOException when the stream opens.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void logThrowable(String tag, Throwable throwable) {
        Log.e(tag, "caught", throwable);
    }
}
