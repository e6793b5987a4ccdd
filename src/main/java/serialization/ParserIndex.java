/*
 * Pairs a serialization class with an object identifier for use as a map key. Equality and hashing
 * use both fields, so two indexes match only when their classes are equal and their identifiers
 * are equal or both null.
 */
package serialization;

import java.util.Objects;

public final class ParserIndex {
    public final Class serializationClass;
    public final String objectIdentifier;

    public ParserIndex(Class serializationClass, String objectIdentifier) {
        this.serializationClass = serializationClass;
        this.objectIdentifier = objectIdentifier;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ParserIndex)) {
            return false;
        }
        ParserIndex index = (ParserIndex) other;
        // A null serializationClass on this instance throws NullPointerException, while
        // objectIdentifier may be null on either side.
        return serializationClass.equals(index.serializationClass) && Objects.equals(objectIdentifier, index.objectIdentifier);
    }

    @Override
    public int hashCode() {
        return Objects.hash(serializationClass, objectIdentifier);
    }

    @Override
    public String toString() {
        return serializationClass.getSimpleName() + ", object identifier: " + objectIdentifier;
    }
}
