/*
 * The hash functions an HMAC can be built on.
 */
package mac;

public enum HmacOption {
    SHA1,
    SHA224,
    SHA256,
    SHA384,
    SHA512
}
