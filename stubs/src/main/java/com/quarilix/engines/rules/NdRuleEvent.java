/* Stand-in for the rule engine (not rebuilt here): a rule fired (the stand-in's project format has no rules, so none are sent). */
package com.quarilix.engines.rules;

public abstract class NdRuleEvent extends NdRuleEngineEvent
{
    protected NdRuleEvent(Object source, int code, String message) { super(source, code, message); }

    public abstract NdRule getRule();

    public abstract String getRuleName();

    public abstract String getRuleSetName();

    public abstract String getBindingsString();
}
