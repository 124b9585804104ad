/* Stand-in for the licence server's probes: every probe is refused. */
package com.quarilix.util;

public class ProbeSupport
{
    public static void probeOne(int feature)
    {
        throw ProbeException.refuse(feature, "");
    }

    public static void probeTwo(int feature)
    {
        throw ProbeException.refuse(feature, "");
    }

    public static void probeThree(int feature)
    {
        throw ProbeException.refuse(feature, "");
    }

    /** The check is in force for every feature. */
    public static boolean probeCheck(int feature)
    {
        return true;
    }
}
