/*
 * Carries a rules service agent event to REST clients as a flat, serializable copy. The copying
 * constructor reads each value from the server-side event, and JAXB maps the fields directly
 * because access is by field. Event code and origin stay numeric; their unlocalized text is looked
 * up on each request rather than stored.
 */
package com.quarilix.server.management.rest;

import com.quarilix.engines.rules.NdRuleEngineEvent;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class NdRulesServiceAgentEvent implements Serializable {
    /**
     * These are the values an origin may take. The copying constructor stores whatever origin the
     * server-side event reports and does not check it against them.
     */
    public static final int EVENT_ORIGIN_RULE_ENGINE = 0;
    public static final int EVENT_ORIGIN_RULE_FLOW_ENGINE = 1;
    public static final int EVENT_ORIGIN_TRACE = 2;

    private int eventOrigin;
    private int eventCode;
    private String message;
    private String ruleEngineEventMessage;
    private String entityName;
    private String objectName;

    /**
     * JAXB needs this to create an instance before filling its fields. An instance built this way
     * and never filled has null strings and zero codes, so toString returns null.
     */
    public NdRulesServiceAgentEvent() {
    }

    public NdRulesServiceAgentEvent(com.quarilix.server.rules.NdRulesServiceAgentEvent rulesServiceAgentEvent) {
        this.eventCode = rulesServiceAgentEvent.getEventCode();
        this.eventOrigin = rulesServiceAgentEvent.getEventOrigin();
        this.message = rulesServiceAgentEvent.getMessage();
        this.ruleEngineEventMessage = rulesServiceAgentEvent.getRuleEngineEventMessage();
        this.entityName = rulesServiceAgentEvent.getEntityName();
        this.objectName = rulesServiceAgentEvent.getObjectName();
    }

    public int getEventOrigin() {
        return eventOrigin;
    }

    public String getUnlocalizedEventOriginString() {
        return com.quarilix.server.rules.NdRulesServiceAgentEvent.getUnlocalizedEventOriginString(getEventOrigin());
    }

    public int getEventCode() {
        return eventCode;
    }

    public String getUnlocalizedEventCodeString() {
        return NdRuleEngineEvent.getUnlocalizedEventCodeString(getEventCode());
    }

    public String getMessage() {
        return message;
    }

    public String getRuleEngineEventMessage() {
        return ruleEngineEventMessage;
    }

    public String getEntityName() {
        return this.entityName;
    }

    public String getObjectName() {
        return this.objectName;
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
