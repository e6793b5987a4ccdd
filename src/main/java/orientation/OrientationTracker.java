/*
 * Something that can be started and stopped to follow orientation.
 */
package orientation;

public interface OrientationTracker {
    void start();

    void stop();
}
