/*
 * Relays rules service agent events to listeners on a separate daemon thread. The constructor
 * takes the thread group, thread name, service id and runtime exception handler from the agent's
 * dispenser, then subscribes itself to the agent. onServiceAgentEvent hands each incoming event to
 * postRequest, and processRequest passes each posted request to dispatchEvent, which calls every
 * registered listener with it. Listeners live in a lazily created list that add, remove and
 * dispatch share under the list's own lock.
 */
package com.quarilix.server.rules;

import com.quarilix.server.base.NdMonitoredServiceAgent;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.base.NdServiceAgentDispenser;
import com.quarilix.server.base.NdServiceAgentEvent;
import com.quarilix.server.base.NdServiceAgentListener;
import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.base.NdServiceRuntimeException;
import com.quarilix.server.base.NdServiceThreadGroup;
import com.quarilix.server.local.NdLocalServiceAgentDispenser;
import com.quarilix.system.NdAsyncRequestHandlerThread;
import com.quarilix.system.NdRuntimeExceptionHandler;
import com.quarilix.util.NdArrayList;

public class NdRulesServiceAgentMonitor
extends NdAsyncRequestHandlerThread
implements NdServiceAgentListener, NdMonitoredServiceAgent
{
    /**
     * Null when the agent's dispenser is not a local dispenser; onServiceAgentEvent then falls
     * back to a server-level exception.
     */
    private NdServiceId serviceId;
    /**
     * Stays null until the first listener is added; volatile so a list created under the lock in
     * addNdServiceAgentListener is seen by threads that read it without locking.
     */
    private volatile NdArrayList listeners;

    /**
     * Returns the dispenser's service id only for a local dispenser, otherwise null.
     */
    private static NdServiceId findServiceId(NdRulesServiceAgent agent)
    {
        NdServiceId id = null;

        NdServiceAgentDispenser dispenser = agent.getDispenser();
        if (dispenser instanceof NdLocalServiceAgentDispenser)
            id = ((NdLocalServiceAgentDispenser)dispenser).getServiceId();

        return id;
    }

    private static NdRuntimeExceptionHandler findRuntimeExceptionHandler(NdRulesServiceAgent agent)
    {
        NdRuntimeExceptionHandler handler = null;

        NdServiceAgentDispenser dispenser = agent.getDispenser();
        if (dispenser instanceof NdLocalServiceAgentDispenser)
            handler = ((NdLocalServiceAgentDispenser)dispenser).getRuntimeExceptionHandler();

        return handler;
    }

    /**
     * For a local dispenser, the parent of the dispenser thread group must be an
     * NdServiceThreadGroup or the cast fails; that group's service monitor group hosts this
     * thread. Any other dispenser uses the caller's thread group.
     */
    private static ThreadGroup findMonitorThreadGroup(NdRulesServiceAgent agent)
    {
        ThreadGroup serviceMonitorThreadGroup;
        NdServiceAgentDispenser dispenser = agent.getDispenser();
        if (dispenser instanceof NdLocalServiceAgentDispenser)
        {
            NdLocalServiceAgentDispenser localDispenser = (NdLocalServiceAgentDispenser)dispenser;
            serviceMonitorThreadGroup =
                ((NdServiceThreadGroup)localDispenser.getDispenserThreadGroup().getParent())
                    .getServiceMonitorThreadGroup();
        }
        else
            serviceMonitorThreadGroup = Thread.currentThread().getThreadGroup();

        return serviceMonitorThreadGroup;
    }

    /**
     * Uses the same parent-group lookup as findMonitorThreadGroup but takes the service identifier
     * string; other dispensers get the localized unknown-service text, which is then formatted
     * into the thread name.
     */
    private static String buildThreadName(NdRulesServiceAgent agent)
    {
        String identifierString;

        NdServiceAgentDispenser dispenser = agent.getDispenser();
        if (dispenser instanceof NdLocalServiceAgentDispenser)
        {
            NdLocalServiceAgentDispenser localDispenser = (NdLocalServiceAgentDispenser)dispenser;
            identifierString =
                ((NdServiceThreadGroup)localDispenser.getDispenserThreadGroup().getParent())
                    .getServiceId().getIdentifierString();
        }
        else
            identifierString = NdStrings.getString("UnknownService");

        return NdStrings.formatOne("RulesServiceAgentMonitorThreadName", identifierString);
    }

    public NdRulesServiceAgentMonitor(NdRulesServiceAgent agent)
    {
        // The helpers are static because the arguments to super are evaluated before the instance
        // exists, so they cannot use instance fields.
        super(findMonitorThreadGroup(agent), buildThreadName(agent));
        serviceId = findServiceId(agent);
        // Daemon, so this thread alone does not keep the JVM running.
        setDaemon(true);
        // The handler is replaced only when the dispenser supplies one; otherwise the inherited
        // handler stays.
        NdRuntimeExceptionHandler handler = findRuntimeExceptionHandler(agent);
        if (handler != null)
            setRuntimeExceptionHandler(handler);
        // Registering last means the thread group, name and service id are already set when the
        // first event can arrive.
        agent.addNdServiceAgentListener(this);
    }

    public void processRequest(Object request)
    {
        // Every posted request must be an NdRulesServiceAgentEvent; any other event type makes
        // this cast throw ClassCastException.
        NdRulesServiceAgentEvent event = (NdRulesServiceAgentEvent)request;
        dispatchEvent(event);
    }

    @Override
    public void onServiceAgentEvent(NdServiceAgentEvent event)
    {
        try
        {
            // Listeners are not called here; the event goes through postRequest and reaches them
            // through processRequest.
            postRequest(event);
        }
        catch (InterruptedException e)
        {
            // An interrupted post is rethrown unchecked, tied to the service when its id is known.
            if (serviceId != null)
                throw new NdServiceRuntimeException(serviceId, e);
            else
                throw new NdServerRuntimeException(e);
        }
    }

    @Override
    public void addNdServiceAgentListener(NdServiceAgentListener listener)
    {
        // Double-checked creation: the unlocked read skips locking once the list exists, and the
        // second read under the lock stops two callers from each creating a list and losing one
        // listener.
        NdArrayList list = listeners;
        if (list == null)
        {
            synchronized (this)
            {
                list = listeners;
                if (list == null)
                {
                    list = new NdArrayList();
                    listeners = list;
                }
            }
        }
        // Locks the list itself rather than this, so edits contend only with other list operations
        // and dispatch.
        synchronized (list)
        {
            list.addElement(listener);
        }
    }

    @Override
    public void removeNdServiceAgentListener(NdServiceAgentListener listener)
    {
        // With no list yet there is nothing to remove.
        NdArrayList list = listeners;
        if (list == null)
            return;
        synchronized (list)
        {
            list.removeElement(listener);
        }
    }

    private void dispatchEvent(NdRulesServiceAgentEvent event)
    {
        NdArrayList list = listeners;
        if (list == null)
            return;
        NdServiceAgentListener listenersCopy[];
        int i;
        // The copy is taken under the lock and listeners are called outside it, so the lock is not
        // held during callbacks; listeners added or removed meanwhile take effect from the next
        // event.
        synchronized (list)
        {
            listenersCopy = new NdServiceAgentListener[list.size()];
            list.copyInto(listenersCopy);
        }
        for (i = 0; i < listenersCopy.length; i++)
            listenersCopy[i].onServiceAgentEvent(event);
    }
}
