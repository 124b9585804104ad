/* Stand-in for the rule engine (not rebuilt here): the execution context that outside code (value mappers, external methods) sees for a script context. */
package com.quarilix.engines.rules;

import com.quarilix.objects.base.NdExecutionContext;
import com.quarilix.objects.base.NdExternalContext;
import com.quarilix.util.NdClassLoadingContext;

public class NdRulesScriptExecutionContext implements NdExecutionContext
{
    private final NdScriptContext scriptContext;
    private boolean inNativeMapping;

    NdRulesScriptExecutionContext(NdScriptContext scriptContext) { this.scriptContext = scriptContext; }

    public NdScriptContext getScriptContext() { return scriptContext; }

    @Override
    public NdExternalContext getExternalContext() { return scriptContext.getExternalContext(); }

    @Override
    public NdClassLoadingContext getClassLoadingContext() { return scriptContext.getAgent().getClassLoadingContext(); }

    @Override
    public boolean isInNativeMappingContext() { return inNativeMapping; }

    @Override
    public boolean beginNativeMappingContext()
    {
        boolean previous = inNativeMapping;
        inNativeMapping = true;
        return previous;
    }

    @Override
    public void endNativeMappingContext(boolean previous) { inNativeMapping = previous; }

    /** Drops transient values kept for one invocation: the stand-in keeps none (transient objects are not registered). */
    @Override
    public void flushTransients() { }
}
