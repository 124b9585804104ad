package com.quarilix.util;

/**
 * Options of a command line: flags such as "-list" and options with a value such as
 * "-server file".
 */
public class NdAdvancedCommandLineUtil {

    private final String[] args;

    public NdAdvancedCommandLineUtil(String[] args) {
        this.args = args;
    }

    public boolean hasArg(String name) {
        return indexOf(name) >= 0;
    }

    /** The argument after name; null when name is missing, last, or followed by another option. */
    public String getArgValue(String name) {
        int i = indexOf(name);
        if (i < 0 || i + 1 >= args.length || args[i + 1].startsWith("-")) {
            return null;
        }
        return args[i + 1];
    }

    private int indexOf(String name) {
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
