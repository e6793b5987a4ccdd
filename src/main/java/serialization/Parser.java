/*
 * Holds one object identifier string, fixed when the instance is built.
 */
package serialization;

public class Parser {
    public final String objectIdentifier;

    public Parser(String objectIdentifier) {
        this.objectIdentifier = objectIdentifier;
    }
}
