/*
 * Adds no behaviour of its own; both constructors hand a client context list, or null, to
 * NdClientContextEventsEnabler.
 */
package com.quarilix.server.deploy;

public class NdServiceQuestionsEventsEnabler extends NdClientContextEventsEnabler
{
    public NdServiceQuestionsEventsEnabler()
    {
        this(null);
    }

    public NdServiceQuestionsEventsEnabler(String[] aClientContextList)
    {
        super(aClientContextList);
    }
}
