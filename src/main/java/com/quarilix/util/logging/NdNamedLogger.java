package com.quarilix.util.logging;

/**
 * Level tests for named loggers.
 */
public class NdNamedLogger {

    /** Whether a logger at loggerLevel writes messages of the given level; false without a level of its own (null). */
    public static boolean isLogLevelEnabled(NdLogLevel loggerLevel, NdLogLevel level) {
        return loggerLevel != null && loggerLevel != NdLogLevel.OFF && level.intValue() >= loggerLevel.intValue();
    }
}
