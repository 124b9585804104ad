/*
 * Carries a server lifecycle notification: the NdServerId as event source plus an int type taken
 * from the SERVER_* constants, with a fixed name and a localized name for that type. getMessage,
 * which toString returns, joins the fixed name, the server's "host:configuration" string and the
 * localized name. Both name lookups send any value outside the five handled constants to a default
 * result, so SERVER_STATE_UNKNOWN or an arbitrary int still yields a name and never fails.
 */
package com.quarilix.server.base;

import java.util.EventObject;

/**
 This event indicates events that may require management actions.
 */

public class NdServerManagementEvent
  extends EventObject
  {

  /**
   * No switch case matches this value; it and every other unlisted int reach the default branches.
   */
  public static final int SERVER_STATE_UNKNOWN = -2;
  public static final int SERVER_CREATION_REQUESTED = 0;
  public static final int SERVER_CREATED = 1;
  public static final int SERVER_INITIALIZED = 2;
  public static final int SERVER_SHUTDOWN_REQUESTED = 3;
  public static final int SERVER_SHUTDOWN_COMPLETE = 4;

  private int type;

  private NdServerId serverId;


  /**
   * The type is stored as given, with no range check. EventObject's constructor throws
   * IllegalArgumentException for a null source, so serverId must be non-null.
   */
  public NdServerManagementEvent(NdServerId serverId, int type)
    {
    super(serverId);

    this.serverId = serverId;
    this.type = type;
    }


  public int getType()
    {
    return type;
    }                

  /**
   Gets the serverId.  
   */
  
  public NdServerId getServerId()
    {
    return serverId;
    }
  
    
  /**
   * Static, so a type code can be named without building an event; for example 3 gives
   * "SERVER_SHUTDOWN_REQUESTED", while -2 or 7 give "SERVER_STATE_UNKNOWN".
   */
  public static String getUnlocalizedTypeString(int type)
    {                 

    String s;
    switch (type)
      {
      case SERVER_CREATION_REQUESTED:
        {
        s = "SERVER_CREATION_REQUESTED";
        break;
        }


      case SERVER_CREATED:
        {
        s = "SERVER_CREATED";
        break;
        }


      case SERVER_INITIALIZED:
        {
        s = "SERVER_INITIALIZED";
        break;
        }


      case SERVER_SHUTDOWN_REQUESTED:
        {
        s = "SERVER_SHUTDOWN_REQUESTED";
        break;
        }


      case SERVER_SHUTDOWN_COMPLETE:
        {
        s = "SERVER_SHUTDOWN_COMPLETE";
        break;
        }


      default:
        {
        s = "SERVER_STATE_UNKNOWN";
        break;
        }
      }

    return s;
    }


  public String getUnlocalizedTypeString()
    {
    return getUnlocalizedTypeString(getType());
    }
  
  /**
   * Localized counterpart of the fixed names, looked up through NdStrings keys; an unmatched type
   * uses the "ServerOther" key.
   */
  public String getTypeString()
    {                                     
    String s;
    switch (getType())
      {
      case SERVER_CREATION_REQUESTED:
        {
        s = NdStrings.lookup("ServerCreationRequested");
        break;
        }


      case SERVER_CREATED:
        {
        s = NdStrings.lookup("ServerCreated");
        break;
        }


      case SERVER_INITIALIZED:
        {
        s = NdStrings.lookup("ServerInitialized");
        break;
        }


      case SERVER_SHUTDOWN_REQUESTED:
        {
        s =  NdStrings.lookup("ServerShutdownRequested");
        break;
        }


      case SERVER_SHUTDOWN_COMPLETE:
        {
        s = NdStrings.lookup("ServerShutdownComplete");
        break;
        }


      default:
        {
        s = NdStrings.lookup("ServerOther");
        break;
        }

    }

  return s;
  }


  /**
     Returns a message description of the event.
     */
  
  public String getMessage()
    {
    
    // For example, type 1 for a server on host h with configuration c gives "SERVER_CREATED: h:c
    // (" plus the localized ServerCreated text plus ")".
    String retval = getUnlocalizedTypeString();

    // With no server id, the message is only the unlocalized type name.
    if (getServerId() != null)
      {

      retval = 
        retval.concat(
           ": ")
            .concat(getServerId().getIdentifierString())
              .concat(" (" + getTypeString() + ")");
     

      }
    
    return retval;
    }
  
  
  public String toString()
    {
    return getMessage();
    }
  
  }
