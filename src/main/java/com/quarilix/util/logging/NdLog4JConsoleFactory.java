package com.quarilix.util.logging;

import java.util.logging.Logger;

/**
 * Loggers that write to the console (the console handler of the java.util.logging root).
 */
public class NdLog4JConsoleFactory {

    public static NdLogger getLogger(String name) {
        return new NdLogger(Logger.getLogger(name));
    }
}
