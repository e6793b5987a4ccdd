// Stand-in for the crash SDK's flag class: only the static field the project reads.
package com.apm.insight;

public final class b {
    public static int a;
}
