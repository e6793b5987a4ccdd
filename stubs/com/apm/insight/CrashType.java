// Stand-in for the crash SDK's crash types.
package com.apm.insight;

public enum CrashType {
    ALL,
    LAUNCH,
    JAVA,
    CUSTOM_JAVA,
    NATIVE,
    ANR,
    DART,
    BLOCK,
    ENSURE
}
