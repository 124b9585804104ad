package com.quarilix.server.logging;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;

/**
 * This is the base for all loggers in the context of a service and session.
 *
 * @see NdLoggingMonitor
 * @see com.quarilix.server.logging
 */
public abstract class NdServiceSessionLoggingMonitorBase extends NdLoggingMonitor
{
/**
 * Service which owns this logger.
 */
NdService service;

/**
 * Client context id.
 */
String[] clientContextId;


/**
 * Construct a new <code>NdServiceSessionLoggingMonitorBase</code> instance
 * attached to <code>server</code>, and owned by <code>service</code>.
 *
 * @param server the Server instance for filtering events
 * @param service the service which owns this logger
 */
public NdServiceSessionLoggingMonitorBase(NdServer server,
                                          NdService service)
{
    super( server );
    this.service = service;
}


/**
 * Obtain the service which owns the logger.
 *
 * @return <code>NdService</code> instance
 */
protected NdService getService()
{
    return service;
}


/**
 * Replaces the whole id array. The reference is stored as given, so later changes the caller makes
 * to the array show through here.
 */
public void setClientContextId(String[] id)
{
    clientContextId = id;
}


public String[] getClientContextId()
{
    return clientContextId;
}


/**
 * Needs an array set first and an index in range. Otherwise this throws NullPointerException or
 * ArrayIndexOutOfBoundsException.
 */
public void setClientContextId(int i, String id)
{
    clientContextId[i] = id;
}


/**
 * Has the same preconditions as the indexed setter.
 */
public String getClientContextId(int i)
{
    return clientContextId[i];
}
}
