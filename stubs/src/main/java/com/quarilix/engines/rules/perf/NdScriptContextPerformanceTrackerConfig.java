/* Stand-in for the rule engine (not rebuilt here): what a script context times. */
package com.quarilix.engines.rules.perf;

public interface NdScriptContextPerformanceTrackerConfig
{
    /** Whether calls of functional items (the only timed items of the stand-in) are timed. */
    boolean isFunctionalItemPerformanceGatheringEnabled();
}
