/* Stand-in for the rule engine (not rebuilt here): hears the performance event of each timed execution. */
package com.quarilix.engines.rules.perf;

import java.util.EventListener;

public interface NdScriptContextPerformanceListener extends EventListener
{
    void onScriptContextPerformanceEvent(NdScriptContextPerformanceEvent event);
}
