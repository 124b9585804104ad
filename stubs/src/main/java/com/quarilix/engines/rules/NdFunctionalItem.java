/* Stand-in for the rule engine (not rebuilt here): something that can be invoked with arguments (a function, rule set or ruleflow). */
package com.quarilix.engines.rules;

public abstract class NdFunctionalItem extends NdNamedItem
{
    protected NdFunctionalItem(String name) { super(name, null); }

    public abstract NdParameter[] getParameters();

    public abstract NdType getReturnType();

    /** The next item of the same name with other parameters: the stand-in's project names are unique, so none. */
    public NdFunctionalItem getNextOverload() { return null; }

    /** Whether the item runs as compiled native code: the stand-in only interprets. */
    public boolean isExecutionModeNative() { return false; }

    /**
     * Invokes the item in the context. The context's functional-item listeners hear of the call;
     * an evaluation error is reported to its error listeners and thrown as NdEvaluationException;
     * a pending exit request ends the call with NdExitException.
     */
    public abstract Object invoke(NdScriptContext context, Object[] args) throws NdExitException;

    /** As invoke (the stand-in catches nothing more in this variant). */
    public Object catchInvoke(NdScriptContext context, Object[] args) throws NdExitException { return invoke(context, args); }

    /** As invoke: the stand-in has no compiled form to call. */
    public Object catchInvokeCompiled(NdScriptContext context, Object[] args) throws NdExitException { return invoke(context, args); }
}
