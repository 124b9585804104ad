/*
 * Exposes a rules agent event to COM. The origin constants are read from NdRulesServiceAgentEvent,
 * the event codes are returned as literal numbers, and the event accessors forward to the wrapped
 * Java event.
 */
package com.quarilix.server.deploy.com;

import com.quarilix.server.rules.NdRulesServiceAgentEvent;
import com.ms.com._Guid;

public class NdComRulesServiceAgentEvent extends NdComServiceAgentEvent {
	public static final _Guid clsid =
		new _Guid("{A2A31257-9876-45e3-910F-C4C83DB7EB83}");

	/**
	 * Cast our superclass's return type, Object, and return
	 * the type of implementation required by our "real" methods
	 */
	private NdRulesServiceAgentEvent getRulesAgentEvent() {
		return (NdRulesServiceAgentEvent) super.getJavaImplementation();
	}
	
	/**
	 * These property-style getters make the static origin constants readable as properties of the
	 * wrapper.
	 */
	public int getEVENT_ORIGIN_RULE_ENGINE() {
		return NdRulesServiceAgentEvent.EVENT_ORIGIN_RULE_ENGINE;
	}
	
	public int getEVENT_ORIGIN_RULE_FLOW_ENGINE() {
		return NdRulesServiceAgentEvent.EVENT_ORIGIN_RULE_FLOW_ENGINE;
	}
	
	public int getEVENT_ORIGIN_TRACE() {
		return NdRulesServiceAgentEvent.EVENT_ORIGIN_TRACE;
	}
	
	public int getUNSPECIFIED() {
		// Unlike the origin getters, the event-code getters return literal numbers, so a change to
		// the codes the Java event reports would not show up here.
		return -1;
	}
	
	public int getRULE_SCHEDULED() {
		return 0;
	}
	
	public int getRULE_UNSCHEDULED() {
		return 1;
	}
	
	public int getFUNCTIONAL_CALL() {
		// The codes are not contiguous: 4 to 13 and 20 to 22 have no getter here, and the fire
		// codes 2 and 3 are defined further down.
		return 14;
	}
	
	public int getFUNCTIONAL_RETURN() {
		return 15;
	}
	
	public int getRULESET_ENTERING_PROPAGATION() {
		return 16;
	}
	
	public int getRULESET_EXITING_PROPAGATION() {
		return 17;
	}
	
	public int getRULESET_ENTERING_FIRE() {
		return 18;
	}
	
	public int getRULESET_EXITING_FIRE() {
		return 19;
	}
	
	public int getSTATEMENT_ENTERING() {
		return 23;
	}
	
	public int getSTATEMENT_EXITING() {
		return 24;
	}
	
	public int getRULEFLOW_STARTING() {
		return 25;
	}
	
	public int getRULEFLOW_ENDING() {
		return 26;
	}
	
	public int getRULEFLOW_ENTERINGBLOCK() {
		return 27;
	}
	
	public int getRULEFLOW_EXITINGBLOCK() {
		return 28;
	}
	
	public int getRULEFLOW_BEGINNINGFLOW() {
		return 29;
	}
	
	public int getRULEFLOW_ENDINGFLOW() {
		return 30;
	}
	
	public int getRULEFLOW_MODIFYINGVARIABLE() {
		return 31;
	}
	
	public int getRULEFLOW_CONTINUINGLOOP() {
		return 32;
	}
	
	public int getRULEFLOW_ENDINGLOOP() {
		return 33;
	}
	
	public int getRULEFLOW_TAKINGDECISION() {
		return 34;
	}
	
	public int getRULEFLOW_INVOKINGTASK() {
		return 35;
	}
	
	public int getRULEFLOW_ENDINGEVENTWAIT() {
		return 36;
	}
	
	public int getRULE_ENTERING_FIRE() {
		return 2;
	}
	
	public int getRULE_EXITING_FIRE() {
		return 3;
	}
	
	public int getEventOrigin() {
		// Passed on unchanged from the wrapped event, so it can be compared with the origin
		// getters above.
		return getRulesAgentEvent().getEventOrigin();
	}
	
	public int getEventCode() {
		// Compare this with the code getters above; for example, 25 means RULEFLOW_STARTING.
		return getRulesAgentEvent().getEventCode();
	}
	
	public String getMessage() {
		// The strings here and below are passed through exactly as returned, without the
		// nullToEmpty mapping used by the question descriptor wrapper.
		return getRulesAgentEvent().getMessage();
	}
	
	public String getEntityName() {
		return getRulesAgentEvent().getEntityName();
	}
	
	public String getObjectName() {
		return getRulesAgentEvent().getObjectName();
	}
}
