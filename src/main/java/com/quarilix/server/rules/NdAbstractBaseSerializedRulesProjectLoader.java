/*
 * Keeps the location, flags, id and optional execution-environment descriptor of a serialized
 * rules project and turns its bytes into a server rules agent. getSerializedAgent takes the data
 * from the subclass's stream when useStream is set, and from file contents otherwise. It wraps the
 * data in a buffered stream and loads the compiled agent, passing the descriptor as a ProductScope
 * when one exists. Only a rules service config can supply a descriptor; deployment-manager
 * construction leaves it null.
 */
package com.quarilix.server.rules;

import com.quarilix.objects.base.ProductScope;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdNonMarkBufferedInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Provides a simple way to load serialized projects. The loader can be used
 * for loading a project at either the service or deployment manager level.
 * They differ only in their constructors.
 */
abstract public class NdAbstractBaseSerializedRulesProjectLoader implements NdSerializedRulesProjectLoader, NdSerializedRulesProjectRemoteLoader {
    
    /**
     * Constructor used when loading project at service level.
     */
    public NdAbstractBaseSerializedRulesProjectLoader(NdServiceConfig servConfig, String projectLocation, int executionFlags) {
        this(servConfig, projectLocation, executionFlags, null);
    }

    public NdAbstractBaseSerializedRulesProjectLoader(NdServiceConfig servConfig, String projectLocation, int executionFlags, String id) {
         // The override is read only when servConfig is an NdRulesServiceConfig; any other config,
         // including null, leaves the descriptor null.
         String descriptor = (servConfig instanceof NdRulesServiceConfig) ? ((NdRulesServiceConfig)servConfig).executionEnvironmentDescriptorOverride() : null ;   
        initialize(projectLocation, executionFlags, id, descriptor);
    }
    
    
    /**
     * Constructor used when loading project at deployment manager level.
     */
    public NdAbstractBaseSerializedRulesProjectLoader(NdDeploymentManagerConfig mgrConfig, String projectLocation, int executionFlags) {
        this(mgrConfig, projectLocation, executionFlags, null);
    }

    public NdAbstractBaseSerializedRulesProjectLoader(NdDeploymentManagerConfig mgrConfig, String projectLocation, int executionFlags, String id) {
        initialize(projectLocation, executionFlags, id, null);
    }

    private void initialize(String projectLocation, int executionFlags, String id, String envDescriptor) {
        this.projectLocation = projectLocation;
        this.executionFlags = executionFlags;
        // A null id falls back to the location, so location "proj/a.ser" with no id gives id
        // "proj/a.ser".
        this.projectId = id != null ? id : this.projectLocation ;
        this.executionEnvironmentDescriptor = envDescriptor;
  }     

    
    private String projectLocation;
    private int executionFlags;
    private String projectId;
    private String executionEnvironmentDescriptor;
    
    protected String getProjectLocationName() {
        return projectLocation;
    }


    @Override
    public NdServerRulesAgent getSerializedAgent(NdClassLoadingContext cl) {
        InputStream is = null;
        InputStream isUnderline = null;
        NdServerRulesAgent serializedAgent = null;
        try {
            // useStream defaults to false, so the byte-array path is taken unless
            // setUseStream(true) was called beforehand.
            if(getUseStream()) {
                isUnderline = getSerializedProjectStream();
            } else {
                byte[] bytes = getSerializedProjectFileContents();
                isUnderline = new ByteArrayInputStream(bytes);
            }
            // The stream wrapper depends on the .NET environment: NdNonMarkBufferedInputStream
            // only when .NET support is enabled and reports that a non-mark stream is required.
            if (NdDotNETLib.isDotNETSupportEnabled() && NdDotNETLib.getEnvironmentSupport().isNonMarkStreamRequired()) {
                is = new NdNonMarkBufferedInputStream(isUnderline);
            } else {
                is = new BufferedInputStream(isUnderline);
            }
            // With a descriptor, the agent is loaded under a ProductScope built from it; without
            // one, the three-argument overload is used.
            if (executionEnvironmentDescriptor != null) {
                serializedAgent = NdServerRulesAgent.loadCompiled(is, executionFlags, cl, new ProductScope(executionEnvironmentDescriptor));
            } else {
                serializedAgent = NdServerRulesAgent.loadCompiled(is, executionFlags, cl);
            }
        } catch (Exception e) {
            // Any exception from reading the data or loading the agent is rethrown as
            // NdServerRuntimeException naming the project location, with the original as cause.
            throw new NdServerRuntimeException(NdStrings.formatOne("FailureLoadingProject", 
                      getProjectLocationName()),e);
        } finally {
            // Runs on success and failure alike, closing the wrapping stream once loading is over.
            NdIOUtil.closeSafely(is);
        }
        return serializedAgent;
    }

    @Override
    public String getId() {
        return projectId;
    }

    @Override
    public void setId(String id) {
        projectId = id;
    }
    /**
     * Defaults to false, which selects the file-contents path in getSerializedAgent.
     */
    private boolean useStream;

    public boolean getUseStream() {
        return useStream;
    }

    public void setUseStream(boolean useStream) {
        this.useStream = useStream;
    }

    /**
     * Supplies the data only when useStream is true; the caller closes it through the buffering
     * wrapper.
     */
    public abstract InputStream getSerializedProjectStream();

}
