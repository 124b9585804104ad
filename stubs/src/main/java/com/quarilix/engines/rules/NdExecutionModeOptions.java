/* Stand-in for the rule engine (not rebuilt here): the default execution mode (compiled or interpreted) of each kind of project item. */
package com.quarilix.engines.rules;

public interface NdExecutionModeOptions
{
    String getRuleSetDefaultExecutionMode();

    String getFunctionDefaultExecutionMode();

    String getEventRuleDefaultExecutionMode();

    String getDecisionTableDefaultExecutionMode();

    String getDecisionTreeDefaultExecutionMode();

    String getDecisionGraphDefaultExecutionMode();

    String getScoreModelDefaultExecutionMode();

    String getDecisionTableDefaultSequentialModeOptimization();

    String getDecisionTreeDefaultSequentialModeOptimization();

    String getDecisionGraphDefaultSequentialModeOptimization();

    String getScoreModelDefaultSequentialModeOptimization();
}
