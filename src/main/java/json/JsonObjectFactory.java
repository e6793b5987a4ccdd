/*
 * A no-argument factory whose construct call returns an object.
 */
package json;

public interface JsonObjectFactory {
    Object construct();
}
