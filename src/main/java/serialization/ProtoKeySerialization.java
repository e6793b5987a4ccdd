/*
 * Declares a final class with no members beyond the default constructor.
 */
package serialization;

public final class ProtoKeySerialization {
}
