/*
 * Holds the debugging settings of a rules service: whether debugging is on, the connection host,
 * port, protocol, name and context factory class, what to do when the connection fails, and a
 * session debug filter factory. readResource and writeResource hand the whole object to the
 * default server config loader and writer, which fill it from or turn it into an NdDynObjObject;
 * useInConfig accepts every property.
 */
package com.quarilix.server.rules;

import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.config.NdConfigItem;
import com.quarilix.server.config.NdServerConfigLoader;
import com.quarilix.server.config.NdServerConfigWriter;
import com.quarilix.server.config.NdServiceSessionDebugFilterFactory;

import java.beans.IntrospectionException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

public class NdRulesServiceDebugConfig
implements Serializable, NdConfigItem
{
    /**
     * Values for setFailedConnectionPolicy; the field defaults to 0, so a new instance uses
     * FAILED_CONNECTION_POLICY_IGNORE. The setter does not check the range.
     */
    public static final int FAILED_CONNECTION_POLICY_IGNORE = 0;
    public static final int FAILED_CONNECTION_POLICY_NOTIFY = 1;
    public static final int FAILED_CONNECTION_POLICY_THROW = 2;
    private boolean debuggingEnabled;
    private String connectionHost;
    private int connectionPort;
    private String connectionProtocol;
    private String connectionName;
    private int failedConnectionPolicy;
    private NdServiceSessionDebugFilterFactory serviceSessionDebugFilterFactory;
    private String connectionContextFactoryClass;

    /**
     * Debugging starts enabled, with no host and port -1; protocol, name, context factory class
     * and filter factory start null.
     */
    public NdRulesServiceDebugConfig()
    {
        debuggingEnabled = true;
        connectionHost = null;
        connectionPort = -1;
    }

    public void setDebuggingEnabled(boolean debuggingEnabled)
    {
        this.debuggingEnabled = debuggingEnabled;
    }

    public boolean isDebuggingEnabled()
    {
        return debuggingEnabled;
    }

    public void setConnectionHost(String connectionHost)
    {
        this.connectionHost = connectionHost;
    }

    public String getConnectionHost()
    {
        return connectionHost;
    }

    public void setConnectionPort(int connectionPort)
    {
        this.connectionPort = connectionPort;
    }

    public int getConnectionPort()
    {
        return connectionPort;
    }

    public void setConnectionProtocol(String connectionProtocol)
    {
        this.connectionProtocol = connectionProtocol;
    }

    public String getConnectionProtocol()
    {
        return connectionProtocol;
    }

    public void setConnectionName(String connectionName)
    {
        this.connectionName = connectionName;
    }

    public String getConnectionName()
    {
        return connectionName;
    }

    public void setConnectionContextFactoryClass(String connectionContextFactoryClass)
    {
        this.connectionContextFactoryClass = connectionContextFactoryClass;
    }

    public String getConnectionContextFactoryClass()
    {
        return connectionContextFactoryClass;
    }

    public void setFailedConnectionPolicy(int failedConnectionPolicy)
    {
        this.failedConnectionPolicy = failedConnectionPolicy;
    }

    public int getFailedConnectionPolicy()
    {
        return failedConnectionPolicy;
    }

    public NdServiceSessionDebugFilterFactory getServiceSessionDebugFilterFactory()
    {
        return serviceSessionDebugFilterFactory;
    }

    public void setServiceSessionDebugFilterFactory(NdServiceSessionDebugFilterFactory serviceSessionDebugFilterFactory)
    {
        this.serviceSessionDebugFilterFactory = serviceSessionDebugFilterFactory;
    }

    /**
     * Populates this object's properties from resource through the shared default loader; the five
     * checked reflection and loading exceptions it can raise are rethrown wrapped in
     * NdServerRuntimeException, so callers need no checked handling.
     */
    public void readResource(NdDynObjObject resource)
    {
        try
        {
            NdServerConfigLoader.getDefaultServerConfigLoader().readResource(this, resource);
        }
        catch (InvocationTargetException e)
        {
            throw new NdServerRuntimeException(e);
        }
        catch (IllegalAccessException e)
        {
            throw new NdServerRuntimeException(e);
        }
        catch (InstantiationException e)
        {
            throw new NdServerRuntimeException(e);
        }
        catch (IntrospectionException e)
        {
            throw new NdServerRuntimeException(e);
        }
        catch (ClassNotFoundException e)
        {
            throw new NdServerRuntimeException(e);
        }
    }

    /**
     * Builds a new resource from this object's current properties through the default writer,
     * wrapping the same five exceptions as readResource.
     */
    @Override
    public NdDynObjObject writeResource()
    {
        NdDynObjObject resource;
        try
        {
            resource = NdServerConfigWriter.getDefaultServerConfigWriter().writeResource(this);
        }
        catch (InvocationTargetException e)
        {
            throw new NdServerRuntimeException(e);
        }
        catch (IllegalAccessException e)
        {
            throw new NdServerRuntimeException(e);
        }
        catch (InstantiationException e)
        {
            throw new NdServerRuntimeException(e);
        }
        catch (IntrospectionException e)
        {
            throw new NdServerRuntimeException(e);
        }
        catch (ClassNotFoundException e)
        {
            throw new NdServerRuntimeException(e);
        }
        return resource;
    }

    /**
     * Answers true for any property name, including names this class does not have.
     */
    public boolean useInConfig(String property)
    {
        return true;
    }
}
