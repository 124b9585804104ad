/* Stand-in for the rule engine (not rebuilt here): a statement ran (the stand-in evaluates expressions, not statements, so none are sent). */
package com.quarilix.engines.rules;

public abstract class NdStatementEvent extends NdRuleEngineEvent
{
    protected NdStatementEvent(Object source, int code, String message) { super(source, code, message); }

    public abstract Object getStatement();
}
