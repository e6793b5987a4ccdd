package files;

import java.io.File;

import org.json.JSONObject;

/**
 * A runtime context file named start-end.suffix, with the times parsed from its name.
 */
public final class ContextFile {
    public final File file;
    public final long startTime;
    public long endTime;
    public JSONObject json;

    public ContextFile(File file) {
        this.file = file;
        String name = file.getName();
        // A name such as "100-250.json" gives 100 and 250. A name without '.' or '-', or with
        // non-digits, throws here.
        String[] times = name.substring(0, name.indexOf('.')).split("-");
        this.startTime = Long.parseLong(times[0]);
        this.endTime = Long.parseLong(times[1]);
    }
}
