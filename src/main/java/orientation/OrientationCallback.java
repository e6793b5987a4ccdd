/*
 * A callback that receives each new Orientation.
 */
package orientation;

public interface OrientationCallback {
    void onOrientation(Orientation orientation);
}
