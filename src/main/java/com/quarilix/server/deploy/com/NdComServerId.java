/*
 * Wraps a server id for COM while itself being an NdServerId, so it can be passed wherever a
 * server id is expected. The base class is built with a fixed name. The identity accessors, equals
 * and hashCode all read from the object stored by connect. Because of this, hashCode and the
 * identifier getters throw NullPointerException until connect has run.
 */
package com.quarilix.server.deploy.com;

import com.quarilix.server.base.NdServerId;
import com.quarilix.util.NdBaseObject;
import com.ms.com._Guid;

/**
 * COM wrapper for NdServerId.
 */
public class NdComServerId extends NdServerId implements NdComWrapper {
    public static final _Guid clsid =
        new _Guid("{E203234E-1CDB-4f68-B1C5-6AD7C2031D0F}");
    
    /**
     * Typed as Object and cast on each use by getServerId; a wrapped value that is not an
     * NdServerId throws ClassCastException there.
     */
    private Object serverId;
    private ComWrapperFactory comWrapperFactory;
    
    private NdServerId getServerId() {
        return (NdServerId)serverId;
    }
    
    protected ComWrapperFactory getComWrapperFactory() {
        return this.comWrapperFactory;
    }
    
    public NdComServerId() {
        // The base class gets a fixed name, but the overridden accessors below read the connected
        // id instead.
        super("Unknown");
    }
    
    @Override
    public void connect(Object serverId, ComWrapperFactory comWrapperFactory) {
        this.serverId = serverId;
        this.comWrapperFactory = comWrapperFactory;
    }
    
    @Override
    public NdComWrapper getComWrapper() {
        return this;
    }
    
    @Override
    public Object getJavaImplementation() {
        return serverId;
    }
    
    @Override
    public boolean isInstanceOf(String className) throws ClassNotFoundException {
        return Class.forName(className).isInstance(serverId);
    }
    
    @Override
    public NdComWrapper castTo(String className) throws ClassNotFoundException, ClassCastException {
        Class theClass = Class.forName(className);
        return this.comWrapperFactory.wrapAs(serverId, theClass);
    }
    
    @Override
    public String getClassName() {
        return serverId.getClass().getName();
    }   
    
    @Override
    public String toString() {
        return serverId.toString();
    }
    
    @Override
    public boolean equals(Object other) {
        // Unwrapping another wrapper first makes two wrappers of the same id equal, and also makes
        // a wrapper equal to the bare id it holds.
        Object otherUnwrapped = other;
        if (other instanceof NdComWrapper) {
            otherUnwrapped = ((NdComWrapper)other).getJavaImplementation();
        }
        return NdBaseObject.areEqual(getServerId(), otherUnwrapped);
    }
    
    @Override
    public int hashCode() {
        // Hashes the wrapped id, which keeps it in step with equals, since equals also compares
        // the wrapped id.
        return getServerId().hashCode();
    }
    
    @Override
    public String getIdentifierString() {
        return getServerId().getIdentifierString();
    }
    
    @Override
    public String getUniqueIdentifierString() {
        return getServerId().getUniqueIdentifierString();
    }
    
    @Override
    public String getConfigurationName() {
        return getServerId().getConfigurationName();
    }
    
    @Override
    public String getHostName() {
        return getServerId().getHostName();
    }
    
    @Override
    public String getDescription() {
        return getServerId().getDescription();
    }
}
