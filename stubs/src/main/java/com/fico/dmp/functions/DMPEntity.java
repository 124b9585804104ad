/* Stand-in for the DMP hosting platform's entity (com.fico.dmp.functions.DMPEntity): what a function is evaluated for; it takes the function's events. */
package com.fico.dmp.functions;

public interface DMPEntity
{
    void logEvent(String eventId, Object event);
}
