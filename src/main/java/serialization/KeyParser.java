/*
 * Holds one object identifier string, fixed when the instance is built.
 */
package serialization;

public class KeyParser {
    public final String objectIdentifier;

    public KeyParser(String objectIdentifier) {
        this.objectIdentifier = objectIdentifier;
    }
}
