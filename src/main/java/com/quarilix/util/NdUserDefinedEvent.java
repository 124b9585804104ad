package com.quarilix.util;

import java.util.EventObject;

/**
 * An event fired by rules code, with a type, a message and any user data.
 */
public class NdUserDefinedEvent extends EventObject {

    private final String eventType;
    private final String message;
    private final Object userData;

    public NdUserDefinedEvent(Object source, String eventType, String message, Object userData) {
        super(source);
        this.eventType = eventType;
        this.message = message;
        this.userData = userData;
    }

    public String getEventType() {
        return eventType;
    }

    public String getMessage() {
        return message;
    }

    public Object getUserData() {
        return userData;
    }

    /** "type: message (data)", leaving out the parts that are null. */
    public static String getUnlocalizedDescription(String eventType, String message, Object userData) {
        StringBuilder sb = new StringBuilder();
        if (eventType != null) {
            sb.append(eventType).append(": ");
        }
        if (message != null) {
            sb.append(message);
        }
        if (userData != null) {
            sb.append(" (").append(userData).append(')');
        }
        return sb.toString().trim();
    }

    public String toString() {
        return getUnlocalizedDescription(eventType, message, userData);
    }
}
