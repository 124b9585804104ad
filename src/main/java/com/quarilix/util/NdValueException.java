package com.quarilix.util;

/**
 * A value that could not be determined, used both as a thrown exception and as a marker value
 * in place of an answer. {@link #UNKNOWN} and {@link #UNAVAILABLE} are the shared markers.
 */
public class NdValueException extends Exception {

    public static final NdValueException UNKNOWN = new NdValueException("unknown");
    public static final NdValueException UNAVAILABLE = new NdValueException("unavailable");

    private final String name;

    public NdValueException(String name) {
        super(name);
        this.name = name;
    }

    /** The name of the missing value kind, e.g. "unknown". */
    public String getName() {
        return name;
    }
}
