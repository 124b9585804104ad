package com.quarilix.util.logging;

import java.util.logging.Level;

/**
 * Log levels, ordered as those of java.util.logging: a higher value is more severe.
 */
public class NdLogLevel extends Level {

    public static final NdLogLevel OFF = new NdLogLevel("OFF", Integer.MAX_VALUE);
    public static final NdLogLevel SEVERE = new NdLogLevel("SEVERE", 1000);
    public static final NdLogLevel WARNING = new NdLogLevel("WARNING", 900);
    public static final NdLogLevel INFO = new NdLogLevel("INFO", 800);
    public static final NdLogLevel FINE = new NdLogLevel("FINE", 500);
    public static final NdLogLevel FINER = new NdLogLevel("FINER", 400);
    public static final NdLogLevel FINEST = new NdLogLevel("FINEST", 300);
    public static final NdLogLevel ALL = new NdLogLevel("ALL", Integer.MIN_VALUE);

    private static final NdLogLevel[] LEVELS = {OFF, SEVERE, WARNING, INFO, FINE, FINER, FINEST, ALL};

    protected NdLogLevel(String name, int value) {
        super(name, value);
    }

    /**
     * The level of that name, in any case.
     *
     * @throws IllegalArgumentException for an unknown name
     */
    public static NdLogLevel parse(String name) throws IllegalArgumentException {
        for (NdLogLevel level : LEVELS) {
            if (level.getName().equalsIgnoreCase(name)) {
                return level;
            }
        }
        throw new IllegalArgumentException(name);
    }
}
