/*
 * Wraps a key as a ByteSequence made by ByteSequence.copyFrom at construction.
 */
package secret;

import bytes.ByteSequence;

public final class SecretBytes {
    public final ByteSequence bytes;

    public SecretBytes(byte[] key) {
        this.bytes = ByteSequence.copyFrom(key);
    }
}
