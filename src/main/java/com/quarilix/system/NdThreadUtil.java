package com.quarilix.system;

/**
 * Thread settings read from system properties.
 */
public class NdThreadUtil
{
    /**
     * @return whether a thread waiting for another to wind down interrupts it again each retry
     *         period (system property nd.system.interruptpoll, default false).
     */
    public static boolean isInterruptPollEnabled()
    {
        return Boolean.getBoolean("nd.system.interruptpoll");
    }

    /**
     * @return the retry period in milliseconds (system property nd.system.interruptretryperiod,
     *         default 1000).
     */
    public static long getInterruptRetryPeriodMs()
    {
        return Long.getLong("nd.system.interruptretryperiod", 1000L).longValue();
    }
}
