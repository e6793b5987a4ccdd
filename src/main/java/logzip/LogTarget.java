/*
 * Holds one name, fixed at construction.
 */
package logzip;

public final class LogTarget {
    public final String name;

    public LogTarget(String name) {
        this.name = name;
    }
}
