/* Stand-in for the rule engine (not rebuilt here): an error occurred in a script context. */
package com.quarilix.engines.rules;

public class NdErrorEvent extends NdRuleEngineEvent
{
    private final Throwable throwable;

    NdErrorEvent(Object source, Throwable throwable)
    {
        super(source, EVALUATION_ERROR, String.valueOf(throwable.getMessage()));
        this.throwable = throwable;
    }

    public Throwable getThrowable() { return throwable; }
}
