/* Stand-in for the rule engine (not rebuilt here): hears ruleflow events. */
package com.quarilix.engines.flow;

import java.util.EventListener;

public interface RuleflowListener extends EventListener
{
    void ruleflowEvent(NdRuleflowEvent event);
}
