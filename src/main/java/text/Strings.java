/*
 * Two string helpers built on plain concatenation, so null arguments appear as "null".
 */
package text;

public final class Strings {

    public static String concat(String first, Object second) {
        return first + second;
    }

    /**
     * Appends to the caller's builder and keeps its earlier text: a builder holding "x", with
     * value 5 and suffix "ms", gives "x5ms".
     */
    public static String appendTo(long value, String suffix, StringBuilder builder) {
        return builder.append(value).append(suffix).toString();
    }
}
