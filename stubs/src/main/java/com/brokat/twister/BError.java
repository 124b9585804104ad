/* Stand-in for the Brokat Twister error builder (com.brokat.twister.BError): collects the current thread's error parameters. */
package com.brokat.twister;

public class BError
{
    private static final ThreadLocal<BAnything> current = new ThreadLocal<>();

    /** Starts a new error for this thread. */
    public static void init()
    {
        current.set(new BAnything());
    }

    public static void addParameter(String name, String value)
    {
        current.get().put(name, value);
    }

    /** The failure result holding the parameters added since init; init must have been called. */
    public static BAnything failed()
    {
        BAnything error = current.get();
        current.remove();
        return error;
    }
}
