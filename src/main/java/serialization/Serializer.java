/*
 * Holds the key Class given at construction in a final field.
 */
package serialization;

public class Serializer {
    public final Class keyClass;

    public Serializer(Class keyClass) {
        this.keyClass = keyClass;
    }
}
