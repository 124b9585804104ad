/* Stand-in for the rule engine (not rebuilt here): hears rule events of a script context. */
package com.quarilix.engines.rules;

import java.util.EventListener;

public interface RuleListener extends EventListener
{
    void ruleEvent(NdRuleEvent event);
}
