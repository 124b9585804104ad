/* Stand-in for the rule engine (not rebuilt here): an expression could not be evaluated. */
package com.quarilix.engines.rules;

public class NdEvaluationReportEvent extends NdErrorEvent
{
    NdEvaluationReportEvent(NdScriptContext source, NdEvaluationException exception) { super(source, exception); }
}
