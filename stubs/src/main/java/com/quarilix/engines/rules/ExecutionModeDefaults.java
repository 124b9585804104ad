/* Stand-in for the rule engine (not rebuilt here): the default execution modes: everything is interpreted, as the stand-in only interprets. */
package com.quarilix.engines.rules;

public final class ExecutionModeDefaults
{
    public static final String RULESET_DEFAULT_EXECUTION_MODE = NdClass.KEYWORD_INTERPRETED;
    public static final String FUNCTION_DEFAULT_EXECUTION_MODE = NdClass.KEYWORD_INTERPRETED;
    public static final String EVENT_RULE_DEFAULT_EXECUTION_MODE = NdClass.KEYWORD_INTERPRETED;
    public static final String DECISION_TABLE_DEFAULT_EXECUTION_MODE = NdClass.KEYWORD_INTERPRETED;
    public static final String DECISION_TREE_DEFAULT_EXECUTION_MODE = NdClass.KEYWORD_INTERPRETED;
    public static final String DECISION_GRAPH_DEFAULT_EXECUTION_MODE = NdClass.KEYWORD_INTERPRETED;
    public static final String SCORE_MODEL_DEFAULT_EXECUTION_MODE = NdClass.KEYWORD_INTERPRETED;
    public static final String SRL_CLASS_DEFAULT_EXECUTION_MODE = NdClass.KEYWORD_INTERPRETED;

    private ExecutionModeDefaults() { }
}
