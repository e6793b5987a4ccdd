/*
 * Holds the AES and HMAC key sizes and the Variant that sets the output prefix, stored as given
 * and unchecked.
 */
package aead;

public final class AesCtrHmacParameters {
    public final int aesKeySize;
    public final int hmacKeySize;
    public final Variant variant;

    public AesCtrHmacParameters(int aesKeySize, int hmacKeySize, Variant variant) {
        this.aesKeySize = aesKeySize;
        this.hmacKeySize = hmacKeySize;
        this.variant = variant;
    }
}
