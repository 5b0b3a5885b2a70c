/*
 * Stand-in for the maker's utility library (com.dormelio.util), which no
 * registry serves: java.util.logging does the work, through a logger named
 * after the source's class.
 */
package com.dormelio.util.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging support.
 *
 */
public class LogSupport {
    private LogSupport() {
    }

    // Public Methods ===========================================================

    /**
     * Logs an informational message.
     *
     * @param  src     the object that logs
     * @param  method  the method that logs
     * @param  text    the message
     */
    public static void message(Object src, String method, String text) {
        log(src, Level.INFO, method, text, null);
    }

    /**
     * Logs an error.
     *
     * @param  src     the object that logs
     * @param  method  the method that logs
     * @param  text    the message
     */
    public static void error(Object src, String method, String text) {
        log(src, Level.SEVERE, method, text, null);
    }

    /**
     * Logs an exception.
     *
     * @param  src     the object that logs
     * @param  method  the method that logs
     * @param  t       the exception
     * @param  trace   whether to log its stack trace
     */
    public static void exception(Object src, String method, Throwable t, boolean trace) {
        exception(src, method, t, trace, "");
    }

    /**
     * Logs an exception with a detail.
     *
     * @param  src     the object that logs
     * @param  method  the method that logs
     * @param  t       the exception
     * @param  trace   whether to log its stack trace
     * @param  detail  the detail to add
     */
    public static void exception(Object src, String method, Throwable t, boolean trace,
        String detail)
    {
        log(src, Level.SEVERE, method, t + " " + detail, trace ? t : null);
    }

    // Private Methods ==========================================================

    private static void log(Object src, Level level, String method, String text, Throwable t) {
        String name = src.getClass().getName();
        Logger.getLogger(name).logp(level, name, method, text, t);
    }
}
