// Stand-in for a library's string helper: a builder holding prefix, value and suffix.
package androidx.appcompat.graphics.drawable;

public final class a_2 {

    public static StringBuilder t(long value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }
}
