/* Stand-in for the rule engine (not rebuilt here): performance tracking settings; the stand-in times only functional items, with System.nanoTime. */
package com.quarilix.engines.rules.perf;

import java.io.Serializable;

public class NdScriptContextPerformanceTrackerConfigBase implements NdScriptContextPerformanceTrackerConfig, Serializable
{
    private final boolean functionalItems;

    /** The timer class and the item kinds other than functional items are not used by the stand-in. */
    public NdScriptContextPerformanceTrackerConfigBase(String timerClassName, boolean ruleflows, boolean functionalItems,
        boolean rules, boolean statements, boolean objects, boolean properties, boolean externalAccesses,
        boolean staticSummary, boolean dynamicSummary)
    {
        this.functionalItems = functionalItems;
    }

    @Override
    public boolean isFunctionalItemPerformanceGatheringEnabled() { return functionalItems; }
}
