/* Stand-in for the rule engine (not rebuilt here): a text printed by a script. */
package com.quarilix.engines.rules;

import java.util.EventObject;

public class NdPrintEvent extends EventObject
{
    private final String message;

    public NdPrintEvent(Object source, String message)
    {
        super(source);
        this.message = message;
    }

    public String getMessage() { return message; }
}
