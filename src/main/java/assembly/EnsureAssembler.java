/*
 * Crash assembler for ensure reports. After the common fields, it sets is_ensure to true; nothing
 * else differs from CrashAssembler.
 */
package assembly;

import android.content.Context;

import com.apm.insight.CrashType;

import payload.Payload;

public final class EnsureAssembler extends CrashAssembler {

    public EnsureAssembler(CrashType crashType, Context context, CrashEnvironment environment, AssemblyState state) {
        super(crashType, context, environment, state);
    }

    @Override
    protected void fill(Payload payload) {
        payload.put("is_ensure", true);
    }
}
