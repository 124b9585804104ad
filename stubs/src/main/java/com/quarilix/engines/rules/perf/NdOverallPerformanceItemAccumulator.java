/* Stand-in for the rule engine (not rebuilt here): sums every execution seen: the running summary plus the newest event. */
package com.quarilix.engines.rules.perf;

import com.quarilix.engines.perf.NdPerformanceItemAccumulator;

public class NdOverallPerformanceItemAccumulator extends NdPerformanceItemAccumulator
{
    private long executions;
    private long nanos;

    @Override
    protected NdScriptContextPerformanceEvent[] eventsToSum(NdScriptContextPerformanceEvent summary, NdScriptContextPerformanceEvent[] recent)
    {
        return new NdScriptContextPerformanceEvent[] { summary, recent[recent.length - 1] };
    }

    /** Counts executions across calls (the first summary is the first execution's own event). */
    @Override
    public long[] mergeDynamicPerformanceSummaries(NdScriptContextPerformanceEvent summary, NdScriptContextPerformanceEvent[] recent)
    {
        if (executions == 0) {
            executions = 1;
            summary.getItems().values().forEach(v -> nanos += v[1]);
        }
        executions++;
        recent[recent.length - 1].getItems().values().forEach(v -> nanos += v[1]);
        return new long[] { executions, nanos };
    }
}
