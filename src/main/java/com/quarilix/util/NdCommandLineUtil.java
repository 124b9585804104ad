package com.quarilix.util;

/**
 * Base of command-line programs: holds the arguments, runs {@link #execute()} and ends the
 * process with the status it returns.
 */
public abstract class NdCommandLineUtil {

    private final String[] args;

    protected NdCommandLineUtil(String[] args) {
        this.args = args;
    }

    /** Does the program's work; returns the process status, 0 for success. */
    protected abstract int execute() throws Exception;

    public void doExecute() throws Exception {
        System.exit(execute());
    }

    public String[] getArgs() {
        return args;
    }

    /** Whether the argument is given, e.g. "-help". */
    public boolean hasArg(String name) {
        for (String arg : args) {
            if (arg.equals(name)) {
                return true;
            }
        }
        return false;
    }

    protected void printText(String text) {
        System.out.print(text);
    }

    protected void printLine(String text) {
        System.out.println(text);
    }

    protected void printBlankLine() {
        System.out.println();
    }
}
