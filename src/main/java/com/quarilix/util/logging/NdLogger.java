package com.quarilix.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A named logger, written through java.util.logging.
 */
public class NdLogger {

    private final Logger logger;
    private NdLogLevel level;

    public NdLogger(Logger logger) {
        this.logger = logger;
    }

    Logger getJavaLogger() {
        return logger;
    }

    /** The level set for this logger, or null when it uses the level of its parents. */
    public NdLogLevel getLevel() {
        return level;
    }

    public void setLevel(NdLogLevel level) {
        this.level = level;
        logger.setLevel(level);
    }

    public void log(NdLogLevel level, String message) {
        logger.log(level, message);
    }

    /** Logs message; a Throwable context is logged with its stack trace, any other as a parameter. */
    public void log(NdLogLevel level, String message, Object context) {
        if (context instanceof Throwable) {
            logger.log(level, message, (Throwable) context);
        } else {
            logger.log(level, message, context);
        }
    }

    public void fine(String message) {
        logger.fine(message);
    }

    public void info(String message) {
        logger.info(message);
    }

    /** Logs the message followed by its detail. */
    public void info(String message, String detail) {
        logger.info(message + detail);
    }

    public void warning(String message, Throwable t) {
        logger.log(Level.WARNING, message, t);
    }

    public void severe(String message) {
        logger.severe(message);
    }

    public void severe(String message, Throwable t) {
        logger.log(Level.SEVERE, message, t);
    }
}
