/* Stand-in for the rule engine (not rebuilt here): base of server support objects bound to one script context. */
package com.quarilix.engines.rules;

public abstract class WjHUMDH
{
    private final NdScriptContext scriptContext;

    protected WjHUMDH(NdScriptContext scriptContext) { this.scriptContext = scriptContext; }

    /** The script context this support object serves. */
    public NdScriptContext WjHUMvW() { return scriptContext; }
}
