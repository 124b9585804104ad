/*
 * Holds the system-level connection settings for a deployment manager as string-keyed entries in
 * the inherited property store: protocol, host, port, RMI context factory, security principal and
 * credentials. The port is read and written as an Integer. The parent is a system definition.
 * withDefaults returns a wrapper that takes this object as its delegate and adds
 * environment-driven defaults. copyFrom runs the base copy first and then copies the six settings
 * from a template of the same type.
 */
package com.quarilix.server.deploygen.definitions;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;

public class NdDeploymentManagerSystemOptions extends NdDeploymentConfigDefinition
{
    /**
     * These keys are what the inherited get/set calls look values up by, so renaming one changes
     * where that setting is stored and found.
     */
    public static final String CONNECTION_PROTOCOL = "connectionProtocol";
    public static final String CONNECTION_PORT = "connectionPort";
    public static final String CONNECTION_HOST = "connectionHost";
    public static final String RMI_CONTEXT_FACTORY = "rmiContextFactory";
    public static final String SECURITY_PRINCIPAL = "securityPrincipal";
    public static final String SECURITY_CREDENTIALS = "securityCredentials";

    public NdDeploymentManagerSystemOptions()
    {
    }

    public NdDeploymentManagerSystemOptions(NdDeploymentEnvironmentMgr envMgr, NdSystemDefinition systemDefinition)
    {
        this(envMgr, systemDefinition, null);
    }

    public NdDeploymentManagerSystemOptions(NdDeploymentEnvironmentMgr envMgr, NdSystemDefinition systemDefinition, NdDeploymentManagerSystemOptions delegate)
    {
        super(envMgr, systemDefinition, delegate);
    }

    @Override
    public void copyFrom(NdConfigDefinition template) throws NdConfigurationException
    {
        super.copyFrom(template);
        // The template must be an NdDeploymentManagerSystemOptions; another type throws
        // ClassCastException after super.copyFrom has already run.
        NdDeploymentManagerSystemOptions ndDeploymentManagerSystemOptions = (NdDeploymentManagerSystemOptions) template;
        setConnectionProtocol(ndDeploymentManagerSystemOptions.getConnectionProtocol());
        // The port goes through the Integer getter and setter, so it is copied as a number rather
        // than as raw text.
        setConnectionPort(ndDeploymentManagerSystemOptions.getConnectionPort());
        setConnectionHost(ndDeploymentManagerSystemOptions.getConnectionHost());
        setRmiContextFactory(ndDeploymentManagerSystemOptions.getRmiContextFactory());
        setSecurityPrincipal(ndDeploymentManagerSystemOptions.getSecurityPrincipal());
        setSecurityCredentials(ndDeploymentManagerSystemOptions.getSecurityCredentials());
    }

    @Override
    public void accept(NdConfigDefinitionVisitor visitor)
    {
        visitor.visit(this);
    }

    NdSystemDefinition getParentSystemDefinition()
    {
        // The cast assumes the parent was set as a system definition; any other parent type throws
        // ClassCastException.
        return (NdSystemDefinition) getParentDefinition();
    }

    NdDeploymentManagerSystemOptions withDefaults(NdSystemDefinition delegate, NdConfigDefaultsContext defaultsContext)
    {
        // Each call builds a new wrapper around this object. With a null context, the wrapper
        // builds its own context from the given system definition.
        return new NdDeploymentManagerSystemOptionsWithDefaults(getEnvironmentMgr(), delegate, this, defaultsContext);
    }

    public String getConnectionProtocol()
    {
        return get(CONNECTION_PROTOCOL);
    }

    public void setConnectionProtocol(String connectionProtocol)
    {
        set(CONNECTION_PROTOCOL, connectionProtocol);
    }

    public String getConnectionHost()
    {
        return get(CONNECTION_HOST);
    }

    public void setConnectionHost(String connectionHost)
    {
        set(CONNECTION_HOST, connectionHost);
    }

    public Integer getConnectionPort()
    {
        return getInteger(CONNECTION_PORT);
    }

    public void setConnectionPort(Integer connectionPort)
    {
        setInteger(CONNECTION_PORT, connectionPort);
    }

    public String getRmiContextFactory()
    {
        return get(RMI_CONTEXT_FACTORY);
    }

    public void setRmiContextFactory(String rmiContextFactory)
    {
        set(RMI_CONTEXT_FACTORY, rmiContextFactory);
    }

    public String getSecurityCredentials()
    {
        return get(SECURITY_CREDENTIALS);
    }

    public void setSecurityCredentials(String securityCredentials)
    {
        set(SECURITY_CREDENTIALS, securityCredentials);
    }

    public String getSecurityPrincipal()
    {
        return get(SECURITY_PRINCIPAL);
    }

    public void setSecurityPrincipal(String securityPrincipal)
    {
        set(SECURITY_PRINCIPAL, securityPrincipal);
    }
}
