/*
 * Keeps a pool of service agents for a local service, handing them out through an asynchronous
 * free channel and tracking each one in a hashtable of ServiceAgentHolder records keyed by the
 * agent. Callers take an agent with getFirstFreeAgent, report work through setExecutingAgent and
 * setDoneAgent, and give the agent back with returnFreeAgent, which routes it through
 * returnToPool. An optional dispenser strategy grows the pool on each take and shrinks it on each
 * return. The total, free, executing, creating and pending-removal counters are guarded by the
 * instance monitor. For a reset, getNewDispenser builds a replacement, and replaceDispenser drains
 * the old pool and stops it once every remaining agent is back in its free channel.
 */
package com.quarilix.server.local;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.base.NdCorruptedServiceAgent;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceAgent;
import com.quarilix.server.base.NdServiceAgentDispenser;
import com.quarilix.server.base.NdServiceAgentDispenserStatistics;
import com.quarilix.server.base.NdServiceAgentDispenserThreadGroup;
import com.quarilix.server.base.NdServiceAgentFactory;
import com.quarilix.server.base.NdServiceAgentFactoryChangeMonitor;
import com.quarilix.server.base.NdServiceAgentReloader;
import com.quarilix.server.base.NdServiceAgentResetter;
import com.quarilix.server.base.NdServiceDispenserStrategy;
import com.quarilix.server.base.NdServiceEvent;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.base.NdServiceManagerEvent;
import com.quarilix.server.base.NdServiceRuntimeException;
import com.quarilix.server.base.NdServiceStartEvent;
import com.quarilix.server.base.NdServiceStopEvent;
import com.quarilix.server.base.NdServiceThreadGroup;
import com.quarilix.server.config.NdServiceAgentFactoryChangeMonitorFactory;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.system.NdAsynchronousChannel;
import com.quarilix.system.NdAsynchronousChannelAbortException;
import com.quarilix.system.NdChannelFactory;
import com.quarilix.system.NdRunnableStoppable;
import com.quarilix.system.NdRuntimeExceptionHandler;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextProvider;
import com.quarilix.util.ProbeHelper;
import com.quarilix.util.ProbeException;

import java.util.Hashtable;

/**
 * Performs agent dispensation for the {@link NdLocalService}
 * class.
 */
public class NdLocalServiceAgentDispenser
    implements NdServiceAgentDispenser, NdClassLoadingContextProvider
{
    /**
     * Attached Service ID.
     */
    private NdServiceId serviceId;

    /**
     * Service configuration.
     */
    private NdServiceConfig config;

    /**
     * Service thread group.
     */
    private NdServiceThreadGroup threadGroup;

    /**
     * Dispenser thread group.
     */
    private NdServiceAgentDispenserThreadGroup dispenserThreadGroup;

    /**
     * The service runtime exception handler.
     */
    private NdRuntimeExceptionHandler runtimeExceptionHandler;

    /**
     * The service agent factory.
     */
    private NdServiceAgentFactory serviceAgentFactory;

    /**
     * The service agent resetter.
     */
    private NdServiceAgentResetter agentResetter;

    /**
     * The service agent reloader.
     */
    private NdServiceAgentReloader agentReloader;

    /**
     * The service agent factory change monitor.
     */
    private NdServiceAgentFactoryChangeMonitor changeMonitor;

    /**
     * Service agent class loading context.
     */
    private NdClassLoadingContext classLoadingContext;

    /**
     * The service agent's free channel.
     */
    private NdAsynchronousChannel freeAgentChannel;

    /**
     * The dispenser strategy.
     */
    private NdServiceDispenserStrategy dispenserStrategy;

    /**
     * The total agent count.
     */
    private int agentCount;

    /**
     * The number of agents curently executing tasks.
     */
    private int executingCount;

    /**
     * The number of free agents in the free channel.
     */
    private int freeCount;

    /**
     * The number of agents currently being created.
     */
    private int creatingCount;

    /**
     * Obsolete agents pending removal.
     */
    private int pendingRemovalCount;

    /**
     * Failed agent creations.
     */
    private int failedCreationCount;

    /**
     * Agents pending deployment.
     */
    private int pendingDeploymentAgents;

    /**
     * Requested agent count.
     */
    private int requestedAgentCount;

    /**
     * Attached service event dispatcher.
     */
    private NdLocalServiceEventDispatcher eventDispatcher;

    /**
     * Helper baseline to compare current drain count of
     * service agents to.
     */
    private int baseline;

    /**
     * Was initialized?
     */
    private boolean initialized;

    /**
     * Dispenser state.
     */
    private int state;

    /**
     * State - freshly created.
     */
    private static final int STATE_CREATED = 0;

    /**
     * State - initializing objects.
     */
    private static final int STATE_INITIALIZING = 1;

    /**
     * State - running.
     */
    private static final int STATE_RUNNING = 2;

    /**
     * State - draining for {@link #replaceDispenser} replacement.
     */
    private static final int STATE_DRAINING = 3;

    /**
     * State - stopping.
     */
    private static final int STATE_STOPPING = 4;

    /**
     * State - stopped.
     */
    private static final int STATE_STOPPED = 5;

    /**
     * Reset abort type.
     */
    static final int ABORT_TYPE_RESET = 1;

    /**
     * Stop abort type.
     */
    static final int ABORT_TYPE_STOP = 2;

    /**
     * Agent record hash.
     */
    private Hashtable agentRecords;

    /**
     * Start service event was sent at some point.
     */
    private boolean startEventSent;

    /**
     * Runs once at class load, before any constructor calls ProbeHelper.
     */
    static
    {
        ProbeException
            .initProbe ();
    }

    /**
     * Second-phase setup shared by the public constructor and getNewDispenser; it expects an
     * instance made by the no-argument constructor, which created the agent record table. The
     * factories built here receive this dispenser while it is still in STATE_INITIALIZING, so they
     * see it only partly set up.
     */
    protected void construct
    (
         NdService svc,
         NdServiceConfig config,
        NdServiceId serviceId,
         NdServiceThreadGroup tg,
        NdServiceAgentDispenserThreadGroup dtg,
         NdLocalServiceEventDispatcher eventDispatcher,
        NdRuntimeExceptionHandler runtimeExceptionHandler
    )
    {
        this .config =
            config;
        this .serviceId =
            serviceId;
        this .threadGroup =
            tg;
        // A dispenser thread group exists only when a service thread group is given; a supplied
        // group is reused, as getNewDispenser does so a replacement shares its predecessor's
        // group, and otherwise a new one is created under the service group.
        if ( threadGroup !=
             null )
        {
            if ( dtg !=
                 null )
            {
                this .dispenserThreadGroup =
                    dtg;
            }
            else
            {
                this .dispenserThreadGroup =
                    new NdServiceAgentDispenserThreadGroup
                        ( threadGroup );
            }
        }
        else
        {
            this .dispenserThreadGroup =
                null;
        }

        // The handler is required, because getRuntimeExceptionHandler hands it out unchecked.
        NdBaseObject.advAssert
            ( runtimeExceptionHandler !=
              null );
        this .runtimeExceptionHandler =
            runtimeExceptionHandler;

        // Each dispenser gets its own channel, so aborting the old channel during replaceDispenser
        // leaves the replacement's channel untouched.
        freeAgentChannel =
            NdChannelFactory
                .newNdAsynchronousChannel ();

        // New agents start with a usage count equal to this baseline, which makes returnToPool
        // compute zero for them and pool them rather than reload them.
        baseline =
            0;

        this .eventDispatcher =
            eventDispatcher;

        // A strategy factory in the config takes precedence; without one, only the dynamic agent
        // count gets the built-in dynamic strategy, and any fixed count leaves the strategy null,
        // so the pool never grows or shrinks by itself and a -2 timeout waits without limit.
        NdServiceDispenserStrategy dispenserStrategy =
            null;
        if ( config.getServiceDispenserStrategyFactory ()
             !=
             null )
        {
            dispenserStrategy =
                config.getServiceDispenserStrategyFactory ()
                    .newServiceDispenserStrategy ();
        }
        else
        {
            switch ( config.getNumAgents () )
            {
                //  Dynamic agent count.
                case NdServiceConfig.DYNAMIC_NUM_AGENTS:
                {
                    dispenserStrategy =
                        new NdLocalDynamicServiceDispenserStrategy ();
                    break;
                }

                default:
                {
                    break;
                }
            }
        }
        setDispenserStrategy
            ( dispenserStrategy );

        state =
            STATE_INITIALIZING;

        // The agent factory is created before the change monitor because the monitor is built
        // against this exact factory instance.
        serviceAgentFactory =
            createServiceAgentFactory
                ( config );
        agentResetter =
            createServiceAgentResetter
                ( config );
        agentReloader =
            createServiceAgentReloader
                ( config );

        // These counters are reset here rather than in the constructor, so a dispenser from
        // getDispenserClone also starts at zero once construct runs.
        creatingCount =
            0;
        pendingRemovalCount =
            0;
        failedCreationCount =
            0;
        startEventSent =
            false;

        changeMonitor =
            null;
        // The change monitor is optional; without one, shouldBeReset always reports false.
        NdServiceAgentFactoryChangeMonitorFactory
            changeMonitorFactory =
            config.getServiceAgentFactoryChangeMonitorFactory ();
        if ( changeMonitorFactory !=
             null )
        {
            changeMonitor =
                changeMonitorFactory.newServiceAgentFactoryChangeMonitor
                    ( svc,
                      serviceAgentFactory );
        }

        state =
            STATE_RUNNING;
    }

    /**
     * Passes a null dispenser thread group, so a fresh group is made whenever a service thread
     * group is supplied.
     */
    protected void construct
    (
         NdService svc,
         NdServiceConfig config,
        NdServiceId serviceId,
         NdServiceThreadGroup tg,
         NdLocalServiceEventDispatcher eventDispatcher,
        NdRuntimeExceptionHandler runtimeExceptionHandler
    )
    {
        construct
            ( svc,
              config,
              serviceId,
              tg,
              null,
              eventDispatcher,
              runtimeExceptionHandler );
    }

    /**
     * Runs the probes and leaves the dispenser in STATE_CREATED with an empty record table; it is
     * usable only after construct, which is why getDispenserClone results are constructed
     * explicitly in getNewDispenser.
     */
    protected NdLocalServiceAgentDispenser ()
    {
        //
        //  A failure of the later probes is tolerated only when probe 10
        //  passes but is not present.
        //
        boolean tolerateFailure =
            false;

        try
        {
            ProbeHelper.probe
                ( 10 );

            if ( !ProbeHelper.isPresent ( 10 ) )
            {
                tolerateFailure =
                    true;
            }
        }
        catch ( ProbeException ex )
        {
            tolerateFailure =
                false;
        }

        int baseCode =
            11;
        int code =
            12;

        if ( NdDotNETLib.isDotNETSupportEnabled () )
        {
            int dotNetBaseCode =
                14;
            code =
                15;
        }

        // If the selected probe fails, it is probed again only when isPresent reports it, and
        // probe 3 follows; an unchecked exception from either step is rethrown unless
        // tolerateFailure was set earlier.
        try
        {
            ProbeHelper.probe
                ( code );
        }
        catch ( ProbeException ex )
        {
            try
            {
                if ( ProbeHelper.isPresent ( code ) )
                {
                    ProbeHelper.probe
                        ( code );
                }

                ProbeHelper.probe
                    ( 3 );
            }
            catch ( RuntimeException probeFailure )
            {
                if ( !tolerateFailure )
                {
                    throw probeFailure;
                }
            }
        }

        state =
            STATE_CREATED;

        agentRecords =
            new Hashtable ();
    }

    /**
     * Builds a running dispenser and creates the configured number of agents at once; a count that
     * is not positive adds none here and leaves growth to the strategy.
     */
    public NdLocalServiceAgentDispenser
    (
        NdService svc,
        NdServiceConfig config,
        NdServiceId serviceId,
         NdServiceThreadGroup tg,
         NdLocalServiceEventDispatcher eventDispatcher,
        NdRuntimeExceptionHandler exrh
    )
    {
        this ();

        construct
            ( svc,
              config,
              serviceId,
              tg,
              eventDispatcher,
              exrh );

        // When the config asks for the deployment class loading context, addAgents only queues
        // these agents until a context is set or getFirstFreeAgent flushes them.
        if ( config.getNumAgents () >
             0 )
        {
            addAgents
                ( config.getNumAgents () );
        }
    }

    /**
     * Protected hook so subclasses can supply their own factory; like the resetter and reloader
     * hooks below, the factory receives this dispenser.
     */
    protected NdServiceAgentFactory createServiceAgentFactory
        ( NdServiceConfig config )
    {
        return config.getServiceAgentFactoryFactory ()
                   .newServiceAgentFactory
                       ( this );
    }

    protected NdServiceAgentResetter createServiceAgentResetter
        ( NdServiceConfig config
        )
    {
        return config.getServiceAgentResetterFactory ()
                   .newServiceAgentResetter
                       ( this );
    }

    protected NdServiceAgentReloader createServiceAgentReloader
        ( NdServiceConfig config
        )
    {
        return config.getServiceAgentReloaderFactory ()
                   .newServiceAgentReloader
                       ( this );
    }

    /**
     * Looks up the holder by the agent itself; an agent that was never registered here or has
     * already been discarded raises an NdServiceRuntimeException rather than returning null.
     */
    private synchronized ServiceAgentHolder getAgentRecord ( NdServiceAgent agent )
    {
        ServiceAgentHolder r =
            (ServiceAgentHolder) agentRecords.get ( agent );

        if ( r ==
             null )
        {
            throw new NdServiceRuntimeException
                ( serviceId,
                  NdStrings.formatOne ( "IncorrectAgent",
                                        agent ) );
        }

        return r;
    }

    /**
     * Keeps agentCount equal to the number of records; it is raised only here and lowered only in
     * unregisterAgentRecord.
     */
    private synchronized void registerAgentRecord ( ServiceAgentHolder r )
    {
        agentRecords.put ( r.getServiceAgent (),
                           r );

        agentCount++;
    }

    /**
     * Removes the record and, for a draining dispenser, stops it once every remaining agent is
     * free. For example, with agentCount 3 and freeCount 2, discarding the one busy agent leaves 2
     * and 2, so the dispenser stops.
     */
    private void unregisterAgentRecord ( ServiceAgentHolder r )
    {
        boolean stop =
            false;

        synchronized ( this )
        {
            agentRecords.remove ( r.getServiceAgent () );

            agentCount--;

            if ( ( state ==
                   STATE_DRAINING ) &&
                 freeCount ==
                 agentCount )
            {
                stop =
                    true;
            }
        }

        // stopDispenser is called after the monitor is released because shutdownDispenser takes
        // the monitor itself and also stops the factory, resetter and reloader.
        if ( stop )
        {
            stopDispenser ();
        }
    }

    private void forgetAgent ( ServiceAgentHolder record )
    {
        unregisterAgentRecord ( record );
    }

    /**
     * The single path by which an agent enters the free channel, used both for new agents and for
     * returned ones; it decides between reloading, disposing and pooling.
     */
    private void returnToPool ( ServiceAgentHolder record )
    {
        boolean stop =
            false;

        int count;
        int state;

        // The usage count and state are read together under the lock, then the reload decision is
        // made outside it.
        synchronized ( this )
        {
            count =
                record.getUsageCount () -
                baseline;

            state =
                this .state;
        }

        // A usage count below the baseline sends the agent to the reloader instead of the pool,
        // unless the dispenser is draining. For example, usage count 4 with baseline 5 gives -1,
        // so a running dispenser reloads the agent.
        if ( ( count <
               0 ) &&
             ( state !=
               STATE_DRAINING ) )
        {
            agentReloader.reloadAgent
                ( record.getServiceAgent () );
        }
        else
        {
            synchronized ( this )
            {
                // Removals that removeAgents could not satisfy from free agents are taken from
                // returning agents. For example, removeAgents(3) with one free agent disposes that
                // one and leaves 2 pending, so the next two returned agents are disposed instead
                // of pooled.
                if ( pendingRemovalCount >
                     0 )
                {
                    serviceAgentFactory.disposeAgent
                        ( record.getServiceAgent () );

                    pendingRemovalCount--;
                }
                else
                {
                    try
                    {
                        // freeCount is raised before the put, inside the same monitor, so the
                        // drain check below and getStatistics count this agent as free.
                        freeCount++;

                        freeAgentChannel.put
                            ( record );
                    }
                    catch ( InterruptedException ex )
                    {
                        throw new NdServiceRuntimeException
                            ( getServiceId (),
                              ex );
                    }

                    // For a draining dispenser, the return that makes every agent free triggers
                    // the stop.
                    if ( ( this .state ==
                           STATE_DRAINING ) &&
                         freeCount ==
                         agentCount )
                    {
                        stop =
                            true;
                    }
                }
            }

            if ( stop )
            {
                stopDispenser ();
            }
        }
    }

    /**
     * Maps the timeout onto the channel: -1 polls without waiting, 0 blocks until an agent
     * arrives, and a positive value waits at most that long; any other negative value, including
     * an untranslated -2, is rejected. A poll that times out returns null.
     */
    private ServiceAgentHolder takeFreeAgent ( long timeout )
        throws IllegalStateException
    {
        ServiceAgentHolder ret =
            null;

        try
        {
            if ( timeout == -1 )
            {
                ret =
                    (ServiceAgentHolder) freeAgentChannel
                        .poll ( 0 );
            }
            else if ( timeout ==
                      0 )
            {
                ret =
                    (ServiceAgentHolder) freeAgentChannel
                        .take ();
            }
            else if ( timeout >
                      0 )
            {
                ret =
                    (ServiceAgentHolder) freeAgentChannel.poll
                        ( timeout );
            }
            else
            {
                throw new NdServiceRuntimeException
                    ( serviceId,
                      NdStrings.formatOne ( "IncorrectTimeOutForFreeAgentRetrieval",
                                            new Long ( timeout ) ) );
            }
        }
        catch ( NdAsynchronousChannelAbortException ex )
        {
            //
            //  A reset abort is passed on as is; any other abort is wrapped.
            //
            if ( ex.getAbortType () ==
                 NdLocalServiceAgentDispenser.ABORT_TYPE_RESET )
            {
                throw ex;
            }

            // Any other abort type, such as the stop abort set by shutdownDispenser, reaches the
            // caller wrapped as a service exception.
            throw new NdServiceRuntimeException
                ( serviceId,
                  NdStrings.lookup ( "ExceptionWhileRetrievingFreeAgent" ),
                  ex );
        }
        catch ( InterruptedException ex )
        {
            throw new NdServiceRuntimeException
                ( serviceId,
                  NdStrings.lookup ( "ExceptionWhileRetrievingFreeAgent" ),
                  ex );
        }
        catch ( RuntimeException ex )
        {
            throw new NdServiceRuntimeException
                ( serviceId,
                  NdStrings.lookup ( "ExceptionWhileRetrievingFreeAgent" ),
                  ex );
        }

        // freeCount drops only when an agent actually came out, so a timed-out or empty poll
        // leaves it unchanged.
        synchronized ( this )
        {
            if ( ret !=
                 null )
            {
                freeCount--;
            }
        }

        return ret;
    }

    /**
     * Dynamically adds new agent to available pool.
     *
     * @param   count
     *          The number of agents to add.
     */
    @Override
    public synchronized void addAgents ( int count )
    {
        // requestedAgentCount records what callers asked for, and replaceDispenser copies it into
        // a replacement; with the deployment context enabled, creation is only queued here. The
        // method holds the monitor throughout, so synchronous creation runs under the lock.
        requestedAgentCount +=
            count;

        requestAgentCreation
            ( count );
    }

    /**
     * Dynamically removes agents from the available pool.
     *
     * @param   count
     *          The number of agents to remove.
     */
    @Override
    public synchronized void removeAgents ( int count )
    {
        // Disposes free agents at once without waiting, and what cannot be found now stays in
        // pendingRemovalCount for returnToPool to satisfy as agents come back.
        pendingRemovalCount +=
            count;

        while ( pendingRemovalCount >
                0 )
        {
            ServiceAgentHolder agent =
                null;

            try
            {
                // The -1 timeout polls without blocking, so the loop ends as soon as the channel
                // is empty.
                agent =
                    takeFreeAgent ( -1 );
            }
            catch ( NdAsynchronousChannelAbortException ex )
            {
                // A reset abort from a draining channel is treated like an empty channel; the loop
                // then ends because agent is still null.
                if ( ex.getAbortType () !=
                     NdLocalServiceAgentDispenser.ABORT_TYPE_RESET )
                {
                    throw ex;
                }
            }

            if ( agent ==
                 null )
            {
                break;
            }

            serviceAgentFactory.disposeAgent
                ( agent.getServiceAgent () );

            pendingRemovalCount--;
        }

        // The requested count drops by the full amount at once, even when part of the removal is
        // still pending.
        requestedAgentCount -=
            count;
    }

    /**
     * With the deployment class loading context enabled, creation waits for flushPendingAgents so
     * agents are built only after setClassLoadingContext or the next getFirstFreeAgent.
     */
    private void requestAgentCreation ( int count )
    {
        if ( config.getUseDeploymentClassLoadingContext () )
        {
            synchronized ( this )
            {
                pendingDeploymentAgents +=
                    count;
            }
        }
        else
        {
            createAgents2
                ( count );
        }
    }

    /**
     * Swaps the queued count to zero under the lock so concurrent flushes cannot create the same
     * agents twice; creation itself runs outside the lock.
     */
    private void flushPendingAgents ()
    {
        int flushCount;

        synchronized ( this )
        {
            flushCount =
                pendingDeploymentAgents;
            pendingDeploymentAgents =
                0;
        }

        if ( flushCount >
             0 )
        {
            createAgents2
                ( flushCount );
        }
    }

    /**
     * Raises creatingCount for the whole batch first, so the strategy counts agents in flight and
     * does not order them again.
     */
    private void createAgents2 ( int count )
    {
        synchronized ( this )
        {
            creatingCount +=
                count;
        }
        // A local factory receives the whole batch in one call; if it throws, the entire batch is
        // recorded as failed.
        if ( serviceAgentFactory instanceof NdLocalServiceAgentFactory )
        {
            try
            {
                ( (NdLocalServiceAgentFactory) serviceAgentFactory ).createAgents
                    ( count );
            }
            catch ( RuntimeException ex )
            {
                recordCreationFailure
                    ( count );

                throw ex;
            }
        }
        else
        {
            // Otherwise agents are created one at a time, and registerNewAgent lowers
            // creatingCount for each one that succeeds. For example, with count 5, a throw on the
            // third creation (i is 2) records 3 failures, the two registered agents stay in the
            // pool and the rest are not attempted.
            int i =
                0;

            while ( i <
                    count )
            {
                try
                {
                    NdServiceAgent agent =
                        serviceAgentFactory.createAgent
                            ( config );

                    registerNewAgent
                        ( agent );

                    i++;
                }
                catch ( RuntimeException ex )
                {
                    recordCreationFailure
                        ( count -
                          i );

                    throw ex;
                }
            }
        }
    }

    /**
     * Moves count agents from the creating counter to the failed counter; failedCreationCount is
     * only ever raised.
     */
    void recordCreationFailure ( int count )
    {
        synchronized ( this )
        {
            creatingCount -=
                count;
            failedCreationCount +=
                count;
        }
    }

    /**
     * Entry point for each newly created agent: it registers a holder, initializes the agent and
     * hands it to returnToPool so it becomes available.
     */
    void registerNewAgent ( NdServiceAgent agent )
    {
        ServiceAgentHolder r =
            null;

        boolean sendStartEvent =
            false;

        synchronized ( this )
        {
            r =
                new ServiceAgentHolder
                    ( agent );

            registerAgentRecord
                ( r );

            // initializeAgent runs while holding the dispenser monitor, so any dispenser call it
            // makes on another thread waits until registration is complete.
            agent.initializeAgent ();

            // Starting at the baseline makes the first returnToPool compute zero, so a new agent
            // is pooled rather than reloaded.
            r.setUsageCount
                ( baseline );

            creatingCount--;

            //
            //  Post the startup stuff.
            //
            if ( startEventSent ==
                 false )
            {
                // startEventSent belongs to each dispenser instance, so SERVICE_INITIALIZED goes
                // out once per dispenser, and a replacement built by getNewDispenser sends it
                // again for its first agent.
                startEventSent =
                    sendStartEvent =
                        true;
            }
        }

        // Events are dispatched after the monitor is released, and AGENT_ADDED and AGENT_FREE go
        // out before the agent actually enters the free channel.
        if ( eventDispatcher !=
             null )
        {
            if ( sendStartEvent ==
                 true )
            {
                eventDispatcher.onServiceManagerEvent
                    ( new NdServiceManagerEvent
                        ( getServiceId ().getServerId (),
                          NdServiceManagerEvent.SERVICE_INITIALIZED,
                          getServiceId () ) );
            }

            eventDispatcher.onServiceEvent
                ( new NdServiceEvent
                    ( getServiceId (),
                      NdServiceEvent.AGENT_ADDED,
                      agent ) );

            eventDispatcher.onServiceEvent
                ( new NdServiceEvent
                    ( getServiceId (),
                      NdServiceEvent.AGENT_FREE,
                      agent ) );
        }

        returnToPool
            ( r );
    }

    /**
     * Removes an agent from the available pool.
     */
    public void requestAgentRemoval ( NdServiceAgent agent )
    {
        // Only asks the factory to dispose; no counter or record changes here.
        serviceAgentFactory.disposeAgent
            ( agent );
    }

    /**
     * Removes a dead agent's record after announcing it; getAgentRecord throws for an agent
     * unknown to this dispenser. Unregistering may stop a draining dispenser.
     */
    void discardAgent ( NdServiceAgent agent )
    {
        if ( eventDispatcher !=
             null )
        {
            //
            //  Agent is removed.
            //
            eventDispatcher.onServiceEvent
                ( new NdServiceEvent
                    ( getServiceId (),
                      NdServiceEvent.AGENT_REMOVED,
                      agent ) );
        }

        forgetAgent
            ( getAgentRecord
                  ( agent ) );
    }

    /**
     * The context is stored before the flush so that agents deferred for deployment are created
     * with it available.
     */
    void setClassLoadingContext ( NdClassLoadingContext context )
    {
        classLoadingContext =
            context;

        flushPendingAgents ();
    }

    @Override
    public NdClassLoadingContext getClassLoadingContext ()
    {
        return classLoadingContext;
    }

    /**
     * Gets the first available free agent or waits synchronously
     * for one to become available. If NULL is returned, the first
     * free agent is currently unavailable.
     *
     * @param   timeout
     *          The number of milliseconds to wait for an agent to
     *          become available; -1 does not wait, 0 waits without
     *          limit and -2 takes the wait from the dispenser strategy.
     * @return  A free agent.
     */
    @Override
    public NdServiceAgent getFirstFreeAgent ( long timeout )
        throws IllegalStateException
    {
        // Growth runs before the take, so agents the strategy requests can be created before any
        // wait starts.
        applyStrategyGrowth ();

        flushPendingAgents ();

        ServiceAgentHolder agent =
            null;

        long actualTimeout =
            timeout;

        // -2 asks the strategy how long to wait; with no strategy it becomes 0, an unlimited wait.
        if ( timeout ==
             -2 )
        {
            NdServiceDispenserStrategy strategy =
                getDispenserStrategy ();

            if ( strategy !=
                 null )
            {
                actualTimeout =
                    strategy.requestingWaitForFreeAgent
                        ( config );
            }
            else
            {
                actualTimeout =
                    0;
            }
        }

        try
        {
            agent =
                takeFreeAgent ( actualTimeout );
        }
        catch ( IllegalStateException ex )
        {
            throw ex;
        }

        // null means no agent came out within the timeout; a channel abort of the reset type
        // reaches the caller unwrapped from takeFreeAgent.
        if ( agent !=
             null )
        {
            return agent.getServiceAgent ();
        }
        else
        {
            return null;
        }
    }

    /**
     * Only counts and announces the execution; setDoneAgent must follow for each call so that
     * executingCount in getStatistics stays correct.
     */
    @Override
    public void setExecutingAgent ( NdServiceExecContext context,
                                 NdServiceAgent agent
                               )
    {
        synchronized ( this )
        {
            executingCount++;
        }

        if ( eventDispatcher !=
             null )
        {
            eventDispatcher.onServiceEvent
                ( new NdServiceEvent
                      ( getServiceId (),
                        NdServiceEvent.AGENT_EXECUTING,
                        agent,
                        context ) );
        }
    }

    @Override
    public void setDoneAgent ( NdServiceExecContext context,
                            NdServiceAgent agent
                          )
    {
        synchronized ( this )
        {
            executingCount--;
        }

        if ( eventDispatcher !=
             null )
        {
            eventDispatcher.onServiceEvent
                ( new NdServiceEvent
                      ( getServiceId (),
                        NdServiceEvent.AGENT_DONE,
                        agent,
                        context ) );
        }
    }

    /**
     * Hands the agent to the resetter and touches neither the pool nor the counters.
     */
    @Override
    public void setFreeAgent ( NdServiceAgent agent )
    {
        agentResetter
            .resetAgent ( agent );
    }

    /**
     * Returns ready agent to the dispensation service.
     *
     * @param   agent
     *          The service agent charged with method execution.
     */
    public void returnFreeAgent ( NdServiceAgent agent )
    {
        // The record is looked up first, so an unknown agent throws before any event is sent.
        ServiceAgentHolder r =
            getAgentRecord ( agent );

        if ( eventDispatcher !=
             null )
        {
            eventDispatcher.onServiceEvent
                ( new NdServiceEvent
                      ( getServiceId (),
                        NdServiceEvent.AGENT_FREE,
                        agent ) );
        }

        // Shrinking runs before the agent re-enters the pool, so removals the strategy asks for
        // can consume this very agent. For example, a strategy result of 1 with no free agents
        // leaves pendingRemovalCount at 1, and returnToPool then disposes this agent.
        applyStrategyShrink ();

        returnToPool
            ( r );
    }

    private NdServiceDispenserStrategy getDispenserStrategy ()
    {
        return dispenserStrategy;
    }

    private void setDispenserStrategy ( NdServiceDispenserStrategy strategy
                                              )
    {
        dispenserStrategy =
            strategy;
    }

    /**
     * Agents being created or awaiting deployment are counted as both free and total. For example,
     * freeCount 0, agentCount 4, creatingCount 2 and no pending deployments call
     * requestingAgent(config, 2, 6); only a positive result adds agents, synchronously when no
     * deployment deferral applies.
     */
    private synchronized void applyStrategyGrowth ()
    {
        if ( dispenserStrategy !=
             null )
        {
            int currentTotal =
                creatingCount +
                pendingDeploymentAgents;
            int ret =
                dispenserStrategy.requestingAgent
                    ( config,
                      freeCount +
                      currentTotal,
                      agentCount +
                      currentTotal );

            if ( ret >
                 0 )
            {
                addAgents
                    ( ret );
            }
        }
    }

    /**
     * Uses the same free and total figures as growth; the result goes straight to removeAgents,
     * where 0 removes nothing.
     */
    private synchronized void applyStrategyShrink ()
    {
        NdServiceDispenserStrategy strategy =
            getDispenserStrategy ();

        if ( strategy !=
             null )
        {
            int currentTotal =
                creatingCount +
                pendingDeploymentAgents;
            int ret =
                strategy.returningAgent
                    ( config,
                      freeCount +
                      currentTotal,
                      agentCount +
                      currentTotal );

            removeAgents
                ( ret );
        }
    }

    /**
     * Determines if an agent pool replacement should be performed.
     *
     * @return  Does the corresponding dispenser agent dispenser need to be replaced?
     */
    public boolean shouldBeReset ()
    {
        // Asks the monitor whether the factory it watches has changed.
        if ( changeMonitor !=
             null )
        {
            return changeMonitor.hasChanged
                ( serviceAgentFactory );
        }

        return false;
    }

    /**
     * Resets the agent factory.
     */
    void resetAgentFactory ()
    {
        serviceAgentFactory.resetFactory ();
    }

    /**
     * Allocates an empty dispenser instance. This method is to be overriden
     * on derived classes to supply service-specific dispenser instances.
     *
     * @return  A newly allocated empty dispenser instance.
     */
    protected NdServiceAgentDispenser getDispenserClone ()
    {
        // The clone is only in STATE_CREATED; getNewDispenser casts it to
        // NdLocalServiceAgentDispenser and calls construct, so overrides must return a subclass of
        // that type.
        return new NdLocalServiceAgentDispenser ();
    }

    /**
     * Creates a replacement dispenser with one agent and checks that an
     * agent can be obtained from it.
     */
    @Override
    public NdServiceAgentDispenser getNewDispenser
        ( NdService service )
        throws NdServiceException
    {
        // The replacement reuses this dispenser's config, ids, thread groups, dispatcher and
        // handler, and gets its own agent factory, counters and channel.
        NdLocalServiceAgentDispenser d =
            (NdLocalServiceAgentDispenser) getDispenserClone ();
        d.construct
            ( service,
              config,
              serviceId,
              threadGroup,
              dispenserThreadGroup,
              eventDispatcher,
              runtimeExceptionHandler );
        // The context is copied before addAgents so that deferred creation in the replacement,
        // flushed by getFirstFreeAgent below, has it available.
        d.classLoadingContext =
            classLoadingContext;
        d.addAgents
            ( 1 );

        boolean failed =
            false;

        // The reset timeout follows the getFirstFreeAgent convention, so -1, 0 and -2 keep their
        // special meanings.
        NdServiceAgent agent =
            d.getFirstFreeAgent ( getConfig ().getServiceResetTimeout () );

        if ( ( agent ==
               null ) ||
             ( agent instanceof NdCorruptedServiceAgent ) )
        {
            failed =
                true;
        }
        else
        {
            if ( getConfig ().getNumAgents () !=
                 -1 )
            {
                d.returnFreeAgent ( agent );
            }
        }

        if ( failed )
        {
            // The failed replacement is stopped before the exception is thrown, which shuts down
            // its factory, resetter and reloader.
            d.stopDispenser ();

            // A non-null agent here is always an NdCorruptedServiceAgent, because a normal agent
            // never sets failed.
            if ( agent != null )
            {
                NdServerException createException =
                    ( (NdCorruptedServiceAgent) agent ).getCorruptionException ();

                // The reported cause is the creation's source throwable when there is one,
                // otherwise the corruption exception itself.
                Throwable reason =
                    createException.getSourceThrowable ();

                if ( reason ==
                     null )
                {
                    reason =
                        createException;
                }

                throw new NdServiceException
                    ( getServiceId (),
                      reason );
            }
            else
            {
                // A null agent means none became available within the reset timeout.
                throw new NdServiceException
                    ( getServiceId (),
                      NdStrings.formatOne ( "FailedToObtainAgentInReset",
                                            "" + getConfig ().getServiceResetTimeout () ) );
            }
        }

        return d;
    }

    /**
     * Replaces old pool of service agents with this one.
     *
     * @param   dispenser
     *          The dispenser being replaced.
     */
    @Override
    public void replaceDispenser ( NdServiceAgentDispenser dispenser )
    {
        // Called on the replacement from getNewDispenser with the old dispenser, and holds the old
        // dispenser's monitor while taking this one's.
        NdBaseObject.advAssert
            ( dispenser instanceof NdLocalServiceAgentDispenser );

        boolean stop =
            false;

        synchronized ( dispenser )
        {
            //  Replicate agent count.
            if ( ( (NdLocalServiceAgentDispenser) dispenser ).config.getNumAgents ()
                 !=
                 -1 )
            {
                // getNewDispenser already added one agent, so one less is requested here. For
                // example, an old requested count of 5 adds 4, bringing the replacement to 5.
                addAgents
                    ( ( (NdLocalServiceAgentDispenser) dispenser ).requestedAgentCount -
                      1 );
            }

            // Hands over the old context and flushes deferred creations. The old dispenser is then
            // put into draining, so it stops reloading returned agents, and its free channel is
            // aborted for takes with the reset type, which waiting callers see as a reset abort.
            setClassLoadingContext
                ( ( (NdLocalServiceAgentDispenser) dispenser ).classLoadingContext );

            ( (NdLocalServiceAgentDispenser) dispenser ).state =
                STATE_DRAINING;

            ( (NdLocalServiceAgentDispenser) dispenser ).freeAgentChannel.abortForTake
                ( ABORT_TYPE_RESET );

            // If every old agent is already free it stops now; otherwise the last returnToPool or
            // discard on the old dispenser stops it.
            if ( ( (NdLocalServiceAgentDispenser) dispenser ).freeCount ==
                 ( (NdLocalServiceAgentDispenser) dispenser ).agentCount )
            {
                stop =
                    true;
            }
        }

        // The stop runs outside the old dispenser's monitor, and SERVICE_RESET is then sent
        // through the old dispatcher, which must be non-null.
        if ( stop )
        {
            ( (NdLocalServiceAgentDispenser) dispenser ).stopDispenser ();
        }

        ( (NdLocalServiceAgentDispenser) dispenser ).eventDispatcher.onServiceManagerEvent
            ( new NdServiceManagerEvent
                  ( ( (NdLocalServiceAgentDispenser) dispenser ).getServiceId ().getServerId (),
                    NdServiceManagerEvent.SERVICE_RESET,
                    ( (NdLocalServiceAgentDispenser) dispenser ).getServiceId () ) );
    }

    /**
     * Shared by stopDispenser and abortDispenser, with abort choosing abortRunning over
     * stopRunning for each helper and the hard channel abort over the stop-type abort.
     */
    private void shutdownDispenser ( boolean abort )
    {
        int stateWas;

        // Checking and setting STATE_STOPPING under the monitor makes any later or concurrent call
        // return without doing anything.
        synchronized ( this )
        {
            if ( ( state ==
                   STATE_STOPPED ) ||
                 ( state ==
                   STATE_STOPPING ) )
            {
                return;
            }

            stateWas =
                state;
            state =
                STATE_STOPPING;
        }

        //
        //  Stop factories.
        //
        if ( serviceAgentFactory !=
             null &&
             serviceAgentFactory instanceof NdRunnableStoppable )
        {
            try
            {
                if ( abort )
                {
                    ( (NdRunnableStoppable) serviceAgentFactory ).abortRunning ( true );
                }
                else
                {
                    ( (NdRunnableStoppable) serviceAgentFactory ).stopRunning ( true );
                }
            }
            catch ( InterruptedException ex )
            {
                throw new NdServiceRuntimeException
                    ( getServiceId (),
                      ex );
            }
        }

        if ( agentResetter !=
             null &&
             agentResetter instanceof NdRunnableStoppable )
        {
            try
            {
                if ( abort )
                {
                    ( (NdRunnableStoppable) agentResetter ).abortRunning ( true );
                }
                else
                {
                    ( (NdRunnableStoppable) agentResetter ).stopRunning ( true );
                }
            }
            catch ( InterruptedException ex )
            {
                throw new NdServiceRuntimeException
                    ( getServiceId (),
                      ex );
            }
        }

        if ( agentReloader !=
             null &&
             agentReloader instanceof NdRunnableStoppable )
        {
            try
            {
                if ( abort )
                {
                    ( (NdRunnableStoppable) agentReloader ).abortRunning ( true );
                }
                else
                {
                    ( (NdRunnableStoppable) agentReloader ).stopRunning ( true );
                }
            }
            catch ( InterruptedException ex )
            {
                throw new NdServiceRuntimeException
                    ( getServiceId (),
                      ex );
            }
        }

        //
        //  Dispose of the remaining free agents and the factory, then
        //  close the free channel.
        //
        synchronized ( this )
        {
            //
            //  Free agents are disposed unless the dispenser was draining.
            //
            if ( stateWas !=
                 STATE_DRAINING )
            {
                // Non-blocking polls empty the channel, disposing each free agent through the
                // factory and lowering freeCount for each; agents still executing are not touched
                // here. When the dispenser was draining, its free agents are left in the channel
                // rather than disposed.
                ServiceAgentHolder agent =
                    takeFreeAgent ( -1 );

                while ( agent !=
                        null )
                {
                    serviceAgentFactory.disposeAgent
                        ( agent.getServiceAgent () );

                    agent =
                        takeFreeAgent ( -1 );
                }
            }

            if ( serviceAgentFactory !=
                 null )
            {
                serviceAgentFactory.disposeFactory ();
            }

            // A stop leaves takers with an ABORT_TYPE_STOP abort, which takeFreeAgent wraps as a
            // service exception.
            if ( abort )
            {
                freeAgentChannel.abort ();
            }
            else
            {
                freeAgentChannel.abortForTake
                    ( ABORT_TYPE_STOP );
            }

            state =
                STATE_STOPPED;
        }
    }

    /**
     * Orders stop of an agent pool when shutting down.
     */
    @Override
    public void stopDispenser ()
    {
        // Graceful shutdown: helpers get stopRunning and the channel gets the stop-type abort.
        shutdownDispenser
            ( false );
    }

    public void abortDispenser ()
    {
        // Forced shutdown: helpers get abortRunning and the channel is aborted outright.
        shutdownDispenser
            ( true );
    }

    //
    //  Dispenser thread group.
    //
    public NdServiceAgentDispenserThreadGroup getDispenserThreadGroup ()
    {
        return dispenserThreadGroup;
    }

    //
    //  Runtime exception handler.
    //
    public NdRuntimeExceptionHandler getRuntimeExceptionHandler ()
    {
        return runtimeExceptionHandler;
    }

    /**
     * Returns attached Service ID.
     *
     * @return  Service ID.
     */
    public NdServiceId getServiceId ()
    {
        return serviceId;
    }

    /**
     * Delivers the start event straight to one agent's processServiceEvent, bypassing the event
     * dispatcher; postStopEvent does the same for the stop event.
     */
    protected void postStartEvent ( NdServiceAgent agent )
    {
        NdServiceStartEvent ev =
            new NdServiceStartEvent
                ( serviceId );

        agent.processServiceEvent
            ( ev );
    }

    protected void postStopEvent ( NdServiceAgent agent )
    {
        NdServiceStopEvent ev =
            new NdServiceStopEvent
                ( serviceId );

        agent.processServiceEvent
            ( ev );
    }

    //
    //  Current statistics.
    //
    @Override
    public synchronized NdServiceAgentDispenserStatistics getStatistics ()
    {
        // Taken under the monitor so the three counts agree with each other; agents being created
        // or awaiting deployment are not included.
        return new NdServiceAgentDispenserStatistics
                ( agentCount,
                  freeCount,
                  executingCount );
    }

    protected NdServiceConfig getConfig ()
    {
        return config;
    }
}
