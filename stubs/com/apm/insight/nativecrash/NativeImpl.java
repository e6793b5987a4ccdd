// Stand-in for the native crash library: it switches capture on and off, and reads a thread's CPU
// ticks from /proc as the native code would.
package com.apm.insight.nativecrash;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class NativeImpl {
    /**
     * Whether native crash capture is on.
     */
    public static volatile boolean c_3;

    public static void f(boolean on) {
        c_3 = on;
    }

    /**
     * User plus system CPU ticks of a thread of this process; throws where /proc does not have it.
     */
    public static long m(long threadId) throws IOException {
        String stat = new String(Files.readAllBytes(Paths.get("/proc/self/task/" + threadId + "/stat")), StandardCharsets.US_ASCII);
        String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
        return Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
    }
}
