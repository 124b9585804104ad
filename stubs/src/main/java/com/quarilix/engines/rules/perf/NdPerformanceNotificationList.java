/* Stand-in for the rule engine (not rebuilt here): where a script context sends its performance events. */
package com.quarilix.engines.rules.perf;

public interface NdPerformanceNotificationList extends NdScriptContextPerformanceListener
{
    /** Whether the engine's own default performance listeners should hear the events too. */
    boolean isDefaultPerfListenersEnabled();
}
