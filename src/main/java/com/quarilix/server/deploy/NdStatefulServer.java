package com.quarilix.server.deploy;

import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.local.NdLocalServerException;

public class NdStatefulServer extends NdAsynchronousStatefulServer
{
    /**
     * All construction and configuration is done by NdAsynchronousStatefulServer; this class adds
     * only typed factory methods.
     */
    public NdStatefulServer(NdServerConfig aConfig) throws NdLocalServerException
    {
        super(aConfig);
    }

    protected NdStatefulServer() throws NdLocalServerException
    {
        super();
    }

    /**
     * A static factory method create a new server based on the specified
     * stateful server configuration settings and returning a reference to that
     * newly created server.
     *
     * @param aConfig The stateful server configuration settings.
     *
     * @return A reference to the newly created stateful server.
     *
     * @throws NdLocalServerException
     */
    public static NdStatefulServer createStatefulServer(NdServerConfig aConfig) throws NdLocalServerException
    {
        // The cast is not caught here, so a configuration that builds some other server type
        // surfaces as a raw ClassCastException, unlike the stateless factories.
        return (NdStatefulServer) createAsynchronousStatefulServer(aConfig);
    }

    /**
     * A static factory method create a new server based on the specified stateful
     * server configuration file and returning a reference to that newly created server.
     *
     * @param aFileName Name of the stateful server configuration file.
     *
     * @return A reference to the newly created stateful server.
     *
     * @throws NdLocalServerException
     *
     * @see NdServerConfig
     */
    public static NdStatefulServer createStatefulServer(String aFileName) throws NdLocalServerException
    {
        // Same uncaught cast as above; the file name is passed straight to the superclass factory.
        return (NdStatefulServer) createAsynchronousStatefulServer(aFileName);
    }

    /**
     * A static factory method create a new server based on the specified stateful
     * server configuration file and a list of additional configuration arguments
     * and returning a reference to that newly created server.
     *
     * @param aFileName Name of the stateful server configuration file.
     * @param aArgs additional configuration arguments.
     *
     * @return A reference to the newly created stateful server.
     *
     * @throws NdLocalServerException
     *
     * @see NdServerConfig
     */
    public static NdStatefulServer createStatefulServer(String aFileName, Object[] aArgs) throws NdLocalServerException
    {
        // Same uncaught cast as above; aArgs is passed on without being checked.
        return (NdStatefulServer) createAsynchronousStatefulServer(aFileName, aArgs);
    }

    /**
     * A static factory method create a new server based on the default
     * configuration and returning a reference to that newly created server.
     *
     * @return A reference to the new stateful server.
     *
     * @throws NdLocalServerException
     *
     * @see NdServerConfig
     */
    public static NdStatefulServer createStatefulServer() throws NdLocalServerException
    {
        // Same uncaught cast as above, using the default configuration.
        return (NdStatefulServer) createAsynchronousStatefulServer();
    }
}
