/* Stand-in for the licence server's probe helper: every probe is refused. */
package com.quarilix.util;

public class ProbeHelper
{
    public static void probe(int feature)
    {
        throw ProbeException.refuse(feature, "");
    }

    /** The restriction on every feature is present. */
    public static boolean isPresent(int feature)
    {
        return true;
    }
}
