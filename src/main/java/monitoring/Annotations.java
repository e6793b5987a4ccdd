/*
 * An empty final class with no members.
 */
package monitoring;

public final class Annotations {
}
