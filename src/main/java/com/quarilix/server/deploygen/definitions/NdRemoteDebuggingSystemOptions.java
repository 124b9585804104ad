/*
 * Holds the remote-debugging connection settings of a system definition as four string-keyed
 * properties (context factory class, host, port and protocol), read and written through the
 * inherited get, getInteger and set. copyFrom first runs the superclass copy, then copies each of
 * the four values from another instance of this type. createWithDefaults wraps this object in a
 * subclass that layers defaults over it. accept calls the visitor's overload for this type.
 */
package com.quarilix.server.deploygen.definitions;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;

public class NdRemoteDebuggingSystemOptions extends NdDeploymentConfigDefinition {
    /**
     * Property keys under which the four connection values are stored and looked up.
     */
    public static final String CONTEXT_FACTORY_CLASS = "debug.contextFactoryClass";
    public static final String CONNECTION_HOST = "debug.connectionHost";
    public static final String CONNECTION_PORT = "debug.connectionPort";
    public static final String CONNECTION_PROTOCOL = "debug.connectionProtocol";
    
    public NdRemoteDebuggingSystemOptions() {
    }
    
    public NdRemoteDebuggingSystemOptions(NdDeploymentEnvironmentMgr envMgr, NdSystemDefinition sysDef) {
        this(envMgr, sysDef, null);
    }
    
    public NdRemoteDebuggingSystemOptions(NdDeploymentEnvironmentMgr envMgr, NdSystemDefinition sysDef, 
                                   NdRemoteDebuggingSystemOptions delegate) {
        super(envMgr, sysDef, delegate);
    }
    
    @Override
    public void copyFrom(NdConfigDefinition delegate)
            throws NdConfigurationException
    {
        super.copyFrom(delegate);
        // Throws ClassCastException if the delegate is some other NdConfigDefinition subtype, and
        // by then the superclass copy has already run.
        NdRemoteDebuggingSystemOptions delegateCast = (NdRemoteDebuggingSystemOptions)delegate;
        
        // Values go through the public getters and setters, so the port is read back as an Integer
        // and stored again as its decimal string.
        setConnectionContextFactoryClass(delegateCast.getConnectionContextFactoryClass());
        setConnectionHost(delegateCast.getConnectionHost());
        setConnectionPort(delegateCast.getConnectionPort());
        setConnectionProtocol(delegateCast.getConnectionProtocol());
    }
    
    @Override
    public void accept(NdConfigDefinitionVisitor visitor) {
        visitor.visit(this);
    }
    
    /**
     * The returned wrapper gets this object as its delegate, together with the given sysDef and
     * defaults context.
     */
    NdRemoteDebuggingSystemOptions createWithDefaults(NdSystemDefinition sysDef,
            NdConfigDefaultsContext context)
    {
        return new NdRemoteDebuggingSystemOptionsWithDefaults(getEnvironmentMgr(),
                                                              sysDef, this, context);
    }
    
    public String getConnectionContextFactoryClass() {
        return get(CONTEXT_FACTORY_CLASS);
    }

    /**
     * The cast assumes the parent definition is an NdSystemDefinition and throws
     * ClassCastException otherwise.
     */
    NdSystemDefinition getParentSystemDefinition() {
        return (NdSystemDefinition)getParentDefinition();
    }

    public void setConnectionContextFactoryClass(String contextFactoryClass) {
        set(CONTEXT_FACTORY_CLASS, contextFactoryClass);
    }
    
    public String getConnectionHost() {
        return get(CONNECTION_HOST);
    }
    
    public void setConnectionHost(String host) {
        set(CONNECTION_HOST, host);
    }
    
    public Integer getConnectionPort() {
        return getInteger(CONNECTION_PORT);
    }
    
    /**
     * The port is stored as its decimal string; a null port clears it.
     * copyFrom passes null if the delegate has no port.
     */
    public void setConnectionPort(Integer port) {
        set(CONNECTION_PORT, port == null ? null : port.toString());
    }
    
    public String getConnectionProtocol() {
        return get(CONNECTION_PROTOCOL);
    }
    
    public void setConnectionProtocol(String protocol) {
        set(CONNECTION_PROTOCOL, protocol);
    }
    
    /**
     * Sets all four values in the order factory class, protocol, host, port, and none of these
     * calls is skipped.
     */
    public void setConnection(String contextFactoryClass, String protocol, String host, int port) {
        setConnectionContextFactoryClass(contextFactoryClass);
        setConnectionProtocol(protocol);
        setConnectionHost(host);
        // The primitive port is boxed, so the call never passes null and always stores a port
        // string, for example 8000 becomes "8000".
        setConnectionPort(new Integer(port));
    }
}
