/* Stand-in for the rule engine (not rebuilt here): folds the performance events of several executions into one summary event. */
package com.quarilix.engines.perf;

import com.quarilix.engines.rules.perf.NdScriptContextPerformanceEvent;

import java.util.HashMap;
import java.util.Map;

public abstract class NdPerformanceItemAccumulator
{
    /** The events this accumulator sums, given the current summary and the recent events (oldest first). */
    protected abstract NdScriptContextPerformanceEvent[] eventsToSum(NdScriptContextPerformanceEvent summary,
        NdScriptContextPerformanceEvent[] recent);

    /** An event whose per-item calls and times are the sums over the accumulated events. */
    public Object mergeTrees(NdScriptContextPerformanceEvent summary, NdScriptContextPerformanceEvent[] recent)
    {
        Map<String, long[]> sum = new HashMap<>();
        for (NdScriptContextPerformanceEvent e : eventsToSum(summary, recent))
            if (e != null)
                e.getItems().forEach((k, v) -> {
                    long[] s = sum.computeIfAbsent(k, x -> new long[2]);
                    s[0] += v[0];
                    s[1] += v[1];
                });
        return new NdScriptContextPerformanceEvent(this, sum);
    }

    /** {executions, total elapsed nanoseconds} over the accumulated events. */
    public long[] mergeDynamicPerformanceSummaries(NdScriptContextPerformanceEvent summary, NdScriptContextPerformanceEvent[] recent)
    {
        long[] s = new long[2];
        for (NdScriptContextPerformanceEvent e : eventsToSum(summary, recent))
            if (e != null) {
                s[0]++;
                e.getItems().values().forEach(v -> s[1] += v[1]);
            }
        return s;
    }
}
