package com.quarilix.util;

/**
 * Exit code and output lines of a finished command.
 */
public class NdCommandResult {

    private final int exitCode;
    private final String[] output;

    public NdCommandResult(int exitCode, String[] output) {
        this.exitCode = exitCode;
        this.output = output;
    }

    public int getExitCode() {
        return exitCode;
    }

    /** The lines the command wrote to its standard output and error streams. */
    public String[] getOutput() {
        return output;
    }
}
