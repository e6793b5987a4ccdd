/*
 * Crash assembler for block reports. After the common fields, it sets is_block to true in the
 * payload; nothing else differs from CrashAssembler.
 */
package assembly;

import android.content.Context;

import com.apm.insight.CrashType;

import payload.Payload;

public final class BlockAssembler extends CrashAssembler {

    public BlockAssembler(CrashType crashType, Context context, CrashEnvironment environment, AssemblyState state) {
        super(crashType, context, environment, state);
    }

    @Override
    protected void fill(Payload payload) {
        payload.put("is_block", true);
    }
}
