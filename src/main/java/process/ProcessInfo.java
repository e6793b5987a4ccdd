/*
 * Returns the current process's name through the static Application.getProcessName.
 */
package process;

import android.app.Application;

public final class ProcessInfo {

    public static String getProcessName() {
        return Application.getProcessName();
    }
}
