/* Stand-in for the rule engine (not rebuilt here): hears trace events of a script context. */
package com.quarilix.engines.rules;

import java.util.EventListener;

public interface NdTraceListener extends EventListener
{
    void traceEvent(NdTraceEvent event);
}
