/*
 * Declares how callers obtain the server configuration, which may fail with NdServerException.
 */
package com.quarilix.server.config;

import com.quarilix.server.base.NdServerException;

public interface NdServerConfigFactory
{
    public NdServerConfig getServerConfig() throws NdServerException;
}
