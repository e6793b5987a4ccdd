/*
 * Holds one directory path, fixed at construction.
 */
package logzip;

public final class LogSettings {
    public final String directory;

    public LogSettings(String directory) {
        this.directory = directory;
    }
}
