/*
 * Reports a state change of an agent within a service: the service id as source, an int type from
 * the AGENT_* constants, the agent and an optional exec context. The agent and exec context are
 * transient, so a deserialized event returns null for both but keeps its type and service id. Type
 * names come in a fixed and a localized form, and getMessage builds on the localized one.
 */
package com.quarilix.server.base;

import java.io.Serializable;
import java.util.EventObject;

/**
 Event describing a state change of a service agent.
 */
public class NdServiceEvent
  extends EventObject
  implements Serializable
     {

     public static final int AGENT_ADDED = 0;
     public static final int AGENT_REMOVED = 1;
     public static final int AGENT_EXECUTING = 2;
     /**
      * The value 3 belongs to no constant, so an event of type 3 gets the unknown and other names.
      */
     public static final int AGENT_DONE = 4;
     public static final int AGENT_FREE = 5;
     public static final int AGENT_REINITIALIZED = 6;

     private int type;

     private NdServiceId serviceId;

     private transient NdServiceAgent agent;

     private transient NdServiceExecContext execContext;


     /**
      * Shorthand with no exec context; getExecContext then returns null.
      */
     public NdServiceEvent(NdServiceId serviceId, int type,
			   NdServiceAgent agent)
        {
        this(serviceId, type, agent, null);
        }


     public NdServiceEvent(NdServiceId serviceId, int type,
			   NdServiceAgent agent, NdServiceExecContext execContext)
	{
   super(serviceId);

   this.serviceId = serviceId;

   this.type = type;

   this.agent = agent;

   this.execContext = execContext;
   }

  public int getType()
     {
     return type;
     }

   public NdServiceAgent getAgent()
     {
     return agent;
     }

   public NdServiceExecContext getExecContext()
     {
     return execContext;
     }


  public NdServiceId getServiceId()
     {
     return serviceId;
     }

  /**
   * Static, so a code can be named without an event; for example 5 gives "AGENT_FREE", while 3 or
   * -1 give "AGENT_UNKNOWN".
   */
  public static String getUnlocalizedTypeString(int type)
     {
     String s;
   switch (type)
      {
      case AGENT_ADDED:
     s = "AGENT_ADDED";
     break;

      case AGENT_REMOVED:
     s = "AGENT_REMOVED";
     break;

      case AGENT_EXECUTING:
     s = "AGENT_EXECUTING";
     break;

      case AGENT_DONE:
     s = "AGENT_DONE";
     break;

      case AGENT_FREE:
     s = "AGENT_FREE";
     break;

      case AGENT_REINITIALIZED:
     s = "AGENT_REINITIALIZED";
     break;

      default:
     s = "AGENT_UNKNOWN";
     break;
     }

    return s;
     }


   public String getUnlocalizedTypeString()
    {
    return getUnlocalizedTypeString(getType());
    }

    public String getTypeString()
       {
       String s;

       switch (getType())
	  {
      case AGENT_ADDED:
	  s = NdStrings.lookup("ServiceAddedEvent");
	  break;

      case AGENT_REMOVED:
	  s = NdStrings.lookup("ServiceRemovedEvent");
	  break;

      case AGENT_EXECUTING:
	  s = NdStrings.lookup("ServiceExecutingEvent");
	  break;

      case AGENT_DONE:
	  s = NdStrings.lookup("ServiceDoneEvent");
	  break;

      case AGENT_FREE:
	  s = NdStrings.lookup("ServiceFreeEvent");
	  break;

      case AGENT_REINITIALIZED:
	  s = NdStrings.lookup("ServiceReinitializedEvent");
	  break;

      default:
	  s = NdStrings.lookup("ServiceOtherEvent");
	  break;

	  }

       return s;
       }


    /**
     * For example, a service named "orders" gives "orders: agent " followed by the localized text
     * for the type.
     */
    public String getMessage()
       {
       String retval = getServiceId().getServiceName();
       return retval + ": agent " + getTypeString();
       }


    public String toString()
       {
       return getMessage();
       }


   }
