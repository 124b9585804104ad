/* Stand-in for the rule engine (not rebuilt here): an expression or built-in could not be evaluated in a script context. */
package com.quarilix.engines.rules;

public class NdEvaluationException extends RuntimeException
{
    NdEvaluationException(NdScriptContext context, String message, Throwable cause)
    {
        super((context == null ? "" : context.getName() + ": ") + message, cause);
    }

    public static NdEvaluationException create(NdScriptContext context, String message) { return new NdEvaluationException(context, message, null); }
}
