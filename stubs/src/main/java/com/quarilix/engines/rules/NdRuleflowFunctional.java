/* Stand-in for the rule engine (not rebuilt here): a ruleflow (the stand-in's project format has none). */
package com.quarilix.engines.rules;

public abstract class NdRuleflowFunctional extends NdFunctionalItem
{
    protected NdRuleflowFunctional(String name) { super(name); }

    public String getRuleflowName() { return getName(); }
}
