/*
 * Template for crash payloads. assemble writes the type name, package, process start time, SDK
 * level and previous crash time, then lets the subclass's fill add its own keys.
 */
package assembly;

import android.content.Context;

import com.apm.insight.CrashType;

import payload.Payload;

/**
 * Fills a crash payload with what every crash type reports, then what its own type adds.
 */
public abstract class CrashAssembler {
    public final CrashType crashType;
    public final Context context;
    public final CrashEnvironment environment;
    public final AssemblyState state;

    protected CrashAssembler(CrashType crashType, Context context, CrashEnvironment environment, AssemblyState state) {
        this.crashType = crashType;
        this.context = context;
        this.environment = environment;
        this.state = state;
    }

    public Payload assemble(Payload payload, Object extra, boolean async) {
        long now = System.currentTimeMillis();
        payload.put("crash_type", crashType.name());
        payload.put("package", context.getPackageName());
        payload.put("app_start_time", environment.startTime);
        payload.put("os_api", environment.sdkInt);
        // Reports the time stored by the previous assemble on this state, or 0 the first time,
        // then stores now for the next call.
        payload.put("last_crash_time", state.lastTime);
        state.lastTime = now;
        // Runs last, so a subclass key with a shared name replaces the common value.
        fill(payload);
        return payload;
    }

    protected abstract void fill(Payload payload);
}
