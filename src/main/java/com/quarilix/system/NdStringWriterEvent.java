package com.quarilix.system;

import java.util.EventObject;

/**
 * The text written to a monitored stream since its previous flush.
 */
public class NdStringWriterEvent extends EventObject
{
    public NdStringWriterEvent(Object source, String contents)
    {
        super(source);
        this.contents = contents;
    }

    public String getContents()
    {
        return contents;
    }

    private final String contents;
}
