/* Stand-in for the licence server's feature gate: every acquire is refused, so nothing is ever held. */
package com.quarilix.util;

public class FeatureGate
{
    private static volatile boolean hosted;

    public static void setHosted(boolean onFac)
    {
        hosted = onFac;
    }

    public static void acquire(int feature)
    {
        throw ProbeException.refuse(feature, hosted ? " (hosted)" : "");
    }

    public static void acquireShared(int feature)
    {
        throw ProbeException.refuse(feature, hosted ? " for shared use (hosted)" : " for shared use");
    }

    /** Nothing can have been acquired, so there is nothing to give back. */
    public static void release(int feature)
    {
    }

    /** The gate is enforced for every feature. */
    public static boolean isEnforced(int feature)
    {
        return true;
    }
}
