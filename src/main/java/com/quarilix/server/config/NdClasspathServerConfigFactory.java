/*
 * Loads a server configuration from a resource found through a class-loading context, and parses
 * it with the default loader bound to that same context.
 */
package com.quarilix.server.config;

import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.server.base.NdServerException;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdIOUtil;

import java.io.InputStream;

/**
 *
 * <p>The {@link NdClasspathServerConfigFactory} provides an {@link
 * NdServerConfig} instance based on an {@link NdServerConfig}
 * description in the classpath.</p>
 *
 */
public class NdClasspathServerConfigFactory
    implements NdServerConfigFactory
{
    public NdClasspathServerConfigFactory(String resourcePath, NdClassLoadingContext classLoadingContext) {
        this.resourcePath = resourcePath;
        this.classLoadingContext = classLoadingContext;
    }

    /**
     * Uses a default class-loading context when none is given.
     */
    public NdClasspathServerConfigFactory(String resourcePath) {
        this(resourcePath, new NdDefaultClassLoadingContext());
    }

    @Override
    public NdServerConfig getServerConfig()
        throws NdServerException {
        InputStream is = classLoadingContext.getResourceAsStream(resourcePath);
        // A missing resource comes back as null and is reported as NdServerException naming the
        // path, so null never reaches the loader.
        if (is == null) {
            throw new NdServerException(NdStrings.formatWithArg("FailedToLoadServerConfigurationFromResource", resourcePath));
        }
        try {
            return NdServerConfigLoader.getDefaultServerConfigLoader(classLoadingContext).load(is);
        } finally {
            NdIOUtil.closeSafely(is);
        }
    }

    private final String resourcePath;
    private final NdClassLoadingContext classLoadingContext;
}
