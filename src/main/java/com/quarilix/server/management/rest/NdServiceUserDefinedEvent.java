/*
 * Carries a user-defined service event to REST clients with its message, type and user data, plus
 * the data's class name so the data can be rebuilt after transport. A process-wide set records
 * each non-null class name seen by the copying constructor. getUserData loads a class by name only
 * when that name is in the set, and caches the rebuilt object in a field that JAXB skips.
 */
package com.quarilix.server.management.rest;

import com.quarilix.util.NdUserDefinedEvent;
import com.quarilix.util.NdWrappedRuntimeException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class NdServiceUserDefinedEvent {
    private String message;
    private String eventType;
    private Object userData;
    private String userDataClassName;

    /**
     * This is null after deserialization, which makes getUserData convert the raw data on its
     * first call.
     */
    @XmlTransient
    private Object cachedUserData;

    public static final String EVENT_TYPE_USER_DEFINED = "UserDefinedEvent";

    /** The classes of the user data that this process put into events: the only ones loaded back by name. */
    private static final Set<String> userDataClassNames = ConcurrentHashMap.newKeySet();

    public NdServiceUserDefinedEvent() {
    }

    public NdServiceUserDefinedEvent(com.quarilix.server.base.NdServiceUserDefinedEvent userDefinedEvent) {
        this.message = userDefinedEvent.getMessage();
        this.eventType = userDefinedEvent.getEventType();
        this.userData = userDefinedEvent.getUserData();
        this.cachedUserData = this.userData;
        // Recording the name here lets a copy deserialized later in this process rebuild its data.
        // Null data leaves both the name and the set untouched.
        this.userDataClassName = this.userData != null ? this.userData.getClass().getName() : null;
        if (this.userDataClassName != null)
            userDataClassNames.add(this.userDataClassName);
    }


    public String getMessage() {
        return message;
    }

    public String getEventType() {
        return eventType;
    }

    public String getUserDataClassName() {
        return userDataClassName;
    }

    public Object getUserData() {
        Object data = this.cachedUserData;
        if (data == null && userData != null) {
            // Deserialized user data arrives as a map; convert it back to its original class,
            // if it is the class of user data that this process sent
            if (userData instanceof Map) {
                Class clazz;
                try {
                    // A name this process never recorded fails the same way as an unknown class,
                    // wrapped in NdWrappedRuntimeException.
                    if (!userDataClassNames.contains(userDataClassName))
                        throw new ClassNotFoundException(userDataClassName);
                    clazz = Class.forName(userDataClassName);
                } catch (ClassNotFoundException e) {
                    throw new NdWrappedRuntimeException(e);
                }
                // Jackson maps the map's entries onto a new instance of the class, so a map
                // {name=x} becomes an object whose name property is x.
                data = new ObjectMapper().convertValue(userData, clazz);
            } else
                data = userData;
            cachedUserData = data;
        }
        return data;
    }

    @Override
    public String toString() {
        return NdUserDefinedEvent.getUnlocalizedDescription(this.eventType, this.message, getUserData());
    }
}
