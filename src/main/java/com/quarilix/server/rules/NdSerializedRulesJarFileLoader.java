package com.quarilix.server.rules;

import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.util.NdIOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * This loads a serialized rules project as a resource, found through a default class loading
 * context under the project location name. Such a project is never reported as changed.
 */
public class NdSerializedRulesJarFileLoader extends NdAbstractBaseSerializedRulesProjectLoader {

    /**
     * Constructor.<br>
     * @param deplConfig deployment configuration holding deployed Jar file
     * @param projLoaderName the name of the project if needed
     * @param defaultExecOverrides the default execution overrides setting
     */
    public NdSerializedRulesJarFileLoader(NdDeploymentManagerConfig deplConfig, String projLoaderName,
                                          int defaultExecOverrides) {
        super(deplConfig, projLoaderName, defaultExecOverrides);
    }

    /**
     * Constructor.<br>
     * @param deplConfig deployment configuration holding deployed Jar file
     * @param projLoaderName the name of the project if needed
     * @param defaultExecOverrides the default execution overrides setting
     * @param explicitExecOverrides a list of explicit overriding settings
     */
    public NdSerializedRulesJarFileLoader(NdDeploymentManagerConfig deplConfig, String projLoaderName,
                                          int defaultExecOverrides, String explicitExecOverrides) {
        super(deplConfig, projLoaderName, defaultExecOverrides, explicitExecOverrides);
    }

    /**
     * Constructor.<br>
     * @param config the Rules service config
     * @param projLoaderName the name of the project if needed
     * @param defaultExecOverrides the default agent execution overrides
     */
    public NdSerializedRulesJarFileLoader(NdServiceConfig config, String projLoaderName, int defaultExecOverrides) {
        super(config, projLoaderName, defaultExecOverrides);
    }

    /**
     * Constructor.<br>
     * @param config the Rules service config
     * @param projLoaderName the name of the project if needed
     * @param defaultExecOverrides the default agent execution overrides
     * @param explicitExecOverrides a list of explicit overriding settings against the defaults
     */
    public NdSerializedRulesJarFileLoader(NdServiceConfig config, String projLoaderName, int defaultExecOverrides,
                                          String explicitExecOverrides) {
        super(config, projLoaderName, defaultExecOverrides, explicitExecOverrides);
    }

    @Override
    public byte[] getSerializedProjectFileContents() {
        InputStream inputStream;

        inputStream = getSerializedProjectStream();
        try {
            // The whole stream is read. An IOException is wrapped as FailureLoadingProject, and
            // the stream is closed whether reading succeeds or fails.
            return NdIOUtil.readAllBytes(inputStream);
        } catch (IOException e) {
            throw new NdServerRuntimeException(NdStrings.getString("FailureLoadingProject"), e);
        } finally {
            if (inputStream != null) {
                NdIOUtil.closeSafely(inputStream);
            }
        }
    }

    @Override
    public InputStream getSerializedProjectStream() {
        NdDefaultClassLoadingContext classLoadingContext;
        InputStream inputStream;
        String resourceName;

        // A new default context is created on each call.
        classLoadingContext = new NdDefaultClassLoadingContext();
        resourceName = getProjectLocationName();
        inputStream = classLoadingContext.getResourceAsStream(resourceName);
        // A missing resource throws, so callers never get a null stream.
        if (inputStream == null) {
            throw new NdServerRuntimeException(NdStrings.formatOne("FailedToLoadProjectFromResource", resourceName));
        }
        return inputStream;
    }

    /**
     * Serialized project files loaded as resources are never reported as changed.
     * @return always false
     */
    @Override
    public boolean hasChanged() {
        return false;
    }

    @Override
    public Date getLastModified() {
        // A resource has no modification time here, so callers must accept null.
        return null;
    }
}
