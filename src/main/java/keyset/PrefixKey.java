package keyset;

import java.util.Arrays;

/**
 * A map key equal to any other PrefixKey of the same bytes.
 */
public final class PrefixKey {
    private final byte[] prefix;

    public PrefixKey(byte[] prefix) {
        // Cloned so a later change to the caller's array cannot alter the hash of a key already in
        // a map.
        this.prefix = prefix.clone();
    }

    @Override
    public boolean equals(Object other) {
        // Compared by content, not identity, so keys built from equal arrays find the same entry.
        return other instanceof PrefixKey && Arrays.equals(prefix, ((PrefixKey) other).prefix);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(prefix);
    }
}
