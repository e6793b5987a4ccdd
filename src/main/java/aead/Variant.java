package aead;

/**
 * How a key's output prefix is made: none, or a marker byte (0 or 1) then the key ID.
 */
public enum Variant {
    NO_PREFIX,
    PREFIX_ZERO,
    PREFIX_ONE
}
