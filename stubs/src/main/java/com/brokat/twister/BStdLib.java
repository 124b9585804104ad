/* Stand-in for the Brokat Twister standard library (com.brokat.twister.BStdLib): the server log. */
package com.brokat.twister;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class BStdLib
{
    /** The process's own error stream, so a redirected System.err does not feed the log back into itself. */
    private static final PrintStream LOG = new PrintStream(new FileOutputStream(FileDescriptor.err), true);

    public static void log(String message)
    {
        LOG.println(message);
    }
}
