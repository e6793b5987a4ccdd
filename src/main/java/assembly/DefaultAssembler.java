/*
 * Crash assembler that, after the common fields, adds the variant number passed to its constructor
 * under the key "variant".
 */
package assembly;

import android.content.Context;

import com.apm.insight.CrashType;

import payload.Payload;

public final class DefaultAssembler extends CrashAssembler {
    public final int variant;

    public DefaultAssembler(CrashType crashType, Context context, CrashEnvironment environment, AssemblyState state, int variant) {
        super(crashType, context, environment, state);
        this.variant = variant;
    }

    @Override
    protected void fill(Payload payload) {
        payload.put("variant", variant);
    }
}
