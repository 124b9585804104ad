/* Stand-in for the DMP hosting platform's executor entity (com.fico.dmp.functionexecutor.config.DMPFunctionExecutorEntity). */
package com.fico.dmp.functionexecutor.config;

import com.fico.dmp.functions.DMPEntity;

import java.util.logging.Logger;

/** The entity a function runs for; with event logging on, its events go to the "com.fico.dmp.functions" log. */
public class DMPFunctionExecutorEntity implements DMPEntity
{
    private final boolean logEvents;

    public DMPFunctionExecutorEntity(boolean logEvents)
    {
        this.logEvents = logEvents;
    }

    public void logEvent(String eventId, Object event)
    {
        if (logEvents)
        {
            Logger.getLogger("com.fico.dmp.functions").info(eventId + ": " + event);
        }
    }
}
