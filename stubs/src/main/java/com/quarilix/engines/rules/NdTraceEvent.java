/* Stand-in for the rule engine (not rebuilt here): a trace point was passed (the stand-in has none, so none are sent). */
package com.quarilix.engines.rules;

public abstract class NdTraceEvent extends NdRuleEngineEvent
{
    protected NdTraceEvent(Object source, int code, String message) { super(source, code, message); }

    public abstract NdNamedItem getTraceItem();
}
