/*
 * A marker interface that declares no methods.
 */
package keyset;

public interface EntryFactory {
}
