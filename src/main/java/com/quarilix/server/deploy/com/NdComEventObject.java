/*
 * Exposes a java.util.EventObject held as this object's Java implementation to COM callers,
 * returning its source re-wrapped through the wrapper factory.
 */
package com.quarilix.server.deploy.com;

import com.ms.com._Guid;

import java.util.EventObject;

public class NdComEventObject extends NdComJavaObject
{
    public static final _Guid clsid = new _Guid("{26D4D593-1A25-4d59-B293-580DFC896179}");


    public NdComEventObject()
    {
    }


    private EventObject getJavaEventObject()
    {
        return (EventObject) super.getJavaImplementation();
    }


    public NdComJavaObject getSource()
    {
        // The raw source is wrapped as Object, and the cast throws ClassCastException if the
        // factory returns anything other than an NdComJavaObject.
        return (NdComJavaObject) getComWrapperFactory()
            .wrapAs(getJavaEventObject().getSource(), Object.class);
    } 
}
