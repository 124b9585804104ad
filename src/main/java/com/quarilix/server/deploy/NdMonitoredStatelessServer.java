/*
 * Turns a stateless server's exception and service-lifecycle events into per-service waits. When
 * configured, it prepends two listener classes to the server's monitor factory lists, and those
 * listeners call back into processExceptionEvent and processServiceManagerEvent. Every exception
 * event is queued on one general channel for getNextException. Events tied to a named service are
 * also routed to that service's initialization or reset channel, each created on demand by name.
 * The wait methods block on those channels and turn an exception event into a thrown exception,
 * while a plain service-manager event counts as success; getServiceState reads the last event type
 * recorded per service.
 */
package com.quarilix.server.deploy;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdServerId;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceAgentReloader;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceManagerEvent;
import com.quarilix.server.base.NdServiceManagerListener;
import com.quarilix.server.base.NdServiceRuntimeException;
import com.quarilix.server.base.NdServiceTimeoutException;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServerMonitorFactory;
import com.quarilix.server.config.NdServiceManagerMonitorFactory;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.server.local.NdLocalServerRuntimeException;
import com.quarilix.server.local.NdLocalService;
import com.quarilix.server.local.NdLocalServiceAgentFactoryThread;
import com.quarilix.system.NdAsynchronousChannel;
import com.quarilix.system.NdChannelFactory;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdExceptionListener;

import java.util.EventObject;
import java.util.Hashtable;

/**
 * The NdMonitoredStatelessServer extends NdStatelessServer with support for server and service monitoring that
 * allows client code to test for exceptions raised by the server on an event-driven basis.
 */

public class NdMonitoredStatelessServer extends NdStatelessServer {

    private static final int DEFAULT_QUEUE_CAPACITY = 1;
    private static final int DEFAULT_CHANNEL_CAPACITY = 1;

    /**
     * Receives every exception event passed to processExceptionEvent, whatever its thread or
     * service; getNextException drains it without waiting.
     */
    private NdAsynchronousChannel exceptionChannel = NdChannelFactory.newNdAsynchronousChannel();

    /**
     * Maps a service name to its initialization channel; filled on demand by getExceptionChannel
     * and read by waitForServiceInitialization.
     */
    private Hashtable exceptionChannelsByService = new Hashtable();
    /**
     * Maps a service name to its reset channel; filled on demand by getResetChannel and read by
     * resetServiceAndWaitForReset.
     */
    private Hashtable resetChannelsByService = new Hashtable();
    /**
     * Maps a service name to the unlocalized type string of the latest service-manager event for
     * it, read back by getServiceState.
     */
    private Hashtable unlocalizedTypesByService = new Hashtable();

    /**
     * The cast throws ClassCastException if the superclass factory builds a server of another
     * class.
     */
    static public NdMonitoredStatelessServer createMonitoredStatelessServer(NdServerConfig config)
            throws NdLocalServerException {
        return (NdMonitoredStatelessServer) NdStatelessServer.createStatelessServer(config);
    }

    static public NdMonitoredStatelessServer createMonitoredStatelessServer(String configPathName)
            throws NdLocalServerException {
        return (NdMonitoredStatelessServer) NdStatelessServer.createStatelessServer(configPathName);
    }

    /**
     * Has the same signature as the superclass factory and so hides it; the cast checks the type,
     * but callers still see NdStatelessServer.
     */
    static public NdStatelessServer createStatelessServer(String bean, Object[] args)
            throws NdLocalServerException {
        return (NdMonitoredStatelessServer) NdStatelessServer.createStatelessServer(bean, args);
    }

    static public NdMonitoredStatelessServer createMonitoredStatelessServer() throws NdLocalServerException {
        return (NdMonitoredStatelessServer) NdStatelessServer.createStatelessServer();
    }

    /**
     * Named by class in the configuration by addMonitorFactories; its constructor casts the server
     * it is given, so it only works for an NdMonitoredStatelessServer, and it forwards each
     * exception event to processExceptionEvent.
     */
    public static class ServerExceptionListener
            implements NdExceptionListener {

        private NdMonitoredStatelessServer server;

        public ServerExceptionListener(NdServer server) {
            this.server = (NdMonitoredStatelessServer) server;
        }

        public void onException(NdExceptionEvent event) {
            server.processExceptionEvent(event);
        }
    }

    /**
     * Configured the same way as ServerExceptionListener, forwarding each service-manager event to
     * processServiceManagerEvent.
     */
    public static class ServiceManagerListener
            implements NdServiceManagerListener {

        private NdMonitoredStatelessServer server;

        public ServiceManagerListener(NdServer server) {
            this.server = (NdMonitoredStatelessServer) server;
        }

        public void onServiceManagerEvent(NdServiceManagerEvent event) {
            server.processServiceManagerEvent(event);
        }
    }

    /**
     * Leaves the server unconfigured; the config constructor goes through configure so that the
     * listeners get added.
     */
    protected NdMonitoredStatelessServer()
            throws NdLocalServerException {
        super();
    }

    public NdMonitoredStatelessServer(NdServerConfig config)
            throws NdLocalServerException {
        this();
        configure(config);
    }

    /**
     * Builds each factory array one longer than the old one, with the new listener factory at
     * index 0 and the old entries shifted up. Example: two existing server monitor factories give
     * an array of three, with the old ones at 1 and 2; a null array gives a one-element array. The
     * same config is changed and returned, so passing one config in twice adds each listener
     * twice.
     */
    private NdServerConfig addMonitorFactories(NdServerConfig config)
            throws NdLocalServerException {
        // Any RuntimeException raised while adding these configuration
        // elements is wrapped in an NdLocalServerException.
        try {
            // Add the server monitor factory to the config object.
            NdServerMonitorFactory[] serverMonitors = config.getServerMonitorFactory();

            int n = 0;

            if (serverMonitors != null) {
                n = serverMonitors.length;
            }

            NdServerMonitorFactory[] newServerMonitors = new NdServerMonitorFactory[n + 1];

            newServerMonitors[0] = new NdServerMonitorFactory(
                    ServerExceptionListener.class.getName());

            if (serverMonitors != null) {
                System.arraycopy(
                        serverMonitors, 0, newServerMonitors, 1, n);
            }

            config.setServerMonitorFactory(newServerMonitors);

            // Add the service manager monitor factory to the config object.
            NdServiceManagerMonitorFactory[] serviceManagerMonitors =
                    config.getServiceManagerMonitorFactory();

            int m = 0;

            if (serviceManagerMonitors != null) {
                m = serviceManagerMonitors.length;
            }

            NdServiceManagerMonitorFactory[] newServiceManagerMonitors =
                    new NdServiceManagerMonitorFactory[m + 1];

            newServiceManagerMonitors[0] = new NdServiceManagerMonitorFactory(
                    ServiceManagerListener.class.getName());

            if (serviceManagerMonitors != null) {
                System.arraycopy(
                        serviceManagerMonitors,
                        0,
                        newServiceManagerMonitors,
                        1,
                        m);
            }

            config.setServiceManagerMonitorFactory(newServiceManagerMonitors);

            return config;
        } catch (RuntimeException e) {
            // Wraps any runtime failure, tagging it with a server id built from the config's name.
            throw new NdLocalServerException(new NdServerId(config.getName()), e);
        }
    }

    protected void configure(NdServerConfig config)
            throws NdLocalServerException {
        // Add the Server and Service Manager Monitor factories to the
        // configuration before passing it along to the superclass.
        super.configure(addMonitorFactories(config));
    }

    private boolean isServiceAgentReloader(Thread thread) {
        return (thread instanceof NdServiceAgentReloader);
    }

    private boolean isServiceAgentFactoryThread(Thread thread) {
        // Casting to Object lets this instanceof compile regardless of how the two types relate.
        return ((Object) thread instanceof NdLocalServiceAgentFactoryThread);
    }

    /**
     * Each event first goes on the general channel. Only events from a reloader or factory thread
     * whose exception is an NdServiceException or NdServiceRuntimeException reach a service
     * channel: the initialization channel if it is empty, otherwise the reset channel if it is
     * empty; with both full, the event stays only on the general channel.
     */
    protected void processExceptionEvent(NdExceptionEvent event) {
        try {
            // Put this exception on the general exception channel.
            exceptionChannel.put(event);

            Thread thread = event.getThread();

            boolean isReloader = isServiceAgentReloader(thread);
            boolean isFactory = isServiceAgentFactoryThread(thread);

            if (isReloader || isFactory) {
                Throwable exception = event.getException();

                String name = null;

                if (exception instanceof NdServiceException) {
                    name = ((NdServiceException) exception).getServiceId().getServiceName();
                } else if (exception instanceof NdServiceRuntimeException) {
                    name = ((NdServiceRuntimeException) exception).getServiceId().getServiceName();
                }

                if (name != null) {
                    // This local shadows the field, so the put below targets the service's
                    // initialization channel, not the general one.
                    NdAsynchronousChannel exceptionChannel = getExceptionChannel(name);
                    if (exceptionChannel.isEmpty()) {
                        exceptionChannel.put(event);
                    } else {
                        NdAsynchronousChannel resetChannel = getResetChannel(name);
                        if (resetChannel.isEmpty()) {
                            // The initialization channel already holds an event,
                            // so this one goes to the reset channel.
                            resetChannel.put(event);
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            // Interruption while putting is turned into an unchecked exception carrying this
            // server's id.
            throw new NdLocalServerRuntimeException(getServerId(), e);
        }
    }

    /**
     * The get and the put happen under the table's lock, so two threads asking for the same new
     * name share one channel instead of each creating its own.
     */
    private NdAsynchronousChannel getExceptionChannel(String name) {
        NdAsynchronousChannel exceptionChannel = null;
        synchronized (exceptionChannelsByService) {
            exceptionChannel = (NdAsynchronousChannel) exceptionChannelsByService.get(name);

            if (exceptionChannel == null) {
                exceptionChannel = NdChannelFactory.newNdAsynchronousChannel();
                exceptionChannelsByService.put(name, exceptionChannel);
            }
        }

        return exceptionChannel;
    }

    private NdAsynchronousChannel getResetChannel(String name) {
        NdAsynchronousChannel resetChannel = null;
        synchronized (resetChannelsByService) {
            resetChannel = (NdAsynchronousChannel) resetChannelsByService.get(name);

            if (resetChannel == null) {
                resetChannel = NdChannelFactory.newNdAsynchronousChannel();
                resetChannelsByService.put(name, resetChannel);
            }
        }

        return resetChannel;
    }

    /**
     * Records the state for every event type before routing. SERVICE_INITIALIZED goes to the
     * initialization channel and SERVICE_RESET to both channels; each put happens only when its
     * target is empty, so a pending event is never replaced.
     */
    protected void processServiceManagerEvent(NdServiceManagerEvent event) {
        // Records the latest state of the service.

        String serviceName = event.getServiceId().getServiceName();
        unlocalizedTypesByService.put(
                serviceName, event.getUnlocalizedTypeString());

        int eventType = event.getType();

        // SERVICE_INITIALIZED reaches only the initialization channel, and SERVICE_RESET also
        // reaches the reset channel. All other types only update the recorded state.
        if (eventType == NdServiceManagerEvent.SERVICE_INITIALIZED) {
            // Only the initialization channel receives this event.
            NdAsynchronousChannel exceptionChannel = getExceptionChannel(serviceName);
            if (exceptionChannel.isEmpty()) {
                try {
                    exceptionChannel.put(event);
                } catch (InterruptedException e) {
                    throw new NdLocalServerRuntimeException(getServerId(), e);
                }
            }
        } else if (eventType == NdServiceManagerEvent.SERVICE_RESET) {
            // Put this event on the initialization channel
            NdAsynchronousChannel exceptionChannel = getExceptionChannel(serviceName);
            if (exceptionChannel.isEmpty()) {
                try {
                    exceptionChannel.put(event);
                } catch (InterruptedException e) {
                    throw new NdLocalServerRuntimeException(getServerId(), e);
                }
            }

            // and on the reset channel, for resetServiceAndWaitForReset.
            NdAsynchronousChannel resetChannel = getResetChannel(serviceName);
            if (resetChannel.isEmpty()) {
                try {
                    resetChannel.put(event);
                } catch (InterruptedException e) {
                    throw new NdLocalServerRuntimeException(getServerId(), e);
                }
            }

        }
    }

    /**
     * Returns normally for anything that is not an NdExceptionEvent, including a service-manager
     * event or null, which the wait methods treat as success. NdServiceException and
     * NdLocalServerException are rethrown unchanged; any other throwable, including
     * NdServiceRuntimeException, is wrapped with this server's id.
     */
    private void rethrowEventException(EventObject ev)
            throws NdLocalServerException, NdServiceException {
        if (ev instanceof NdExceptionEvent) {
            NdExceptionEvent event = (NdExceptionEvent) ev;
            Throwable exception = event.getException();

            if (exception instanceof NdServiceException) {
                throw (NdServiceException) exception;
            } else if (exception instanceof NdLocalServerException) {
                throw (NdLocalServerException) exception;
            } else {
                throw new NdLocalServerException(getServerId(), exception);
            }
        }
    }

    /**
     * Looks up the service first, then waits on its initialization channel; a null result is taken
     * as a timeout.
     */
    public void waitForServiceInitialization(String serviceName, long timeout)
            throws NdLocalServerException, NdServiceException, InterruptedException {
        NdService service = getExistingService(serviceName);
        NdAsynchronousChannel ch = getExceptionChannel(serviceName);

        EventObject ev = (EventObject) ch.get(timeout);

        if (ev == null) {
            NdServiceTimeoutException exception =
                    new NdServiceTimeoutException(
                            service.getServiceId(),
                            timeout,
                            NdStrings.formatMessage(
                                    "ServiceInitializationTimeout",
                                    Long.toString(timeout)));

            // Only a local service is told about the timeout; other service kinds just see it
            // thrown.
            if (service instanceof NdLocalService) {
                ((NdLocalService) service).notifyException(exception);
            }

            throw exception;
        }

        rethrowEventException(ev);
    }

    /**
     * Same as the timed version but calls get without a timeout, so there is no timeout branch.
     */
    public void waitForServiceInitialization(String serviceName)
            throws NdLocalServerException, NdServiceException, InterruptedException {
        getExistingService(serviceName);

        NdAsynchronousChannel ch = getExceptionChannel(serviceName);

        EventObject ev = (EventObject) ch.get();

        rethrowEventException(ev);
    }

    private void emptyAndResetService(NdService service, NdAsynchronousChannel ch)
            throws NdLocalServerException {
        // Empty the channel before resetting the service, so that an event
        // produced by the reset is not removed afterwards.
        ch.empty();

        // The caller then waits on the same reset channel it passed in here.
        resetService(service);
    }

    /**
     * Works like the timed waitForServiceInitialization but on the reset channel and with poll;
     * the reset is issued before waiting, and a null from poll raises a timeout exception whose
     * message carries the timeout as text, for example "5000" for 5000.
     */
    public void resetServiceAndWaitForReset(String serviceName, long timeout)
            throws NdLocalServerException, NdServiceException, InterruptedException {
        NdService service = getExistingService(serviceName);
        NdAsynchronousChannel ch = getResetChannel(serviceName);

        emptyAndResetService(service, ch);

        // Wait up to the given timeout for the reset event.
        EventObject ev = (EventObject) ch.poll(timeout);

        if (ev == null) {
            NdServiceTimeoutException exception =
                    new NdServiceTimeoutException(
                            service.getServiceId(),
                            timeout,
                            NdStrings.formatMessage(
                                    "ServiceResetTimeout",
                                    Long.toString(timeout)));

            if (service instanceof NdLocalService) {
                ((NdLocalService) service).notifyException(exception);
            }

            throw exception;
        }

        rethrowEventException(ev);
    }

    public void resetServiceAndWaitForReset(String serviceName)
            throws NdLocalServerException, NdServiceException, InterruptedException {
        NdService service = getExistingService(serviceName);
        NdAsynchronousChannel ch = getResetChannel(serviceName);

        emptyAndResetService(service, ch);

        // take waits with no timeout for the next reset event.
        EventObject ev = (EventObject) ch.take();

        rethrowEventException(ev);
    }

    /**
     * Polls the general channel with a zero timeout, so it returns null instead of waiting when
     * nothing is pending. The cast holds because only processExceptionEvent puts on this channel.
     */
    public java.lang.Throwable getNextException() {
        Throwable result = null;

        try {
            NdExceptionEvent event = (NdExceptionEvent) exceptionChannel.poll(0L);

            if (event != null) {
                result = event.getException();
            }
        } catch (InterruptedException e) {
            throw new NdLocalServerRuntimeException(getServerId(), e);
        }

        return result;
    }

    /**
     * A service with no recorded event yields the type string for -1 rather than null.
     */
    public String getServiceState(String serviceName) {
        String state = (String) unlocalizedTypesByService.get(serviceName);

        if (state == null) {
            state = NdServiceManagerEvent.getUnlocalizedTypeString(-1);
        }

        return state;
    }

}//NdMonitoredStatelessServer
