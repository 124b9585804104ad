package com.quarilix.server.logging;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceSessionEvent;
import com.quarilix.server.base.NdServiceSessionListener;
import com.quarilix.util.logging.NdLogLevel;

import java.util.EventObject;

/**
 * A simple logger for logging of <code>NdServiceSessionEvent</code>s.
 *
 * @see NdServiceSessionEvent
 * @see NdServiceSessionListener
 * @see NdLoggingMonitor
 * @see com.quarilix.server.logging
 */
public class NdServiceSessionManagerLoggingMonitor extends NdLoggingMonitor
                                                   implements NdServiceSessionListener
{
/**
 * Service which owns this logger.
 */
NdService service;


/**
 * Construct a new <code>NdServiceSessionManagerLoggingMonitor</code>
 * attached to <code>server</code>, and associated
 * with <code>service</code>.
 *
 * @param server      the server instance for filtering events
 * @param service     the service which owns this listener
 */
public NdServiceSessionManagerLoggingMonitor(NdServer server,
                                             NdService service)
{
    super( server );
    this.service = service;
}


/**
 * Get the log level for the specified event - in this case
 * always INFO level.
 *
 * @param event the event
 * @return the log level for the event
 */
protected NdLogLevel getLogLevel(EventObject event)
{
    return NdLogLevel.INFO;
}


/**
 * Get the log message for the specified event.
 *
 * @param  event the event
 * @return the log message for the event
 */
protected String getLogMessage(EventObject event)
{
    // Only NdServiceSessionEvent instances may reach this monitor. Any other type throws
    // ClassCastException here.
    NdServiceSessionEvent bsEvent = (NdServiceSessionEvent) event;
    // The service name comes from the owning service, not from the event.
    String sId = service.getServiceId().getServiceName();
    String ssId = bsEvent.getServiceSessionId().getDescription();
    // This default label stays when the type code is none of the four session types.
    String type = NdStrings.formatArgs( "TYPE_SESSION_NONE", null );

    // Each session type gets the label of the same name.
    switch( bsEvent.getType() )
    {
        case NdServiceSessionEvent.TYPE_SESSION_CREATED:   type = NdStrings.formatArgs( "TYPE_SESSION_CREATED", null );     break;
        case NdServiceSessionEvent.TYPE_SESSION_RELEASED:  type = NdStrings.formatArgs( "TYPE_SESSION_RELEASED", null );    break;
        case NdServiceSessionEvent.TYPE_SESSION_SUSPENDED: type = NdStrings.formatArgs( "TYPE_SESSION_SUSPENDED", null );   break;
        case NdServiceSessionEvent.TYPE_SESSION_EXECUTING: type = NdStrings.formatArgs( "TYPE_SESSION_EXECUTING", null );   break;
    }

    // The message is a single line of the form "[level] Service[name] Session[description] type",
    // with each prefix looked up through NdStrings.
    StringBuffer msgBuffer = new StringBuffer(
                                     "[" + getLogLevel( event ).getName() + "] " );

    // Create the logging message.
    msgBuffer.append( NdStrings.formatArgs( "Service", null ) + "[" + sId + "] " )
             .append( NdStrings.formatArgs( "Session", null ) + "[" + ssId + "] " )
             .append( type );

    return msgBuffer.toString();
}


/**
 * Handle all <code>NdServiceSessionEvent</code>s, logging the
 * log message - if the watched event filtering is enabled.
 *
 * @param event the event
 */
public void onSessionEvent(NdServiceSessionEvent event)
{
    // Logged only when the inherited filter enables this event.
    if( isEventEnabled( (EventObject) event ) )
    {
        logEvent( (EventObject) event );
    }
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
}
