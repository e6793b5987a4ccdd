/*
 * A logging contract with info and error levels, each taking a category, a throwable, a format and
 * its arguments.
 */
package logging;

public interface LogPrinter {
    void info(int category, Throwable throwable, String format, Object... args);

    void error(int category, Throwable throwable, String format, Object... args);
}
