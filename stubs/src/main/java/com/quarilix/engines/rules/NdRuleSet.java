/* Stand-in for the rule engine (not rebuilt here): a rule set (the stand-in's project format has none). */
package com.quarilix.engines.rules;

public abstract class NdRuleSet extends NdFunctionalItem
{
    protected NdRuleSet(String name) { super(name); }

    /** The rules of the set. */
    public abstract NdRule[] getRules();
}
