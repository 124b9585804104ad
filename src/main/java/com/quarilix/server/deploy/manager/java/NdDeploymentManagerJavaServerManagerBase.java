/*
 * Server manager that runs in one of two modes: one constructor gives it a support object and
 * leaves delegate null, the other gives it a delegate and leaves support null, and each operation
 * checks support first. For a service it searches plain, then serialized, then innovator loader
 * factories for one whose id equals the service's rules source id, and wraps the match in a
 * ProjectLoaderInfo. That info either hands out a loader or builds a serialized loader, compiling
 * the project when only a plain factory is known. Load results go to a listener taken from the
 * management bean, and failures go to the exception listener.
 */
package com.quarilix.server.deploy.manager.java;

import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.server.config.NdDeploymentManagerServerManagerFactory;
import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.deploy.manager.NdDeploymentManagerEvent;
import com.quarilix.server.deploy.manager.NdDeploymentManagerException;
import com.quarilix.server.deploy.manager.NdDeploymentManagerProjectCompiler;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServerManager;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceInfo;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceProjectLoaderInfo;
import com.quarilix.server.deploy.manager.NdManagedDeploymentManagerServerManager;
import com.quarilix.server.deploy.manager.NdMonitoredDeploymentManagerServiceProjectLoaderInfo;
import com.quarilix.server.deploy.manager.NdRulesProjectLoaderEvent;
import com.quarilix.server.deploy.manager.NdRulesProjectLoaderListener;
import com.quarilix.server.deploy.manager.NdRulesProjectStatus;
import com.quarilix.server.deploy.manager.management.NdDMServerManagerMgmtBean;
import com.quarilix.server.deploy.manager.management.NdDefaultDMRulesProjectLoaderMgmtBean;
import com.quarilix.server.deploy.manager.management.NdDefaultDMServerManagerMgmtBean;
import com.quarilix.server.rules.NdDeploymentManagerRulesProjectLoader;
import com.quarilix.server.rules.NdRulesProjectInnovatorLoaderFactory;
import com.quarilix.server.rules.NdRulesProjectLoader;
import com.quarilix.server.rules.NdRulesProjectLoaderFactory;
import com.quarilix.server.rules.NdSerializedRulesProjectLoader;
import com.quarilix.server.rules.NdSerializedRulesProjectLoaderFactory;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdExceptionListener;
import com.quarilix.util.NdBaseObject;

/**
 * Compiles and loads rules projects for a given java deployment manager. 
 */
public abstract class NdDeploymentManagerJavaServerManagerBase implements NdDeploymentManagerServerManager,
                                                                          NdManagedDeploymentManagerServerManager                                             
{    
	/**
     * 
     * Project loader info class
     */
    private static class ProjectLoaderInfo 
                            implements NdDeploymentManagerServiceProjectLoaderInfo, 
                                       NdMonitoredDeploymentManagerServiceProjectLoaderInfo
    {
        //
        // Rules project loader listener
        //
        private NdRulesProjectLoaderListener rulesProjectLoaderListener;
        /**
         * getServiceProjectLoaderInfo sets this to the matching project loader management bean;
         * while it is null, fireLoaderEvent does nothing.
         */
        @Override
        public void setRulesProjectLoaderListener(NdRulesProjectLoaderListener rulesProjectLoaderListener) {
            this.rulesProjectLoaderListener = rulesProjectLoaderListener;
        }
        @Override
        public NdRulesProjectLoaderListener getRulesProjectLoaderListener() {
            return rulesProjectLoaderListener;
        }
        
        //
        // Exception listener
        //
        private NdExceptionListener exceptionListener;
        @Override
        public void setExceptionListener(NdExceptionListener listener) {
            this.exceptionListener = listener;
        }
        /**
         * Does nothing without a listener; the event records the thread that reported the failure.
         */
        public void notifyException(Throwable thrown) {
            if ( exceptionListener!=null ) {
                exceptionListener.onException(
                    new NdExceptionEvent(Thread.currentThread(),thrown));
            }
        }
        
        //
        // The server manager
        //
        private NdDeploymentManagerJavaServerManagerBase serverManager;
        //
        // The deployment manager
        //
        private NdDeploymentManager deploymentManager;
        //
        // Service info and rules project loader factories
        //
        private NdDeploymentManagerServiceInfo serviceInfo;
        /**
         * Each constructor sets one of these two factories and nulls the other, which decides the
         * branch getSerializedProjectLoader takes.
         */
        private NdRulesProjectLoaderFactory rulesProjectLoaderFactory;
        private NdSerializedRulesProjectLoaderFactory serializedRulesProjectLoaderFactory;
        //
        // Status of rules project
        //
        private NdRulesProjectStatus rulesProjectStatus;
        
        //
        // Constructor
        //
        ProjectLoaderInfo(NdDeploymentManagerJavaServerManagerBase serverManager,
                          NdDeploymentManager deploymentManager,
                          NdDeploymentManagerServiceInfo serviceInfo,
                          NdRulesProjectLoaderFactory rulesProjectLoaderFactory,
                          NdRulesProjectStatus rulesProjectStatus) 
        {
            // A plain factory with no serialized factory makes getSerializedProjectLoader compile
            // the project.
            this.serverManager = serverManager;
            this.deploymentManager = deploymentManager;
            this.serviceInfo = serviceInfo;
            this.rulesProjectLoaderFactory = rulesProjectLoaderFactory;
            this.serializedRulesProjectLoaderFactory = null;
            this.rulesProjectStatus = rulesProjectStatus;
        } 
        ProjectLoaderInfo(NdDeploymentManagerJavaServerManagerBase serverManager,
                          NdDeploymentManager deploymentManager,
                          NdDeploymentManagerServiceInfo serviceInfo,
                          NdSerializedRulesProjectLoaderFactory serializedRulesProjectLoaderFactory,
                          NdRulesProjectStatus rulesProjectStatus) 
        {
            // With no plain factory, getProjectLoader returns null and getSerializedProjectLoader
            // uses the serialized factory directly.
            this.serverManager = serverManager;
            this.deploymentManager = deploymentManager;
            this.serviceInfo = serviceInfo;
            this.rulesProjectLoaderFactory = null;
            this.serializedRulesProjectLoaderFactory = serializedRulesProjectLoaderFactory;
            this.rulesProjectStatus = rulesProjectStatus;
        }       

        //
        // Methods from NdDeploymentManagerServiceProjectLoaderInfo
        //
        /**
         * See {@link NdDeploymentManagerServiceProjectLoaderInfo#getServiceName()}
         */
        @Override
        public String getServiceName() throws NdDeploymentManagerException {
            return serviceInfo.getServiceName();
        }
        /**
         * See {@link NdDeploymentManagerServiceProjectLoaderInfo#getProjectLoader()}
         */
        @Override
        public NdRulesProjectLoader getProjectLoader() throws NdDeploymentManagerException {
            // Get the project loader
            NdRulesProjectLoader loader = null;
            // Returns null when the info was built with a serialized factory; otherwise each call
            // creates a new loader from the deployment manager's config, and any failure is
            // wrapped in NdDeploymentManagerException.
            if( rulesProjectLoaderFactory!=null ) {
                try {
                    loader = rulesProjectLoaderFactory.newRulesProjectLoader(deploymentManager.getConfig());
                } catch (Exception er) {
                    throw new NdDeploymentManagerException(er);
                }
            }
            
            // Return project loader
            return loader;
        }
        /**
         * See {@link NdDeploymentManagerServiceProjectLoaderInfo#getSerializedProjectLoader()}
         */
        @Override
        public NdSerializedRulesProjectLoader getSerializedProjectLoader() throws NdDeploymentManagerException {
            // Get the serialized project loader
            NdDeploymentManagerRulesProjectLoader serializedProjectLoader = null;
            // A serialized factory takes priority and its loader is only wrapped, with no loaded
            // event or exception notification. Otherwise a plain factory triggers a compile: it
            // passes 1 when map-all-properties is enabled, else 0, plus a fresh loader from
            // getProjectLoader and the deployment manager's cache, mutex and class-loading
            // context. The loaded event fires only after the compiled bytes are wrapped. If
            // neither factory is set, the method returns null.
            if( serializedRulesProjectLoaderFactory!=null ) {
                // If there's a serialized loader factory just use it
                try {
                    NdSerializedRulesProjectLoader loader = 
                        serializedRulesProjectLoaderFactory
                            .newSerializedRulesProjectLoader(deploymentManager.getConfig());
                    // The serialized path catches no compilation error separately; any failure is
                    // wrapped and rethrown without notifying listeners.
                    serializedProjectLoader = new NdDeploymentManagerRulesProjectLoader(loader);                     
                } catch (Exception er) {
                    throw new NdDeploymentManagerException(er);
                }
            } else if( rulesProjectLoaderFactory!=null ) {
                // If there's a project loader factory, then compile
                try {
                    // Compile
                    byte data[] = new NdDeploymentManagerProjectCompiler().getCompiledSerializedProject(
                        rulesProjectLoaderFactory.isMapAllPropertiesEnabled() ? 1 : 0,
                        getProjectLoader(),serviceInfo.getServiceConfig(),
                        serviceInfo.getServerConfig(),deploymentManager.getProjectCacheManager(),
                        deploymentManager.getConfig(),deploymentManager.getCompilationMutexManager(),
                        deploymentManager.getClassLoadingContext());

                    // And return the serialized project (only if no exceptions hit)
                    serializedProjectLoader = new NdDeploymentManagerRulesProjectLoader(data);
                    
                    // Fire the loaded event
                    fireLoadedEvent();                    
                } catch(NdCompilationException u) {
                    // Wrap exception
                    NdDeploymentManagerException er = new NdDeploymentManagerException(
                        NdStrings.formatWithTwoArgs(
                            "FailureCompilingAgent",
                            rulesProjectLoaderFactory.getId(),u.fullMessage()),u);
                    // A compile failure is reported in a fixed order: first a failure event to the
                    // loader listener, then the exception listener, then it is thrown. All three
                    // therefore see the same wrapped exception, whose message carries the factory
                    // id and the compiler's full message.
                    fireLoaderEvent(er);
                    notifyException(er);
                    
                    // Throw wrapped exception
                    throw er;
                } catch (Exception er) {
                    // Wrap exception
                    NdDeploymentManagerException wrapped = new NdDeploymentManagerException(er);
                    // Everything else ends up here, including NdDeploymentManagerException from
                    // getProjectLoader, which gets wrapped once more. So does a runtime exception
                    // thrown by the loaded-event listener, which is then reported as a load
                    // failure.
                    fireLoaderEvent(wrapped);
                    notifyException(wrapped);

                    // Throw wrapped exception
                    throw wrapped;
                }
            }
            
            // May be null if no factory applies
            return serializedProjectLoader;
        }
        
        /**
         * Fixed at construction; getServiceProjectLoaderInfo takes it from the support object when
         * the info is created.
         */
        @Override
        public NdRulesProjectStatus getRulesProjectStatus() throws NdDeploymentManagerException {
            return rulesProjectStatus;
        }
        
        //
        // Event methods
        //
        public void fireLoaderEvent(Exception er) {
            // Leave if not initialized
            if( rulesProjectLoaderListener==null ) return;
            // This file sets the listener only for infos built with a plain or innovator factory,
            // so rulesProjectLoaderFactory is non-null when its id is read here.
            NdRulesProjectLoaderEvent event = null;
            // A null exception means a successful load; a non-null one builds the failure form of
            // the event carrying it.
            if(er==null ) {
                event = new NdRulesProjectLoaderEvent(
                                                      this,
                                                      serviceInfo,
                                                      serverManager,
                                                      rulesProjectLoaderFactory.getId());
            } else {
                event = new NdRulesProjectLoaderEvent(
                                                      this,
                                                      serviceInfo,
                                                      serverManager,
                                                      rulesProjectLoaderFactory.getId(),
                                                      er);
            }
            // The listener runs synchronously on the thread that is loading or compiling.
            rulesProjectLoaderListener.onRulesProjectLoaderEvent(event);
        }
        public void fireLoadedEvent() {
            // Success is signalled by passing null to fireLoaderEvent.
            fireLoaderEvent(null);
        }
    }

    //
    // Exception listener
    //
    private NdExceptionListener exceptionListener;
    
    //
    // Object state support -- support is initialized if the server
    // manager is used as a full-fledged server manager, delegate otherwise.
    //
    private final NdDeploymentManagerJavaServerManagerSupport support;
    /**
     * Exactly one of support and delegate is set by the constructors; a delegate may itself
     * delegate, so calls follow the chain until they reach an instance that has support.
     */
    private final NdDeploymentManagerJavaServerManagerBase delegate;
    

    //
    // Management bean
    //
    private NdDefaultDMServerManagerMgmtBean mgmtBean;
    
    //
    // Creation and initialization methods
    //
    /**
     * Constructor.
     */
    protected NdDeploymentManagerJavaServerManagerBase(NdDeploymentManagerServerManagerFactory accessor,
                                                       NdDeploymentManager manager) 
    {
        // Initialize support and delegate
        this.support = new NdDeploymentManagerJavaServerManagerSupport(
                            manager,accessor.getServerManagerName());
        // Support mode: this instance keeps its own servers and services under the accessor's
        // server manager name.
        this.delegate = null;
    }
    /**
     * Constructor.
     */
    protected NdDeploymentManagerJavaServerManagerBase(NdDeploymentManagerJavaServerManagerBase delegate) {
        // Check
        NdBaseObject.advAssertNonNull(delegate);
        
        // Initialize delegate
        this.delegate = delegate;
        // Delegate mode: no state is kept here; forwarded calls use the delegate's support,
        // exception listener and management bean.
        this.support = null;
    }

    //
    // Generic utility methods
    //
    /**
     * Answers the deployment manager.
     */
    public NdDeploymentManager getDeploymentManager() {
        // See if at full-fledged server manager
        NdDeploymentManager answer = null;
        // In delegate mode this recurses through the delegate chain until an instance with support
        // answers.
        if (support!=null) {
            // Return support's deployment manager
            answer = support.getDeploymentManager();
        } else {
            // Use delegate
            answer = delegate.getDeploymentManager();
        }
        
        // Return answer
        return answer;
    }
    /**
     * Answers the server manager name. 
     */
    @Override
    public String getServerManagerName() {
        // Return server manager name
        if (support!=null) return support.getServerManagerName();

        // Use delegate
        return delegate.getServerManagerName();        
    }

    //
    // Implementation methods
    //
    /**
     * See {@link NdDeploymentManagerServerManager#addServer(String)}
     */
    @Override
    public void addServer(String serverId) throws NdDeploymentManagerException {
        // Pass along if able
        if (support!=null) {
            // Returning here matters: in support mode the delegate is null, so falling through
            // would throw NullPointerException.
            support.addServer(serverId);
            return;
        }
        
        // Use delegate
        delegate.addServer(serverId);
    }
    /**
     * See {@link NdDeploymentManagerServerManager#obtainServiceProjectLoaderInfo(String, NdDeploymentManagerServiceInfo)}
     */
    @Override
    public NdDeploymentManagerServiceProjectLoaderInfo obtainServiceProjectLoaderInfo(
                        String serverId, NdDeploymentManagerServiceInfo serviceInfo) 
                            throws NdDeploymentManagerException 
    {
        // Handle the request here if support is available
        if (support!=null) {
            // Get a project loader info
            NdDeploymentManagerServiceProjectLoaderInfo info = getServiceProjectLoaderInfo(serviceInfo);
                        
            // Track that info
            support.trackServiceInfo(serverId,serviceInfo);
            
            // Return project loader info
            return info;
        }
        
        // Use delegate
        return delegate.obtainServiceProjectLoaderInfo(serverId, serviceInfo);
    }
    @Override
    public void removeServer(String serverId) throws NdDeploymentManagerException {
        // Pass along if handled by support
        if (support!=null) {
            // Server removal goes to the support in support mode, and to the delegate otherwise.
            support.removeServer(serverId);
            return;
        }
        
        // Use delegate
        delegate.removeServer(serverId);
    }
    
    /**
     * obtainServiceProjectLoaderInfo calls this only in support mode, because it reads support
     * directly. It returns null when no factory id matches the service's rules source id. The
     * caller still tracks the service in that case, since it builds the info before tracking.
     */
    protected NdDeploymentManagerServiceProjectLoaderInfo getServiceProjectLoaderInfo(NdDeploymentManagerServiceInfo serviceInfo) {
        // Support factory chain
        ProjectLoaderInfo info = null;
        // Every factory array below comes from this deployment manager's config.
        NdDeploymentManager deploymentManager = support.getDeploymentManager();
        NdRulesProjectLoaderFactory fact = null;
        
        // Get information for this service
        String deploymentAgent = serviceInfo.getRulesSourceId();
        
        // Get the status of the rules project
        NdRulesProjectStatus status = support.getRulesProjectStatus(serviceInfo);
        
        // Go through the rules project loader factories first
        NdRulesProjectLoaderFactory loaderFactories[] = 
            deploymentManager.getConfig().getRulesProjectLoaderFactory();
        // Plain loader factories are searched first, and the first id match wins. With ids "a",
        // "b" and rules source id "b", index 1 is chosen and the loop stops. A null rules source
        // id throws NullPointerException as soon as any searched array has an element.
        if(loaderFactories!=null) {
            for(int i=0;i<loaderFactories.length;i++) {
                if( deploymentAgent.equals(loaderFactories[i].getId()) ) {
                    fact = loaderFactories[i];
                    info = new ProjectLoaderInfo(
                        this,deploymentManager,serviceInfo,loaderFactories[i],status);
                    break;
                }
            }
        }

        // Second, go through the serialized rules project loader factories
        if(info==null) {
            // Serialized factories are tried only when no plain factory matched. They do not set
            // fact, so such infos are never registered with a management bean and never get a
            // loader listener.
            NdSerializedRulesProjectLoaderFactory serializedLoaderFactories[] =
                deploymentManager.getConfig().getSerializedRulesProjectLoaderFactory();
            if( serializedLoaderFactories!=null ) {
                // If there are serialized factories process them as well
                for(int i=0;i<serializedLoaderFactories.length;i++) {
                    if( deploymentAgent.equals(serializedLoaderFactories[i].getId()) ) {
                        info = new ProjectLoaderInfo(
                            this,deploymentManager,serviceInfo,serializedLoaderFactories[i],status);
                        break;
                    }
                }
            }
        }

        // Third, go through the rules project innovator loader factories
        if(info==null) {
            // Innovator factories are the last fallback. They are passed as plain factories, so
            // their projects are compiled on demand, and they set fact, so management tracking
            // applies.
            NdRulesProjectInnovatorLoaderFactory innovatorLoaderFactories[] = 
                deploymentManager.getConfig().getRulesProjectInnovatorLoaderFactory();
            if(innovatorLoaderFactories!=null) {
                for(int i=0;i<innovatorLoaderFactories.length;i++) {
                    if( deploymentAgent.equals(innovatorLoaderFactories[i].getId()) ) {
                        fact = innovatorLoaderFactories[i];
                        info = new ProjectLoaderInfo(
                            this,deploymentManager,serviceInfo,innovatorLoaderFactories[i],status);
                        break;
                    }
                }
            }
        }
        
        // Set up the exception listener
        if( info!=null ) {
            // The listener is copied at creation time; a later setExceptionListener call does not
            // reach infos already handed out.
            info.setExceptionListener(exceptionListener);
        }

        // Track the loader with the management bean.  The first thing is to get the
        // right project loader management bean
        if( mgmtBean!=null && fact!=null ) {
            // The loader management bean is found by factory id. Without a server manager bean or
            // a matching loader bean, the info has no loader listener and its load events are
            // dropped.
            String factoryId = fact.getId();
            NdDefaultDMRulesProjectLoaderMgmtBean loaderMgmtBean = 
                        mgmtBean.findProjectLoaderMgmtBean(factoryId);
            if ( loaderMgmtBean!=null && info!=null ) {
                // The loader bean becomes the info's listener and also keeps the info, so load
                // events and the list of tracked loaders stay together.
                info.setRulesProjectLoaderListener(loaderMgmtBean);
                loaderMgmtBean.addLoaderInfo(info);
            }
        }
                
        // Return the info
        return info;
    }
    
    @Override
    public void onDeploymentManagerEvent(NdDeploymentManagerEvent evt) {
        // Pass on if possible to support
        if (support!=null) {
            // Deployment manager events go to the support in support mode, and to the delegate
            // otherwise.
            support.onDeploymentManagerEvent(evt);
            return;
        }
        
        // Use delegate
        delegate.onDeploymentManagerEvent(evt);
    }
    
    //
    // Accessors
    //
    /**
     * Returns the support.
     */
    NdDeploymentManagerJavaServerManagerSupport getSupport() {
        // Null in delegate mode.
        return support;
    }
    @Override
    public void setDMServerManagerMgmtBean(NdDMServerManagerMgmtBean bean) {
        // The cast throws ClassCastException for any bean that is not an
        // NdDefaultDMServerManagerMgmtBean. The bean is only read by getServiceProjectLoaderInfo
        // on a support-mode instance, so a bean set on a delegating instance is never used for
        // tracking.
        mgmtBean = (NdDefaultDMServerManagerMgmtBean) bean;
    }
    @Override
    public NdDMServerManagerMgmtBean getDMServerManagerMgmtBean() {
        return mgmtBean;
    }
    @Override
    public String[] getRegisteredServerIds() {
        // Support
        if (support!=null) return support.getRegisteredServerIds();
        
        // Use delegate
        return delegate.getRegisteredServerIds();
    }
    @Override
    public NdDeploymentManagerServiceInfo[] getServiceInfos(String serverId) {
        // Support
        if (support!=null) return support.getServiceInfos(serverId);
        
        // Use delegate
        return delegate.getServiceInfos(serverId);
    }
    @Override
    public void setExceptionListener(NdExceptionListener listener) {
        // In delegate mode there is no support to update and the delegate's listener is left
        // unchanged, so forwarded calls keep reporting to the delegate's listener.
        this.exceptionListener = listener;
        
        // Update support's listener
        if ( getSupport()!=null ) {
            getSupport().setExceptionListener(listener);
        }
    }    
    public void notifyException(Throwable thrown) {
        // Does nothing when no listener has been set; the event records the reporting thread.
        if (exceptionListener!=null) {
            exceptionListener.onException(new NdExceptionEvent(
                                                               Thread.currentThread(),thrown));
        }
    }
}
