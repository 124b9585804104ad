/* Stand-in for the rule engine (not rebuilt here): runs a ruleflow (the stand-in's project format has none). */
package com.quarilix.engines.flow;

import com.quarilix.engines.rules.NdRuleflowFunctional;

public interface NdFlowExecutor
{
    NdRuleflowFunctional getRuleflowBlock();
}
