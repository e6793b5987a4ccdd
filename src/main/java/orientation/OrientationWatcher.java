/*
 * Turns raw angles into one of four orientations and reports only the changes.
 */
package orientation;

import android.app.Activity;
import android.view.OrientationEventListener;

import app.runtime.RuntimeManager;

/**
 * Stores each new orientation in the tracker's quaternary slot and tells its callback.
 */
public final class OrientationWatcher extends OrientationEventListener {
    public final RuntimeManager tracker;

    public OrientationWatcher(RuntimeManager tracker, Activity activity) {
        super(activity);
        this.tracker = tracker;
    }

    @Override
    public void onOrientationChanged(int angle) {
        // Skipped when the angle is unknown, as when the device lies flat.
        if (angle == ORIENTATION_UNKNOWN) {
            return;
        }
        // For example, 100 degrees gives (145 / 90) % 4 = 1, which is LANDSCAPE_RIGHT, and 350
        // degrees gives 4 % 4 = 0, which is PORTRAIT.
        Orientation orientation = Orientation.of(angle);
        // Angles within the same quadrant keep quiet, so the callback sees only changes.
        if (orientation != tracker.quaternary) {
            tracker.quaternary = orientation;
            ((OrientationCallback) tracker.secondary).onOrientation(orientation);
        }
    }
}
