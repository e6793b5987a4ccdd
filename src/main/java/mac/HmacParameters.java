/*
 * An HMAC's key size, tag size, variant and hash type, stored as given; the boxed sizes may be
 * null.
 */
package mac;

public final class HmacParameters {
    public final Integer keySize;
    public final Integer tagSize;
    public final HmacOption variant;
    public final HmacOption hashType;

    public HmacParameters(Integer keySize, Integer tagSize, HmacOption variant, HmacOption hashType) {
        this.keySize = keySize;
        this.tagSize = tagSize;
        this.variant = variant;
        this.hashType = hashType;
    }
}
