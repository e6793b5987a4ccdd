/*
 * Per-assembler state: a fixed kind, and lastTime, the wall time of the last assembled crash,
 * which is 0 until the first one.
 */
package assembly;

public final class AssemblyState {
    public final int kind;
    public long lastTime;

    public AssemblyState(int kind) {
        this.kind = kind;
    }
}
