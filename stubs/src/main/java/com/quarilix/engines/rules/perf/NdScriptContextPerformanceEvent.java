/* Stand-in for the rule engine (not rebuilt here): the timings of one script context execution: calls and elapsed time per functional item. */
package com.quarilix.engines.rules.perf;

import java.io.Serializable;
import java.util.EventObject;
import java.util.Map;
import java.util.TreeMap;

public class NdScriptContextPerformanceEvent extends EventObject implements Serializable
{
    private final TreeMap<String, long[]> items = new TreeMap<>();
    private long[] dynamicSummary;

    /** items: functional item name to {calls, elapsed nanoseconds}. */
    public NdScriptContextPerformanceEvent(Object source, Map<String, long[]> items)
    {
        super(source);
        items.forEach((k, v) -> this.items.put(k, v.clone()));
    }

    public Map<String, long[]> getItems() { return items; }

    /** {executions merged, their elapsed nanoseconds}, set on summaries. */
    public void setPerformanceDynamicSummary(long[] summary) { dynamicSummary = summary; }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        if (dynamicSummary != null)
            sb.append(dynamicSummary[0]).append(" executions, ").append(dynamicSummary[1] / 1000000.0).append(" ms: ");
        items.forEach((k, v) -> sb.append(k).append(' ').append(v[0]).append(" calls ").append(v[1] / 1000000.0).append(" ms; "));
        return sb.toString().trim();
    }
}
