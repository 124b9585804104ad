/*
 * Extends the REST copy of an agent event with the rule name, rule set name and bindings text, all
 * taken from the engine event that the server-side event holds.
 */
package com.quarilix.server.management.rest;

import com.quarilix.engines.rules.NdRuleEvent;

public class NdRulesServiceAgentRuleEvent extends NdRulesServiceAgentEvent {
    private String bindingsString;
    private String ruleName;
    private String ruleSetName;

    public NdRulesServiceAgentRuleEvent() {
    }

    public NdRulesServiceAgentRuleEvent(com.quarilix.server.rules.NdRulesServiceAgentEvent rulesServiceAgentEvent) {
        super(rulesServiceAgentEvent);
        // The engine event is cast to a rule event, so this constructor throws ClassCastException
        // for any event not about a rule.
        NdRuleEvent ruleEngineRuleEvent = (NdRuleEvent) rulesServiceAgentEvent.getRuleEngineEvent();
        this.bindingsString = ruleEngineRuleEvent.getBindingsString();
        this.ruleName = ruleEngineRuleEvent.getRuleName();
        this.ruleSetName = ruleEngineRuleEvent.getRuleSetName();
    }

    public String getBindingsString() {
        return bindingsString;
    }

    public String getRuleName() {
        return ruleName;
    }

    public String getRuleSetName() {
        return ruleSetName;
    }
}
