/* Stand-in for the rule engine (not rebuilt here): base of session services bound to one script context. */
package com.quarilix.engines.rules;

public abstract class RulesScriptSupport implements SessionServices
{
    private final NdScriptContext scriptContext;

    protected RulesScriptSupport(NdScriptContext scriptContext) { this.scriptContext = scriptContext; }

    public NdScriptContext getScriptContext() { return scriptContext; }
}
