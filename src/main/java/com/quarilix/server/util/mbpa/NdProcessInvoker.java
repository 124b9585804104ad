/*
 * Declares an invoker that is initialized, hands out process sessions, ends each session
 * separately and is itself terminated.
 */
package com.quarilix.server.util.mbpa;

public interface NdProcessInvoker
{
    void initialize(Object aAgent, String application, String operationName, Object logger);

    void initialize(Object aAgent, String application, String operationName, Object logger, int maxNumSessions);

    void terminate();

    NdProcessInvokerSession createProcessSession();

    void terminateSession(NdProcessInvokerSession session);
}
