/*
 * Compiles a rules project into serialized bytes for the deployment manager and keeps a
 * per-project cache of the result. getCompiledSerializedProject picks a cache manager and returns
 * cached bytes when it can. Otherwise it takes a mutex chosen by the configured serialization
 * mode, checks the cache again, loads the project resource, and compiles either through a
 * Kubernetes job or locally, then writes the bytes back to the cache. Local compilation goes
 * through the compileDeploymentManagerProject overloads, which all lead to one method that builds
 * a compiled agent, may run the deploy client context's compile step for external type
 * descriptors, and saves the result to the output stream. Every instance shares static state: the
 * compilation lock, the built-ins flag, the Kubernetes job semaphore and the per-project lock map.
 */
package com.quarilix.server.deploy.manager;

import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.objects.java5.CompilationStatistics;
import com.quarilix.security.NdPrivilegedExceptionAction;
import com.quarilix.security.SecurityContext;
import com.quarilix.security.SecurityContextProvider;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServerId;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceClientContext;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.base.NdServiceSessionId;
import com.quarilix.server.config.ConfigItemXmlSerializer;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServiceClientContextFactory;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.deploy.NdDeployServiceClientContext;
import com.quarilix.server.deploy.dmp.NdDMPDeploymentUtil;
import com.quarilix.server.deploy.dmp.NdDMPFileProjectCacheStore;
import com.quarilix.server.deploy.dmp.k8sjob.NdDMK8sJobConstants;
import com.quarilix.server.deploy.dmp.k8sjob.NdDMK8sJobProvider;
import com.quarilix.server.deploy.dmp.k8sjob.NdDMK8sUtil;
import com.quarilix.server.deploy.dmp.k8sjob.NdK8sJobException;
import com.quarilix.server.deploy.dmp.k8sjob.NdK8sJobTerminationException;
import com.quarilix.server.deploy.manager.cache.NdProjectCacheManager;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceClientContext;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceClientContextFactory;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.server.local.NdLocalServiceExecContext;
import com.quarilix.server.rules.ModifiableResource;
import com.quarilix.server.rules.NdRulesProjectLoader;
import com.quarilix.server.rules.NdRulesServiceConfig;
import com.quarilix.server.rules.NdRulesServiceDebugConfig;
import com.quarilix.server.rules.NdScriptRulesServiceAgent;
import com.quarilix.server.rules.NdServerRulesAgent;
import com.quarilix.server.rules.RulesEngineFactory;
import com.quarilix.system.NdMutex;
import com.quarilix.system.NdMutexManager;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdJavaExtensibleClassLoadingContext;
import com.quarilix.util.NdSerializationException;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.progress.NdNullProgressMonitor;
import com.quarilix.util.progress.NdProgressMonitor;
import com.fico.dmp.context.DMPContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * @exclude
 */
public class NdDeploymentManagerProjectCompiler {

    /**
     * Flag value given to the NdServiceSessionId of the one-off execution context that
     * compileDeploymentManagerProject builds for the client-context compile step.
     */
    private static final int NO_FLAG = 0;

	/**
	 * Per-instance request for progress messages; isVerbose also reports true whenever debug mode
	 * is enabled system-wide.
	 */
	private boolean verbose = false;
	/**
	 * Shared by all instances. When true, each compiled agent gets a new RulesEngineFactory as its
	 * built-ins execution support factory; when false, null is set explicitly.
	 */
	private static boolean builtInsSupportEnabled = true;
	/**
	 * When left null by the no-argument constructor, createCompiledAgent gives every agent the
	 * descriptor "nd.server.rules" instead.
	 */
	private String executionEnvironmentDescriptor = null;

    // Serializes project compilation across all compiler instances.
    private static class CompilationLock {
    }

    /**
     * A single static monitor, so the agent build, client-context compile and save in
     * compileDeploymentManagerProject run one at a time across all instances. This holds whatever
     * mutex mode getCompiledSerializedProject has chosen.
     */
    private static CompilationLock compilationLock = new CompilationLock();

    /**
     * The key every project shares in COMPILATION_SERIALIZATION_MODE_ALL, so all compilations
     * through the mutex manager wait on the same mutex.
     */
    private static final String COMPILATION_SERIALIZATION_MODE_ALL_KEY = "COMPILATION_SERIALIZATION_MODE_ALL";
	
    public NdDeploymentManagerProjectCompiler(){
    }

    /**
     * Sets the execution environment descriptor that every agent built by this instance receives,
     * in place of the default.
     */
    public NdDeploymentManagerProjectCompiler(String executionEnvironmentDescriptor){
    	this.executionEnvironmentDescriptor = executionEnvironmentDescriptor;
    }
    
	/**
	 * Combines the instance flag with the global debug setting. setVerbose(false) therefore cannot
	 * silence the messages while debug mode is enabled.
	 */
	public boolean isVerbose() {
        boolean tempVerbose = verbose;
        if (NdSystemProperties.isDebugModeEnabled())
            tempVerbose = true;
		return tempVerbose;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

    /**
     * Linear search of the server's service configs by name. It returns the first match cast to
     * NdRulesServiceConfig, or null when no config has that name.
     */
    private NdRulesServiceConfig findRulesServiceConfig(NdServerConfig serverConfig,
        String serviceName
    ) {
        NdRulesServiceConfig rulesServiceConfig = null;

        NdServiceConfig[] serviceConfigs = serverConfig.getServiceConfig();

        for (int index = 0; index < serviceConfigs.length; index++) {
            // serviceName is the receiver of equals, so it must not be null; a config whose name
            // is null simply does not match.
            if (serviceName.equals(serviceConfigs[index].getName())) {
                rulesServiceConfig = (NdRulesServiceConfig)serviceConfigs[index];

                break;
            }
        }

        return rulesServiceConfig;
    }

    /**
     * Builds a server rules agent for the resource, applies every setting, loads the project,
     * compiles it and clears the external caches, then returns it ready for saveCompiled. All
     * setters run before loadProject and compile.
     */
    private NdServerRulesAgent createCompiledAgent(
        NdProjectResource resource,
        boolean    useSystemScript,
        boolean    isDebuggingEnabled,
        boolean    isNativeTraceEnabled,
        int propertyMappingLevel,
        int javaCompilerSelectOrder,
        NdProgressMonitor monitor
    ) throws
        NdResourceException,
        NdCompilationException,
        NoSuchMethodException,
        IllegalAccessException,
        InvocationTargetException,
        ClassNotFoundException,
        InstantiationException {
        NdServerRulesAgent rulesAgent =
            NdServerRulesAgent.createServerRulesAgent(resource);

        rulesAgent.setJavaCompilerSelectOrder(javaCompilerSelectOrder);

        // Set the environment descriptor based on if it is explicitly set or the default is used.
        if(executionEnvironmentDescriptor != null){
        	rulesAgent.setExecutionEnvironmentDescriptor(executionEnvironmentDescriptor);
        }else{
        	rulesAgent.setExecutionEnvironmentDescriptor("nd.server.rules");
        }

        rulesAgent.setUseSystemScript(useSystemScript);

        // Remote debugging takes precedence over native trace. If both flags are true, only remote
        // debugging is enabled and native trace is left at the agent's default.
        if (isDebuggingEnabled)
            rulesAgent.setRemoteDebuggingEnabled(true);
        else if (isNativeTraceEnabled)
            rulesAgent.setNativeTraceEnabled(true);

        // -1 means leave the agent's own property mapping level untouched; any other value,
        // including 0, is applied.
        if(propertyMappingLevel!= -1){
            rulesAgent.setPropertyMappingLevel(propertyMappingLevel);
        }

        if (builtInsSupportEnabled){
           rulesAgent.setBuiltInsExecutionSupportFactory(new RulesEngineFactory());
        }else{
        	rulesAgent.setBuiltInsExecutionSupportFactory(null);
        }

        rulesAgent.loadProject();

        // The agent is marked for serialization just before compile, matching the saveCompiled
        // call the caller makes afterwards.
        rulesAgent.setCompilingForSerialization(true);
        rulesAgent.compile(monitor);
        // External caches are cleared only after compile returns; an exception from loadProject or
        // compile skips this and the agent is not returned.
        rulesAgent.clearExternalCaches();

        return rulesAgent;
    }

    /**
     * Compiles the resource with settings from the named rules service and writes the serialized
     * result to outputStream. Debug and trace flags are read from the service config first. The
     * agent build, the optional client-context compile and the save then all run inside the static
     * compilationLock, so concurrent callers in the same class loader queue here.
     */
    public void compileDeploymentManagerProject(
        NdProjectResource rulesProjectResource,
        int propertyMappingLevel,
        String projectId,
        NdServerConfig serverConfig,
        String rulesServiceName,
        OutputStream outputStream,
        int serializationFlags,
        boolean alwaysInsertSysCheck,
        boolean generateFullCompilationInfo,
        boolean generateAutoAuditSupportInfo,
        NdProgressMonitor monitor
    ) throws
        NdResourceException,
        NdCompilationException,
        NoSuchMethodException,
        IllegalAccessException,
        InvocationTargetException,
        ClassNotFoundException,
        InstantiationException,
        IOException,
        NdSerializationException,
        NdServerException,
        NdServiceSessionException {

        // rulesServiceName must name a configured rules service, because the result is
        // dereferenced just below without a null check.
        NdRulesServiceConfig rulesServiceConfig =
            findRulesServiceConfig(serverConfig, rulesServiceName);

        if (isVerbose())
            System.out.println(NdStrings.getString("CompilingServerDeployment"));

        if (isVerbose())
            System.out.println(NdStrings.formatWithOneArg("ProcessingLoaderFactory", projectId));

        boolean isDebuggingEnabled = false;
        boolean isNativeTraceEnabled = false;

        NdRulesServiceDebugConfig rulesServiceDebugConfig =
            rulesServiceConfig.getRulesServiceDebugConfig();

		// When a debug config is present it alone decides, and native trace stays off even if
		// compiled trace is configured. Only without a debug config can a trace config with
		// compiled trace enabled turn native tracing on.
		if (rulesServiceDebugConfig != null) {
            isDebuggingEnabled =
                rulesServiceDebugConfig.isDebuggingEnabled();
        }
        else if (rulesServiceConfig.getRulesServiceTraceConfig() != null
                && rulesServiceConfig.getRulesServiceTraceConfig().isCompiledTraceEnabled()) {
            isNativeTraceEnabled = true;
        }

        // Stays null unless the factory is a deploy rules factory whose context is an
        // NdDeployRulesServiceClientContext; in every other case saveCompiled receives null.
        NdExternalTypeDescriptor[] externalTypeDescriptors = null;

        NdServerRulesAgent rulesAgent;

        synchronized(compilationLock){
        	
			//Generate time log about the start time of the project compilation.
			String dmp_env = NdSystemProperties.getSystemProperty("DMP_ENV");
			
			// Timing lines are printed only when the DMP_ENV property is set. The start time is
			// kept for the duration printed after saving.
			Date currentStartTime = null;
			
			if(dmp_env != null){
				currentStartTime = new Date();
				System.out.println("---------------------------------------------------------------------------------------------------------------------------------------");
				System.out.println("Starting project compilation for project : " + projectId + " at " + currentStartTime);
			}
	
	        // alwaysInsertSysCheck is passed through as the agent's useSystemScript flag.
	        rulesAgent=
	            createCompiledAgent(
	                rulesProjectResource,
	                alwaysInsertSysCheck,
	                isDebuggingEnabled,
	                isNativeTraceEnabled,
	                propertyMappingLevel,
	                rulesServiceConfig.getJavaCompilerSelectOrder(),
	                monitor
	            );
	
	        NdServiceClientContextFactory factory =
	            rulesServiceConfig.getServiceClientContextFactory();
	
	        // Only this factory type leads to external type descriptors. With any other factory,
	        // the compiled agent is saved without them.
	        if (factory instanceof NdDeployRulesServiceClientContextFactory) {
                // null is passed to newServiceClientContext, and the result is cast to
                // NdDeployServiceClientContext without a type check.
                NdServiceClientContext serviceClientContext =
                    ((NdDeployRulesServiceClientContextFactory)factory).
                        newServiceClientContext(null);

	            NdDeployServiceClientContext deployServiceClientContext = (
	                (NdDeployServiceClientContext)serviceClientContext
	            );

                // The client context shares the project resource's class loading context, so both
                // see the same project classpath.
                deployServiceClientContext.setClassLoadingContext(
                    rulesProjectResource.getClassLoadingContext()
                );

	            // Service args are set to null, since this context only serves the compile step,
	            // not a real service invocation.
	            deployServiceClientContext.setServiceArgs(null);
	
	            if (serviceClientContext instanceof NdDeployRulesServiceClientContext) {
                    NdDeployRulesServiceClientContext rulesServiceClientContext = (
                        (NdDeployRulesServiceClientContext)serviceClientContext
                    );

                    // Wraps the compiled agent in a script service agent and builds a minimal
                    // local exec context around it. The CompilationService stub supplies only the
                    // service id, built from the server name and the rules service name.
                    NdScriptRulesServiceAgent serviceAgent =
                        new NdScriptRulesServiceAgent(rulesAgent);

                    NdServerId serverId = new NdServerId(serverConfig.getName());

                    NdServiceId serviceId = new NdServiceId(serverId, rulesServiceConfig.getName());

                    CompilationService compilationService=new CompilationService(serviceId);

                    NdLocalServiceExecContext execContext =
                        new NdLocalServiceExecContext(compilationService, rulesServiceClientContext);

                    execContext.setServiceAgent(serviceAgent);

                    execContext.setSessionId(new NdServiceSessionId(NO_FLAG));

                    // The client context's compile step returns the external type descriptors that
                    // saveCompiled embeds in the output.
                    externalTypeDescriptors = rulesServiceClientContext.compile(execContext);
                }
            }
          
	        // Saving also happens inside the lock, so one project's output is fully written before
	        // the next compile starts.
	        rulesAgent.saveCompiled(
	            outputStream,
	            serializationFlags,
	            generateFullCompilationInfo,
	            generateAutoAuditSupportInfo,
	            externalTypeDescriptors
	        );
	        
			if(dmp_env != null){
				//Generate time log about the end time of the project compilation and total time taken.
				Date currentEndTime = new Date();
				// Integer division truncates the duration to whole seconds; for example, 2999 ms
				// elapsed is logged as 2 seconds.
				long differenceTimeInms = currentEndTime.getTime() - currentStartTime.getTime();
				long differenceTimeInSeconds =  differenceTimeInms / 1000;
				System.out.println("End project compilation for project : " + projectId + " at " + currentEndTime + " Duration " + differenceTimeInSeconds + " seconds."); 
				// The statistics summary is printed only on this timed path, after the end-time
				// line.
				System.out.println(CompilationStatistics.getInstance().getSummary());
				System.out.println("---------------------------------------------------------------------------------------------------------------------------------------");
			}
        }
    }

    /**
     * Same as the full method, but with a no-op progress monitor supplied.
     */
    public void compileDeploymentManagerProject(
        NdProjectResource rulesProjectResource,
        int propertyMappingLevel,
        String projectId,
        NdServerConfig serverConfig,
        String rulesServiceName,
        OutputStream outputStream,
        int serializationFlags,
        boolean alwaysInsertSysCheck,
        boolean generateFullCompilationInfo,
        boolean generateAutoAuditSupportInfo
    ) throws
        NdResourceException,
        NdCompilationException,
        NoSuchMethodException,
        IllegalAccessException,
        InvocationTargetException,
        ClassNotFoundException,
        InstantiationException,
        IOException,
        NdSerializationException,
        NdServerException,
        NdServiceSessionException {
        compileDeploymentManagerProject(
        	rulesProjectResource,
                propertyMappingLevel,
                projectId,
                serverConfig,
                rulesServiceName,
                outputStream,
                serializationFlags,
                alwaysInsertSysCheck,
                generateFullCompilationInfo,
                generateAutoAuditSupportInfo,
                new NdNullProgressMonitor()
        );

    }

    /**
     * Fixes the serialization format and the three flags, as noted below, and forwards the
     * caller's monitor to the full method.
     */
    public void compileDeploymentManagerProject(
        NdProjectResource rulesProjectResource,
        int propertyMappingLevel,
        String projectId,
        NdServerConfig serverConfig,
        String rulesServiceName,
        OutputStream outputStream,
        NdProgressMonitor monitor
    ) throws
            NdResourceException,
            NdCompilationException,
            NoSuchMethodException,
            IllegalAccessException,
            InvocationTargetException,
            ClassNotFoundException,
            InstantiationException,
            IOException,
            NdSerializationException,
            NdServerException,
            NdLocalServerException,
            NdServiceSessionException {
        // Uses SERIALIZATION_JAVA, always inserts the system check, and generates both full
        // compilation info and auto-audit support info.
        compileDeploymentManagerProject(
            rulesProjectResource,
            propertyMappingLevel,
            projectId,
            serverConfig,
            rulesServiceName,
            outputStream,
            NdServerRulesAgent.SERIALIZATION_JAVA,
            true,
            true,
            true,
            monitor
        );

    }


    /**
     * The shortest form, used by getCompiledSerializedProject for local compilation. It combines
     * the fixed defaults with a no-op progress monitor.
     */
    public void compileDeploymentManagerProject(
        NdProjectResource rulesProjectResource,
        int propertyMappingLevel,
        String projectId,
        NdServerConfig serverConfig,
        String rulesServiceName,
        OutputStream outputStream
    )  throws
        NdResourceException,
        NdCompilationException,
        NoSuchMethodException,
        IllegalAccessException,
        InvocationTargetException,
        ClassNotFoundException,
        InstantiationException,
        IOException,
        NdSerializationException,
        NdServerException,
        NdLocalServerException,
        NdServiceSessionException {
        compileDeploymentManagerProject(
            rulesProjectResource,
            propertyMappingLevel,
            projectId,
            serverConfig,
            rulesServiceName,
            outputStream,
            new NdNullProgressMonitor()
        );
    }
	
    /*
     * Compile DM project and update the project cache.
     */
	public byte[] getCompiledSerializedProject(
		int propertyMappingLevel,
		NdRulesProjectLoader rulesProjectLoader,
		NdServiceConfig serviceClientConfigObj,
		NdServerConfig serverConfig,
		NdProjectCacheManager[] projectCacheManagers,
		NdDeploymentManagerConfig dmConfig,
                NdMutexManager mutexManager,
                NdClassLoadingContext systemContext
	) throws
			IOException,
			NdSerializationException,
			NdServiceSessionException,
			NdLocalServerException,
			NdResourceException,
			NdServerException,
			NdCompilationException,
			NoSuchMethodException,
			IllegalAccessException,
			InvocationTargetException,
			ClassNotFoundException,
			InstantiationException {

           // Picks the cache manager. In a DMP environment it is the one whose file cache store
           // names this project, or null if none does. Elsewhere it is always the first array
           // entry. A null array leaves the manager null, so reads report a miss and writes are
           // skipped.
           NdProjectCacheManager projectCacheManager=null;
           byte[] data=null;
           if(projectCacheManagers!=null){  
               if(NdDMPDeploymentUtil.isDMPEnv()){
                   Object testProjectLocalCache=null;
                   for(int i=0;i<projectCacheManagers.length;i++){
                       projectCacheManager=projectCacheManagers[i];
                       // In a DMP environment every manager's store is cast to
                       // NdDMPFileProjectCacheStore to read its project name.
                       String localCacheProjectId=((NdDMPFileProjectCacheStore) 
                               projectCacheManager.getCacheStore()).getProjectName();
                       // The loop does not break, so if two managers name the same project, the
                       // later one is used.
                       if((localCacheProjectId).equals(rulesProjectLoader.getId()))
                           testProjectLocalCache=projectCacheManager;
                   }
                   projectCacheManager=(NdProjectCacheManager)testProjectLocalCache;
               }else{
                  projectCacheManager=projectCacheManagers[0]; 
               }
           }
              

                // First cache check, made without any mutex so that a hit returns at once. In a
                // DMP environment, cached bytes are read only when isCacheStale finds the cache no
                // older than the project; elsewhere any cached bytes are used.
                if(NdDMPDeploymentUtil.isDMPEnv()){
                    if(!isCacheStale(rulesProjectLoader,serviceClientConfigObj,projectCacheManager)){
                        data=readProjectCache(projectCacheManager,
                                serviceClientConfigObj, rulesProjectLoader.getId());
                        if(data!=null){
                            return data;
                        }
                    }       
                }else{
                   data=readProjectCache(projectCacheManager,
                    serviceClientConfigObj, rulesProjectLoader.getId());
                    if(data!=null){
                        return data;
                    } 
                }
            

		String mutexKey;

		// The mode decides who waits on whom. COMPILATION_SERIALIZATION_MODE_NONE gives a null key.
		// COMPILATION_SERIALIZATION_MODE_PROJECT serializes per project id.
		// COMPILATION_SERIALIZATION_MODE_ALL makes every project share one key. Any other value,
		// including COMPILATION_SERIALIZATION_MODE_MIN, keys on the project id plus the XML of the
		// client context factory, so the same project with different factory settings can compile
		// side by side.
		switch (dmConfig.getCompilationSerializationMode()) {
			case NdDeploymentManagerConfig.COMPILATION_SERIALIZATION_MODE_NONE:
				mutexKey = null;
				break;
			case NdDeploymentManagerConfig.COMPILATION_SERIALIZATION_MODE_PROJECT:
				mutexKey = rulesProjectLoader.getId();
				break;
			case NdDeploymentManagerConfig.COMPILATION_SERIALIZATION_MODE_ALL:
				mutexKey = COMPILATION_SERIALIZATION_MODE_ALL_KEY;
				break;
			default:
				String xmlServiceConfig = ConfigItemXmlSerializer.toXml(serviceClientConfigObj.getServiceClientContextFactory());
				mutexKey = rulesProjectLoader.getId() + xmlServiceConfig;
				break;
		}

		// When the manager returns null, no mutex is taken and the compile below runs without this
		// guard; the static compilationLock still applies to local compiles.
		NdMutex mutex = mutexManager.getMutex(mutexKey);
		// Tracks acquisition separately, so the finally block releases only a mutex this call
		// actually obtained. If acquire is interrupted, nothing is released.
		boolean mutexAcquired = false;
		   
            try {

			//If a mutex was found
			if (null != mutex) {
				//Get the mutex
				mutex.acquire();
				mutexAcquired = true;
			}
			
                    
                        // Second cache check, made after the mutex is held. A caller that waited
                        // while another thread compiled under the same key finds the fresh bytes
                        // here and does not compile again.
                        if(NdDMPDeploymentUtil.isDMPEnv()){
                            if(!isCacheStale(rulesProjectLoader,serviceClientConfigObj,projectCacheManager)){
                                data=readProjectCache(projectCacheManager,
                                        serviceClientConfigObj, rulesProjectLoader.getId());
                                if(data!=null){
                                    return data;
                                }
                            }    
                        }else{
                           data=readProjectCache(projectCacheManager,
                            serviceClientConfigObj, rulesProjectLoader.getId());
                            if(data!=null){
                                return data;
                            } 
                        }
                        
                        
                        byte[] response = null;
			
			NdProjectResource rulesProjectResource=null;

			// In a DMP environment the project is loaded against a classpath built from the
			// projectJars directory, and every cache entry for this project is deleted before
			// compiling. Elsewhere the supplied system context is used, or else one built from the
			// deployment config.
			if(NdDMPDeploymentUtil.isDMPEnv()){
			    rulesProjectResource =loadProjectResource(rulesProjectLoader,createProjectJarsContext());
                            //Refresh local cache for NdProjectResourceWrapper
                            if (null != projectCacheManager) {
                                projectCacheManager.deleteAllProjectCache(rulesProjectLoader.getId());
                            }
                        }
                        else{ 
                            NdClassLoadingContext classLoadingContext=
                                systemContext;   

                            // createClassLoadingContext can itself return null when the config
                            // does not ask for a deployment context, so the loader may receive a
                            // null context.
                            classLoadingContext= (
                                classLoadingContext != null ?
                                classLoadingContext :
                                    createClassLoadingContext(dmConfig)
                                );

                            rulesProjectResource =
                                loadProjectResource(
                                    rulesProjectLoader,
                                    classLoadingContext
                                );
                            }
                        
			
			

			
			Date lastModifiedDateTime = null;
			
			// The last-modified time is read only for loaders that implement ModifiableResource;
			// otherwise the transient property is set to null.
			if(rulesProjectLoader instanceof ModifiableResource){
				lastModifiedDateTime = rulesProjectLoader.getLastModified();
			}
			
			rulesProjectResource.setTransientProperty("___PROJECT_LAST_MODIFIED_DATE_TIME___", lastModifiedDateTime);
			
			// 1024 is only the starting capacity; the buffer grows as the compiled project is
			// written.
			ByteArrayOutputStream projectOutputStream = new ByteArrayOutputStream(1024);
			
			
			// Kubernetes compilation is tried only when running in DMP with the job feature
			// enabled. An NdK8sJobException from it is logged, recorded as a failed run in the
			// metrics, and followed by a local compile into the same buffer.
			// NdCompilationException is not caught here and propagates.
			if(NdDMPDeploymentUtil.isRunningInDMP()
			&& NdDMPDeploymentUtil.isK8sCompilationJobEnabled()){
				try{
					compileWithK8sJob(
									rulesProjectLoader.getId(),
									projectOutputStream,
									rulesProjectResource);
					// false records a successful job run; the catch below records true for a
					// failure.
					NdDMK8sUtil.recordK8sCompilationJobMetrics(false);
				}catch(NdK8sJobException ke){
					System.out.println(ke.getLocalizedMessage());
					System.out.println(NdStrings.formatWithOneArg("K8sJobCompilationFailureMessage", rulesProjectLoader.getId()));
					NdDMK8sUtil.recordK8sCompilationJobMetrics(true);
					compileDeploymentManagerProject(
								rulesProjectResource,
								propertyMappingLevel,
								rulesProjectLoader.getId(),
								serverConfig,
								serviceClientConfigObj.getName(),
								projectOutputStream
							);
				}
			}
			else {
				/* Perform compilation resulting in compilation info, and class definitions
				* in byte code format.
				*/
				compileDeploymentManagerProject(
							rulesProjectResource,
							propertyMappingLevel,
							rulesProjectLoader.getId(),
							serverConfig,
							serviceClientConfigObj.getName(),
							projectOutputStream
							);
			}
			

			/* Extract the compilation response as a byte array, so that it can
			* be used on response or cached in a cache store.
			*/
			response = projectOutputStream.toByteArray();
                     // With a null cache manager this does nothing, but the bytes are still
                     // returned to the caller.
                     writeProjectCache(projectCacheManager,
				serviceClientConfigObj,
				rulesProjectLoader.getId(),
				response);
			

			return response;
		}
		
		//Thrown when waiting for the mutex or for a k8s job slot is interrupted.
		catch (InterruptedException ie) {
			// The interrupt is rethrown as an unchecked deployment manager exception, which is why
			// InterruptedException is not in this method's throws list.
			throw new NdDeploymentManagerRuntimeException(ie);
		}
		finally {
        
                        // Runs on every exit, including the early cache-hit returns and exceptions
                        // from compiling.
                        if (null != mutex && mutexAcquired) {
				mutex.release();
			}

            try{
                // Runs only on the local path inside DMP. It deletes any files named in
                // DEPLOYMENT_PACKAGE_RESPONSE_FILES_LIST from the project's cache directory, the
                // same files the Kubernetes path copies there. Any exception, including one from
                // iterating a directory that listFiles could not read, is swallowed by the outer
                // catch.
                if(NdDMPDeploymentUtil.isRunningInDMP() 
                    && !NdDMPDeploymentUtil.isK8sCompilationJobEnabled()){
                	File k8sJobCacheLocation = null;
                	boolean isK8sJobCreated = false;
                	/*
                 	* Cleanup the KB CacheDir content for old compilation flow.
                 	*/
		     String dmpInfoDirectoryName = NdSystemProperties.getSystemProperty("DMP_DATA_DIR") 
                                + "/" 
                                + "DMP-INF";

		     k8sJobCacheLocation = new File(dmpInfoDirectoryName, "projectCache/" + rulesProjectLoader.getId());
			
                     File[] actualKBDirFiles = k8sJobCacheLocation.listFiles();
                     for(File files : actualKBDirFiles){
                        if(NdDMK8sJobConstants.DEPLOYMENT_PACKAGE_RESPONSE_FILES_LIST.contains(files.getName())){
                            files.delete();
                            isK8sJobCreated = true;
                            }
                        }
                        // The flag only records that at least one listed file was found and
                        // deleted, and it decides whether the success message is logged.
                        if(isK8sJobCreated){
                            System.out.println(NdStrings.formatWithOneArg("K8sJobCompilationFilesDeletionSuccess", rulesProjectLoader.getId()));
                        }
                    }
            } catch(Exception e){
                 // Cleanup is best effort.
             }
                        
		}
    }

	/**
	 * Compiles through a Kubernetes job. It packages the project, uploads it to S3, creates the
	 * job, downloads and unzips the deployment package, copies the response files into the project
	 * cache directory and streams the compiled advisor file into the output. Calls for the same
	 * project id run one after another, and jobs across all projects are limited by
	 * k8sJobSemaphore.
	 */
	private void compileWithK8sJob(
			String rulesProjectLoaderId,
			OutputStream compiledSerializedProjectOutputStream,
			NdProjectResource rulesProjectResource
	) throws NdK8sJobException, NdCompilationException, InterruptedException {
		boolean isSuccess = false;
		Object projectIdLock = null;
		// The map's own monitor makes lookup-or-create atomic, so two first callers for a project
		// receive the same lock object.
		synchronized(k8sJobLocks){
			projectIdLock = k8sJobLocks.get(rulesProjectLoaderId);
			if(projectIdLock == null){
				projectIdLock = new Object();
				k8sJobLocks.put(rulesProjectLoaderId, projectIdLock);
			}
		}
		synchronized (projectIdLock) {
			// The permit is taken before the try block. An interrupt here therefore propagates
			// without reaching the finally block that releases it, while once inside, the finally
			// block always returns the permit.
			k8sJobSemaphore.acquire();
			
			//Generate time log about the start time of the project compilation.
			Date currentStartTime = new Date();
			System.out.println("---------------------------------------------------------------------------------------------------------------------------------------");
			System.out.println("Starting project compilation (using k8s job) for project : " + rulesProjectLoaderId + " at " + currentStartTime);
	
		
			// All paths hang off DMP_DATA_DIR: DMP-INF/projectCache/<id> receives the response
			// files, k8sCompilationJob/<id> holds the zip packages, and
			// tempProjectCompilation/<id> holds the unzipped deployment package.
			String dmpInfoDirectoryName = NdSystemProperties.getSystemProperty("DMP_DATA_DIR") 
				+ "/" 
				+ "DMP-INF";
			     
			String dmpDataDirectory = NdSystemProperties.getSystemProperty("DMP_DATA_DIR");
			
			File k8sJobCacheLocation = new File(dmpInfoDirectoryName, "projectCache/" + rulesProjectLoaderId);
			
			// For project id loan, the names are compilationpackage-loan.zip and
			// deploymentpackage-loan.zip. The same names are passed to deleteS3Resource in the
			// finally block.
			String zipPackageName = "compilationpackage-" + rulesProjectLoaderId +".zip";
			String deployZipPackageName = "deploymentpackage-" + rulesProjectLoaderId + ".zip";
			
			File k8sCompilationJobDir = new File(dmpDataDirectory + "/" + "k8sCompilationJob");
			
			File tempProjectCompilationDirectory = new File(dmpDataDirectory + "/" + "tempProjectCompilation");
	
			String k8sCompilationDirectoryWithProjectName = dmpDataDirectory 
					+ "/" + "k8sCompilationJob" +"/" + rulesProjectLoaderId;
			
			File deployTempProjectDir = new File(tempProjectCompilationDirectory,rulesProjectLoaderId);		
			try{
				
				// Leftovers from an earlier run of this project are removed first. createDirectory
				// then creates the two parent directories only if they are missing.
				NdDMK8sUtil.deleteDirectory(new File(k8sCompilationDirectoryWithProjectName));
				NdDMK8sUtil.deleteDirectory(deployTempProjectDir);
				
				if(!k8sCompilationJobDir.exists()){			  
					Files.createDirectory(k8sCompilationJobDir.toPath());
				}
				if(!tempProjectCompilationDirectory.exists()){			  
					Files.createDirectory(tempProjectCompilationDirectory.toPath());
				}
				
				File compilationPackage = NdDMK8sUtil.createCompilationPackageForS3Upload(rulesProjectLoaderId, 
						k8sCompilationDirectoryWithProjectName, zipPackageName, rulesProjectResource);
				
				com.quarilix.server.deploy.dmp.k8sjob.NdDMK8sJobS3Request s3ObjectKey = NdDMK8sUtil.storeS3Resource(compilationPackage);
				// The encoded job name identifies the job both when it is created and when its
				// result is checked below.
				String encodedJobName = NdDMK8sUtil.populateInfoForCompilationRequest(s3ObjectKey, rulesProjectLoaderId);
				
				/*
			 	* Task to create Kubernetes job for project compilation
			 	*/
				isSuccess = NdDMK8sJobProvider.createK8sJobForCompilation(encodedJobName,rulesProjectLoaderId.toLowerCase(), k8sJobCacheLocation);
				// The job is created with the project id in lower case. If creation reports false,
				// this method fails with a job exception, which the caller handles by compiling
				// locally.
				if(!isSuccess){
					throw new NdK8sJobException();
				}
				
				NdDMK8sUtil.downloadDeploymentPackageFromS3(deployZipPackageName,
						k8sCompilationDirectoryWithProjectName);
				
				File deployZipFile = new File(k8sCompilationDirectoryWithProjectName,deployZipPackageName);
				
				NdDMK8sUtil.unzipFile(deployZipFile,deployTempProjectDir.getCanonicalPath());
				
				// Only files whose names are in DEPLOYMENT_PACKAGE_RESPONSE_FILES_LIST are copied
				// into the cache directory, and each replaces any earlier copy.
				for(File files : deployTempProjectDir.listFiles()){
					if(NdDMK8sJobConstants.DEPLOYMENT_PACKAGE_RESPONSE_FILES_LIST.contains(files.getName())){
							File copytoLocation = new File(k8sJobCacheLocation,files.getName());
				    			Files.copy(files.toPath(), copytoLocation.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
				}
					
				File compilationResponseFile = new File(deployTempProjectDir, "compilation-response.json");
				File compilationReportsFile = new File(deployTempProjectDir, "compilation_report.txt");
				
				// On success the advisor file is streamed into the output. If the check returns
				// false or the advisor file is missing, NdK8sJobException is raised.
				if(NdDMK8sUtil.checkIfK8sJobCompilationIsSuccessful(
					encodedJobName,
					compilationResponseFile,
					compilationReportsFile)){
						// The advisor file holds the compiled project; its bytes are written to
						// the caller's stream as they are.
						File reponseAdvisorFile = new File(deployTempProjectDir,"advisor-project.adb");
						if(reponseAdvisorFile.exists()){
							Files.copy(reponseAdvisorFile.toPath(), compiledSerializedProjectOutputStream);
						}else{
							throw new NdK8sJobException();
						}

					//Generate time log about the end time of the project compilation and total time taken.
					Date currentEndTime = new Date();
					long differenceTimeInms = currentEndTime.getTime() - currentStartTime.getTime();
					long differenceTimeInSeconds =  differenceTimeInms / 1000;
					System.out.println("End project compilation (using k8s job) for project : " + rulesProjectLoaderId + " at " + currentEndTime + " Duration " + differenceTimeInSeconds + " seconds."); 
					System.out.println(CompilationStatistics.getInstance().getSummary());
					System.out.println("---------------------------------------------------------------------------------------------------------------------------------------");
				}else{
					throw new NdK8sJobException();
				}
			}catch(NdCompilationException e){
				throw e;
			}catch(IOException ie){
				// An IOException while the project cache directory does not exist is reported as a
				// job termination carrying the project id; otherwise it is wrapped as a job
				// failure.
				if(!k8sJobCacheLocation.exists()){
					throw new NdK8sJobTerminationException(rulesProjectLoaderId, "K8sJobProcessTerminationMessage");
				}else{
					throw new NdK8sJobException(ie);
				}
			}catch(Exception e){
				throw new NdK8sJobException(e);
			}finally{
			 	// Local cleanup and S3 cleanup are in separate try blocks, so a failure in the
			 	// first still lets the second run. The semaphore permit is released last, in every
			 	// case.
			 	try{
					NdDMK8sUtil.deleteDirectory(new File(k8sCompilationDirectoryWithProjectName));
					NdDMK8sUtil.deleteDirectory(deployTempProjectDir);
				}catch(Exception e){
					System.out.println(NdStrings.formatWithOneArg("K8sJobCompilationFilesDeletionError", rulesProjectLoaderId));
				}
				
				try{
					NdDMK8sUtil.deleteS3Resource(zipPackageName);
					NdDMK8sUtil.deleteS3Resource(deployZipPackageName);
				}catch(Exception e){
					System.out.println(NdStrings.formatWithOneArg("K8sJobS3DeleteError", rulesProjectLoaderId));
				}
				k8sJobSemaphore.release();
			}//end of finally
		}//end of synchronized
	}

	/**
	 * Returns null unless the deployment config asks for a deployment class loading context. That
	 * context is bound to the current thread and to the class loader of this class.
	 */
	private NdClassLoadingContext createClassLoadingContext(
		NdDeploymentManagerConfig dmConfig
	) {
		NdDefaultClassLoadingContext classLoadingContext = null;
		
		if (dmConfig.getUseDeploymentClassLoadingContext()) {
			classLoadingContext = 
				new NdDefaultClassLoadingContext(
					Thread.currentThread(),
					this.getClass().getClassLoader()
				);
		}
		
		return classLoadingContext;
	}
        
        /**
         * Calls loader.getRulesProject once, nested inside a JDK privileged block and then the
         * security context's privileged action. A checked exception arrives as
         * PrivilegedActionException and is rethrown as NdResourceException carrying its cause.
         */
        private NdProjectResource loadProjectResource(
            final NdRulesProjectLoader loader,
            final NdClassLoadingContext classLoadingContext
        ) throws
             NdResourceException {
            final SecurityContext securityContext = SecurityContextProvider.getSecurityContext();

            NdProjectResource resource = null;

            try {
                resource =
                    (NdProjectResource)
                    AccessController.doPrivileged(
                        new PrivilegedExceptionAction() {
                            public Object run() throws Exception {
                                return securityContext.runPrivileged(
                                    new NdPrivilegedExceptionAction() {
                                        public Object run() {
                                            return loader.getRulesProject(classLoadingContext);
                                        }
                                    }
                                );
                            }
                        }
                    );
            }
            catch (PrivilegedActionException exception) {
                throw new NdResourceException(exception.getException());
            }

            return resource;
        }

         /*
     * Read compiled project from cache store. 
     */
	private static byte[] readProjectCache(
		NdProjectCacheManager projectCacheManager,
		NdServiceConfig serviceClientConfigObj,
		String projectName) throws IOException {

		// A null manager means no cache is configured, so the read is reported as a miss.
		if (null == projectCacheManager) {
			return null;

		} else {
			return projectCacheManager.readCache(
					projectName, serviceClientConfigObj);
		}
	}
	
	/*
	 * Write compiled project to cache store. 
	 */
	private static void writeProjectCache(
		NdProjectCacheManager projectCacheManager,
		NdServiceConfig serviceClientConfigObj,
		String projectName,
		byte[] compiledData) throws IOException {

		// With no manager there is nowhere to store the bytes, so the method returns quietly.
		if (null == projectCacheManager) {
			return;
		} else {
			projectCacheManager.writeCache(
					projectName, serviceClientConfigObj, compiledData);
		}
	}
        
        /**
         * Builds a class loading context from every file directly in
         * DMP_DATA_DIR/DMP-INF/projectJars whose name ends in .jar in any letter case, using
         * canonical paths. DMP_DATA_DIR is read through DMPContext.getEnv here. A missing
         * directory gives a context with no classpath entries.
         */
        private NdJavaExtensibleClassLoadingContext createProjectJarsContext()throws IOException{
            File root = new File(new File(DMPContext.getEnv("DMP_DATA_DIR"), "DMP-INF"), "projectJars");
                ArrayList<String> r = new ArrayList<String>();
                if (root.exists()) {
                    String[] files = root.list();
                    for(int i=0; i<files.length; i++) {
                        if (files[i].toLowerCase().endsWith(".jar")) {
                            r.add(
                                    new File(root, files[i]).getCanonicalPath()
                            );
                        }
                    }
                }
                // Copies the list into the String array form that addClasspathEntries takes.
                String[] s = new String[r.size()];
                for(int i=0; i<r.size(); i++) {
                    s[i] = r.get(i);
                }
                NdJavaExtensibleClassLoadingContext projectClassLoadingContext= new NdJavaExtensibleClassLoadingContext();
                projectClassLoadingContext.addClasspathEntries(s);
                
                return projectClassLoadingContext;

        }
    
        /**
         * A minimal service handed to the local exec context during compilation. Every session
         * method does nothing and returns null where a value is expected; only getServiceId
         * carries data.
         */
        private static class CompilationService implements NdService{
 
         private NdServiceId serviceId;
 
        public CompilationService(NdServiceId serviceId) {
            this.serviceId=serviceId;
        }

            @Override
            public NdServiceSessionId createServiceSession(NdServiceClientContext serviceClientContext) throws NdServiceException {         
            return null;        
            }

            @Override
            public NdServiceSessionId loadServiceSession(NdServiceClientContext serviceClientContext) throws NdServiceException {
                return null;
            }

            @Override
            public void activateServiceSession(NdServiceSessionId serviceSessionId) throws NdServiceSessionException, NdServiceException {
        
            }

            @Override
            public NdServiceSessionId invokeServiceSession(NdServiceSessionId parentServiceSessionId) throws NdServiceSessionException, NdServiceException {
                return null;
            }

            @Override
            public void passivateServiceSession(NdServiceSessionId serviceSessionId) throws NdServiceSessionException, NdServiceException {
        
            }

            @Override
            public void storeServiceSession(NdServiceSessionId serviceSessionId) throws NdServiceSessionException, NdServiceException {
        
            }

            @Override
            public void terminateServiceSession(NdServiceSessionId serviceSessionId) throws NdServiceSessionException, NdServiceException {

            }

            @Override
            public void abortServiceSession(NdServiceSessionId serviceSessionId) throws NdServiceSessionException, NdServiceException {
            }

            @Override
            public NdServiceId getServiceId() {

                return serviceId;
            } 

        }
        
    /**
     * Created when the class initializes, so the limit is read once. A non-numeric property value
     * makes Integer.parseInt throw during that initialization.
     */
    private static Semaphore k8sJobSemaphore = new Semaphore(getK8sConcurrentRunsLimit());

    /**
     * An unset or empty DM_K8S_COMPILATION_JOB_CONCURRENT_RUNS_LIMIT_VALUE falls back to the
     * default constant. A value of "3" allows three jobs at once across all projects.
     */
    private static int getK8sConcurrentRunsLimit(){
        String s = NdSystemProperties.getSystemProperty("DM_K8S_COMPILATION_JOB_CONCURRENT_RUNS_LIMIT_VALUE");
        if(s == null || s.isEmpty()){
            return(NdDMK8sJobConstants.COMPILATION_JOB_CONCURRENT_RUNS_DEFAULT_LIMIT);
        }else{
            return(Integer.parseInt(s));
        }
    }
	
    /**
     * Maps a project id to its lock object; it is read and written only inside
     * synchronized(k8sJobLocks).
     */
    private static Map<String, Object> k8sJobLocks = new HashMap<String, Object>();
  
    /**
     * The cache counts as stale when there is no manager, when there is no cache timestamp for
     * this project and service, or when the project was modified after the cache was written.
     * Equal timestamps count as fresh. For example, a project modified one second after the cache
     * entry gives stale.
     */
    private boolean isCacheStale(NdRulesProjectLoader rulesProjectLoader,
              NdServiceConfig serviceClientConfigObj,
              NdProjectCacheManager projectCacheManager){
                 if(projectCacheManager==null){
                     return true;
                 }
                 Date rulesProjectLoaderModifiedDate=rulesProjectLoader.getLastModified();
                 // The cache id combines the project id and the service config, matching the key
                 // that readCache and writeCache use for this project and service.
                 String projectCacheId=projectCacheManager.getCacheId(rulesProjectLoader.getId(),serviceClientConfigObj);
                 Date cacheLastModifiedDate=projectCacheManager.getLastModified(projectCacheId);
                 boolean isCacheStale=false;
                 if(cacheLastModifiedDate!=null)	
                    {
                         if(rulesProjectLoaderModifiedDate.compareTo(cacheLastModifiedDate)>0){
                           isCacheStale=true;  
                           }
                    }else{
                        isCacheStale=true;
                    }
                return isCacheStale;
             }
    
}
