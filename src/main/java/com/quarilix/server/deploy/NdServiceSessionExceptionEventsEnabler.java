/*
 * Has no members beyond constructors; each forwards its client context array, null by default, to
 * NdClientContextEventsEnabler.
 */
package com.quarilix.server.deploy;

public class NdServiceSessionExceptionEventsEnabler extends NdClientContextEventsEnabler
{
    public NdServiceSessionExceptionEventsEnabler()
    {
        this(null);
    }

    public NdServiceSessionExceptionEventsEnabler(String[] aClientContextList)
    {
        super(aClientContextList);
    }
}
