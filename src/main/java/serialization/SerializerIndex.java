/*
 * Pairs a key class with a serialization class as a map key. Equality and hash use both classes,
 * and toString names each class by its simple name.
 */
package serialization;

import java.util.Objects;

public final class SerializerIndex {
    public final Class keyClass;
    public final Class serializationClass;

    public SerializerIndex(Class keyClass, Class serializationClass) {
        this.keyClass = keyClass;
        this.serializationClass = serializationClass;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SerializerIndex)) {
            return false;
        }
        SerializerIndex index = (SerializerIndex) other;
        // A null class on this instance throws NullPointerException, while a null on the other
        // index just makes the result false.
        return keyClass.equals(index.keyClass) && serializationClass.equals(index.serializationClass);
    }

    @Override
    public int hashCode() {
        return Objects.hash(keyClass, serializationClass);
    }

    @Override
    public String toString() {
        return keyClass.getSimpleName() + " with serialization type: " + serializationClass.getSimpleName();
    }
}
