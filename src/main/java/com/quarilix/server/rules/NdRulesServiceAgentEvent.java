package com.quarilix.server.rules;

import com.quarilix.engines.flow.NdFlowExecutor;
import com.quarilix.engines.flow.NdRuleflowEvent;
import com.quarilix.engines.rules.NdExternalAccessEvent;
import com.quarilix.engines.rules.NdFunctionalItemEvent;
import com.quarilix.engines.rules.NdNamedItem;
import com.quarilix.engines.rules.NdObject;
import com.quarilix.engines.rules.NdObjectEvent;
import com.quarilix.engines.rules.NdPropertyEvent;
import com.quarilix.engines.rules.NdRuleEngineEvent;
import com.quarilix.engines.rules.NdRuleEvent;
import com.quarilix.engines.rules.NdStatementEvent;
import com.quarilix.engines.rules.NdTraceEvent;
import com.quarilix.server.base.NdServiceAgentEvent;
import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.base.NdServiceSessionId;

import java.io.Serializable;

/**
 * A <tt>NdRulesServiceAgentEvent</tt> describes something that happened
 * in a rules service agent.
 * <P>
 * Instances of this class wrap corresponding <tt>NdRuleEngineEvents</tt> and carry
 * their event code, message, origin, entity name and object name.
 * <P>
 * The underlying <tt>NdRuleEngineEvent</tt> is not serialized, so it is only
 * available locally.
 *
 * @see NdServiceAgentEvent
 * @see NdRuleEngineEvent
 */
public class NdRulesServiceAgentEvent extends NdServiceAgentEvent implements Serializable
{
	/**
	 * Fixed so that serialized events stay readable while the serialized fields are compatible.
	 */
	private static final long serialVersionUID = 7191237237392228875L;

	/**
	 * The event originated from the rule engine
	 */
	public static final int EVENT_ORIGIN_RULE_ENGINE = 0;
	/**
	 * The event originated from the flow executor
	 */
	public static final int EVENT_ORIGIN_RULE_FLOW_ENGINE = 1;
	/**
	 * The event originated from the trace facility
	 */
	public static final int EVENT_ORIGIN_TRACE = 2;

	/**
	 * Holds one of the EVENT_ORIGIN_ constants and is serialized as that number, so the constants
	 * must keep their values.
	 */
	private int eventOrigin;
	private int eventCode;
	private String ruleEngineEventMessage;
	/**
	 * The name of the entity that is the target of the trace
	 */
	private String entityName;
	/**
	 * The name of the object that is the target of the trace
	 */
	private String objectName;

	/**
	 * Transient, so it is null after deserialization and after resetEvent. The code, message and
	 * names are copied out eagerly for that reason.
	 */
	private transient NdRuleEngineEvent ruleEngineEvent;

	/**
	 * Builds the name from the outermost container inward. An item "r1" in "rs" in "proj" gives
	 * "proj.rs.r1". A null item gives "".
	 */
	private String qualifiedName( NdNamedItem item )
	{
		String name = "";
		while( item != null )
		{
			name = item.getName() + ( name.length() > 0 ? "." + name : "" );
			item = item.getContainer();
		}
		return( name );
	}

	/**
	 * The event must not be null. Its code and formatted message are read here, while it is still
	 * available.
	 */
	private NdRulesServiceAgentEvent( NdServiceId id, NdServiceSessionId serviceSessionId, String clientContextId, NdRuleEngineEvent event,
	                                  int origin )
	{
		super( id, serviceSessionId, clientContextId );
		ruleEngineEvent = event;
		eventCode = event.getEventCode();
		eventOrigin = origin;
		ruleEngineEventMessage = event.getFormattedMessage();
	}

	protected NdRulesServiceAgentEvent( NdServiceId id, NdServiceSessionId serviceSessionId, String clientContextId, NdFunctionalItemEvent event )
	{
		this( id, serviceSessionId, clientContextId, event, EVENT_ORIGIN_RULE_ENGINE );
		entityName = qualifiedName( event.getFunctionalItem() );
		objectName = null;
	}

	protected NdRulesServiceAgentEvent( NdServiceId id, NdServiceSessionId serviceSessionId, String clientContextId,
	                                    NdRuleEvent event )
	{
		this( id, serviceSessionId, clientContextId, event, EVENT_ORIGIN_RULE_ENGINE );
		entityName = qualifiedName( event.getRule() );
		objectName = null;
	}

	protected NdRulesServiceAgentEvent( NdServiceId id, NdServiceSessionId serviceSessionId, String clientContextId,
	                                    NdStatementEvent event )
	{
		this( id, serviceSessionId, clientContextId, event, EVENT_ORIGIN_RULE_ENGINE );
		entityName = event.getStatement().toString();
		objectName = null;
	}

	protected NdRulesServiceAgentEvent( NdServiceId id, NdServiceSessionId serviceSessionId,
	                                    String clientContextId, NdObjectEvent event )
	{
		this( id, serviceSessionId, clientContextId, event, EVENT_ORIGIN_RULE_ENGINE );
		// For object events, the entity name and the object name are both the object's name.
		entityName = event.getObject().getName();
		objectName = event.getObject().getName();
	}

	protected NdRulesServiceAgentEvent( NdServiceId id, NdServiceSessionId serviceSessionId,
	                                    String clientContextId, NdPropertyEvent event )
	{
		this( id, serviceSessionId, clientContextId, event, EVENT_ORIGIN_RULE_ENGINE );
		// A null property means the event covers all properties. This gives "Cls.[all
		// properties]", or "[all properties]" when there is no object.
		if( event.getProperty() != null )
		{
			entityName = event.getProperty().getDeclaringClass().getName() + "." //$NON-NLS-1$
			+ event.getProperty().getName();
		}
		else
		{
			NdObject object = event.getObject();
			if( object != null )
			{
				entityName = object.getNdClass().getName() + "."; //$NON-NLS-1$
			}
			else
			{
				entityName = ""; //$NON-NLS-1$
			}
			entityName = entityName + "[all properties]"; //$NON-NLS-1$
		}
		// A missing object gives the string "null", not a null reference.
		objectName = ( event.getObject() != null ) ? event.getObject().getName() : "null"; //$NON-NLS-1$
	}

	protected NdRulesServiceAgentEvent( NdServiceId id, NdServiceSessionId serviceSessionId, String clientContextId,
	                                    NdExternalAccessEvent event )
	{
		this( id, serviceSessionId, clientContextId, event, EVENT_ORIGIN_RULE_ENGINE );
		// The property wins when present. Otherwise the external method must be non-null.
		entityName = ( event.getNdProperty() != null ) ? event.getNdProperty().getDeclaringClass().getName() + "." //$NON-NLS-1$
		+ event.getNdProperty().getName() : event.getNdExternalMethod().getDeclaringClass().getName() + "." //$NON-NLS-1$
		+ event.getNdExternalMethod().getName();
		// Uses the object's string form rather than a name lookup.
		objectName = ( event.getObject() != null ) ? event.getObject() + "" : "null"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected NdRulesServiceAgentEvent( NdServiceId id, NdServiceSessionId serviceSessionId, String clientContextId,
	                                    NdRuleflowEvent event )
	{
		this( id, serviceSessionId, clientContextId, event, EVENT_ORIGIN_RULE_FLOW_ENGINE );
		// The event source must be an NdFlowExecutor.
		entityName = ( ( NdFlowExecutor ) event.getSource() ).getRuleflowBlock().getRuleflowName();
		objectName = null;
	}

	/**
	 * Returns the rule engine event that corresponds to this service agent event
	 * if it is available, otherwise returns <tt>null</tt>.
	 */
	public synchronized NdRuleEngineEvent getRuleEngineEvent()
	{
		return ruleEngineEvent;
	}

	protected NdRulesServiceAgentEvent( NdServiceId id, NdServiceSessionId sessionId,
	                                    String clientContextId, NdTraceEvent event )
	{
		this( id, sessionId, clientContextId, event, EVENT_ORIGIN_TRACE );
		entityName = qualifiedName( event.getTraceItem() );
		objectName = null;
	}

	/**
	 * Returns the origin of this event. This may be any one of
	 * the following:
	 * <ul>
	 * <li><tt>EVENT_ORIGIN_RULE_ENGINE</tt>: This event originated from the rule engine.
	 * <li><tt>EVENT_ORIGIN_RULE_FLOW_ENGINE</tt>: This event originated from the flow executor.
	 * <li><tt>EVENT_ORIGIN_TRACE</tt>: This event originated from the trace facility.
	 * </ul>
	 *
	 * @see #getUnlocalizedEventOriginString()
	 */
	public int getEventOrigin()
	{
		return eventOrigin;
	}

	/**
	 * Returns the unlocalized <tt>String</tt> form of <TT>eventOrigin</TT>.
	 * If <tt>eventOrigin</tt> is not a valid code, returns
	 * "EVENT_ORIGIN_UNKNOWN".
	 *
	 * @see #getEventOrigin()
	 */
	public static String getUnlocalizedEventOriginString(int eventOrigin)
	{
		String result;
		// Codes outside the three constants give "EVENT_ORIGIN_UNKNOWN" instead of an error.
		switch (eventOrigin)
		{
			case EVENT_ORIGIN_RULE_ENGINE:
				result = "EVENT_ORIGIN_RULE_ENGINE"; //$NON-NLS-1$
				break;
			case EVENT_ORIGIN_RULE_FLOW_ENGINE:
				result = "EVENT_ORIGIN_RULE_FLOW_ENGINE"; //$NON-NLS-1$
				break;
			case EVENT_ORIGIN_TRACE:
				result = "EVENT_ORIGIN_TRACE"; //$NON-NLS-1$
				break;
			default:
				result = "EVENT_ORIGIN_UNKNOWN"; //$NON-NLS-1$
				break;
		}
		return result;
	}

	public String getUnlocalizedEventOriginString()
	{
		return getUnlocalizedEventOriginString(getEventOrigin());
	}

	/**
	 * Returns the event code number associated with this event.
	 *
	 * @see #getCode()
	 */
	public int getEventCode()
	{
		return eventCode;
	}

	public String getUnlocalizedEventCodeString()
	{
		return NdRuleEngineEvent.getUnlocalizedEventCodeString(getEventCode());
	}

	/**
	 * Returns the error code number associated with this event.
	 * This is the same as <code>getEventCode()</code>
	 *
	 * @see #getEventCode()
	 */
	public int getCode()
	{
		return getEventCode();
	}

	/**
	 * Returns the rule engine event message, prefixed with the client context id
	 * in brackets if there is one.
	 */
	public String getMessage()
	{
		String clientContextId = getClientContextId();
		// Client context "c1" with message "m" gives "[c1] m". Without a context id, the message
		// is returned as is.
		return ( clientContextId != null ) ? "[" + clientContextId + "] " + getRuleEngineEventMessage() : getRuleEngineEventMessage();
	}

	public String getRuleEngineEventMessage()
	{
		return ruleEngineEventMessage;
	}

	/**
	 * Returns the name of the entity involved in this event.
	 *
	 * @see #getObjectName
	 */
	public String getEntityName()
	{
		return entityName;
	}

	/**
	 * Returns the simple name of the object involved in this event, or <TT>null</TT>.
	 *
	 * @see #getEntityName
	 */
	public String getObjectName()
	{
		return objectName;
	}

	public String toString()
	{
		return getMessage();
	}


	protected synchronized void resetEvent()
	{
		// Drops only the local engine event. Code, origin, message and names are kept. This is
		// synchronized together with getRuleEngineEvent.
		ruleEngineEvent = null;
	}

}
