/*
 * The kinds of crash report. ReportUtils maps ANR to one event type and both Java kinds to
 * another.
 */
package monitor;

public enum ReportType {
    JAVA,
    ANR,
    CUSTOM_JAVA
}
