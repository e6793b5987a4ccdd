/*
 * Returns the app's internal files folder, and joins two strings with an underscore: join("a",
 * "b") gives "a_b".
 */
package storage;

import android.content.Context;

import java.io.File;

public final class StorageHelper {

    public static File rootDir(Context context) {
        return context.getFilesDir();
    }

    public static String join(String first, String second) {
        return first + "_" + second;
    }
}
