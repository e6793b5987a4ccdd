/*
 * An id result: a variant number fixed at construction, and an id filled in later that is null
 * until then.
 */
package applog;

public final class OaidResult {
    public final int variant;
    public String id;

    public OaidResult(int variant) {
        this.variant = variant;
    }
}
