/*
 * Holds the inputs for one crash report (report type, context, device and battery state, and an
 * int kind), and copies the common fields into a DeviceInfoHolder: the current wall-clock time,
 * the package name and three battery readings.
 */
package report;

import android.content.Context;

import app.device.DeviceInfoHolder;

import battery.BatteryState;

import monitor.ReportType;

public final class ReportAssembler {
    public final ReportType reportType;
    public final Context context;
    public final DeviceState deviceState;
    public final BatteryState batteryState;
    public final int kind;

    public ReportAssembler(ReportType reportType, Context context, DeviceState deviceState, BatteryState batteryState, int kind) {
        this.reportType = reportType;
        this.context = context;
        this.deviceState = deviceState;
        this.batteryState = batteryState;
        this.kind = kind;
    }

    /**
     * Battery values are read from batteryState each time this runs, so they are whatever that
     * object holds at call time.
     */
    public void fillBase(DeviceInfoHolder holder) {
        holder.put("crash_time", System.currentTimeMillis());
        holder.put("package", context.getPackageName());
        holder.put("battery_level", batteryState.level);
        holder.put("battery_scale", batteryState.scale);
        holder.put("battery_temperature", batteryState.temperature);
    }
}
