/*
 * Inherits all behaviour from NdClientContextEventsEnabler; the default constructor chains through
 * the array constructor with a null list.
 */
package com.quarilix.server.deploy;

public class NdServiceUserDefinedEventsEnabler extends NdClientContextEventsEnabler
{
    public NdServiceUserDefinedEventsEnabler()
    {
        this(null);
    }

    public NdServiceUserDefinedEventsEnabler(String[] aClientContextList)
    {
        super(aClientContextList);
    }
}
