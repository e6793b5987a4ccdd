/*
 * Accepts only regular files whose names end with the suffix; the match is case-sensitive, and
 * directories never pass.
 */
package files;

import java.io.File;
import java.io.FileFilter;

public final class SuffixFilter implements FileFilter {
    public final String suffix;
    public final int kind;

    public SuffixFilter(String suffix, int kind) {
        this.suffix = suffix;
        this.kind = kind;
    }

    @Override
    public boolean accept(File file) {
        return file.isFile() && file.getName().endsWith(suffix);
    }
}
