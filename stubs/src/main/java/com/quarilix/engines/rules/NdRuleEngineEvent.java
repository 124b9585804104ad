/* Stand-in for the rule engine (not rebuilt here): base of the events a script context sends to its listeners. */
package com.quarilix.engines.rules;

import java.util.EventObject;

public class NdRuleEngineEvent extends EventObject
{
    public static final int FUNCTIONAL_ITEM_ENTERED = 1;
    public static final int FUNCTIONAL_ITEM_EXITED = 2;
    public static final int OBJECT_CREATED = 3;
    public static final int OBJECT_DELETED = 4;
    public static final int OBJECT_POSTED = 5;
    public static final int PROPERTY_CHANGED = 6;
    public static final int EVALUATION_ERROR = 7;
    private static final String[] CODE_NAMES = { "UNKNOWN", "FUNCTIONAL_ITEM_ENTERED", "FUNCTIONAL_ITEM_EXITED",
        "OBJECT_CREATED", "OBJECT_DELETED", "OBJECT_POSTED", "PROPERTY_CHANGED", "EVALUATION_ERROR" };

    private final int eventCode;
    private final String message;

    protected NdRuleEngineEvent(Object source, int eventCode, String message)
    {
        super(source);
        this.eventCode = eventCode;
        this.message = message;
    }

    public int getEventCode() { return eventCode; }

    public String getFormattedMessage() { return message; }

    /** The constant name of an event code, "UNKNOWN" for other codes. */
    public static String getUnlocalizedEventCodeString(int code)
    {
        return code > 0 && code < CODE_NAMES.length ? CODE_NAMES[code] : CODE_NAMES[0];
    }
}
