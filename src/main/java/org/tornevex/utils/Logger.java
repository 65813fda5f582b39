/*
 * Formats messages with String.format and logs them at SLF4J info level.
 */
package org.tornevex.utils;

import org.slf4j.LoggerFactory;

public class Logger {

    public static void info(String format, Object... args) {
        LoggerFactory.getLogger(Logger.class).info(String.format(format, args));
    }

}
