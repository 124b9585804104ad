/* Stand-in for the rule engine (not rebuilt here): a ruleflow step ran (the stand-in's project format has no ruleflows, so none are sent). */
package com.quarilix.engines.flow;

import com.quarilix.engines.rules.NdRuleEngineEvent;

public abstract class NdRuleflowEvent extends NdRuleEngineEvent
{
    protected NdRuleflowEvent(NdFlowExecutor source, int code, String message) { super(source, code, message); }
}
