/*
 * Tags a report in the holder with its event type, anr for ANR and java_crash for both Java kinds,
 * plus the header's aid, null when absent.
 */
package monitor;

import app.device.DeviceInfoHolder;

import reportheader.HeaderBuilder;

public final class ReportUtils {

    public static void attachExtras(DeviceInfoHolder holder, HeaderBuilder header, ReportType reportType) {
        holder.put("event_type", reportType == ReportType.ANR ? "anr" : "java_crash");
        holder.put("aid", header.json.opt("aid"));
    }
}
