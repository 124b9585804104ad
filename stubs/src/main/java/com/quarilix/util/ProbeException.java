/* Stand-in for the licence server: there is no licence here, so every acquire, probe and check is refused. */
package com.quarilix.util;

/**
 * Thrown by every licence acquire and probe. Its static methods set the check up; they refuse
 * nothing themselves, so classes that call them while loading still load.
 */
public class ProbeException extends RuntimeException
{
    private static volatile boolean setUp;

    private ProbeException(String message)
    {
        super(message);
    }

    public static void initialize()
    {
        setUp = true;
    }

    public static void initProbe()
    {
        setUp = true;
    }

    public static void probe()
    {
        setUp = true;
    }

    /** Every licence request ends here: no feature is licensed. */
    static ProbeException refuse(int feature, String how)
    {
        return new ProbeException("Licence refused: feature " + feature + " is not licensed" + how
            + (setUp ? "" : " (the licence check was not set up)"));
    }
}
