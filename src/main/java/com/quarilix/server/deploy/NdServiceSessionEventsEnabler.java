/*
 * Only forwards construction: the no-argument form delegates with null, and the other passes its
 * array to the superclass.
 */
package com.quarilix.server.deploy;

public class NdServiceSessionEventsEnabler extends NdClientContextEventsEnabler
{
    public NdServiceSessionEventsEnabler()
    {
        this(null);
    }

    public NdServiceSessionEventsEnabler(String[] aClientContextList)
    {
        super(aClientContextList);
    }
}
