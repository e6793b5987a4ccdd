/*
 * Copies level, scale and temperature from each BATTERY_CHANGED broadcast into the shared
 * BatteryState.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import battery.BatteryState;

public final class BatteryReceiver extends BroadcastReceiver {
    public final BatteryState state;
    public final int kind;

    public BatteryReceiver(BatteryState state, int kind) {
        this.state = state;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras fall back to -1, as before any broadcast. The three writes are separate,
        // so a reader may see values from two different broadcasts.
        state.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        state.scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        state.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
    }
}
