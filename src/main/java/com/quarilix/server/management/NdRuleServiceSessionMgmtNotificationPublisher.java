/*
 * Declares how a rule service session sends management notifications, with one send method per
 * category of rules agent event. Each method takes a free-text message and the
 * NdRulesServiceAgentEvent behind it. Each category has a TYPE constant and a DESC constant, and
 * in every pair the two strings are equal. It builds on the general service session notification
 * publisher.
 */
package com.quarilix.server.management;

import com.quarilix.server.rules.NdRulesServiceAgentEvent;

public interface NdRuleServiceSessionMgmtNotificationPublisher extends NdServiceSessionMgmtNotificationPublisher {

    /**
     * TYPE and DESC are separate constants even though their values match, so editing one leaves
     * the other as it was.
     */
    public final static String TYPE_FUNCTIONAL_ITEM = "Functional Item Events";
    public final static String DESC_FUNCTIONAL_ITEM = "Functional Item Events";

    /**
     * The ruleset category has constants and a send method, but NdRuleServiceSessionMgmtBean has
     * no matching enable flag for it.
     */
    public final static String TYPE_RULESET = "Ruleset Events";
    public final static String DESC_RULESET = "Ruleset Events";

    public final static String TYPE_RULE = "Rule Events";
    public final static String DESC_RULE = "Rule Events";

    public final static String TYPE_STATEMENT = "Statement Events";
    public final static String DESC_STATEMENT = "Statement Events";

    public final static String TYPE_OBJECT = "Object Events";
    public final static String DESC_OBJECT = "Object Events";

    public final static String TYPE_PROPERTY = "Property Events";
    public final static String DESC_PROPERTY = "Property Events";

    public final static String TYPE_EXTERNAL_ACCESS = "External Access Events";
    public final static String DESC_EXTERNAL_ACCESS = "External Access Events";

    public final static String TYPE_RULEFLOW = "Ruleflow Events";
    public final static String DESC_RULEFLOW = "Ruleflow Events";

    /**
     * Each send method matches a TYPE constant by name; for example, sendRuleflowNotification
     * corresponds to TYPE_RULEFLOW.
     */
    public void sendFunctionalItemNotification(String message, NdRulesServiceAgentEvent event);
    public void sendRulesetNotification(String message, NdRulesServiceAgentEvent event);
    public void sendRuleNotification(String message, NdRulesServiceAgentEvent event);
    public void sendStatementNotification(String message, NdRulesServiceAgentEvent event);
    public void sendObjectNotification(String message, NdRulesServiceAgentEvent event);
    public void sendPropertyNotification(String message, NdRulesServiceAgentEvent event);
    public void sendExternalAccessNotification(String message, NdRulesServiceAgentEvent event);
    public void sendRuleflowNotification(String message, NdRulesServiceAgentEvent event);
}
