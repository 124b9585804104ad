/* Stand-in for the rule engine (not rebuilt here): sums the last sampleSize executions. */
package com.quarilix.engines.rules.perf;

import com.quarilix.engines.perf.NdPerformanceItemAccumulator;

import java.util.Arrays;

public class NdMovingPerformanceItemAccumulator extends NdPerformanceItemAccumulator
{
    private final int sampleSize;

    public NdMovingPerformanceItemAccumulator(int sampleSize) { this.sampleSize = sampleSize; }

    @Override
    protected NdScriptContextPerformanceEvent[] eventsToSum(NdScriptContextPerformanceEvent summary, NdScriptContextPerformanceEvent[] recent)
    {
        return Arrays.copyOfRange(recent, Math.max(0, recent.length - sampleSize), recent.length);
    }
}
