package com.quarilix.server.deploy.manager;

import com.quarilix.system.NdAsyncRequestHandlerThread;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * An asynchronous version of the deployment manager event multicaster.
 * Events are queued and dispatched to the listener on a daemon thread.
 */
public class NdDeploymentManagerAsyncEventMulticaster
            extends NdAsyncRequestHandlerThread
            implements NdDeploymentManagerEventMulticaster
{

    /**
     * Counter used for naming threads.
     */
    private static long threadCounter;

    private NdDeploymentManagerListener listener;

    /**
     * Create a new NdDeploymentManagerAsyncEventMulticaster instance.
     */
    public NdDeploymentManagerAsyncEventMulticaster()
    {
        // The thread joins the creating thread's group. The counter suffix gives each instance a
        // different name: the first gets 0, the second 1.
        super( Thread.currentThread().getThreadGroup(),
                NdStrings.getString( "DeploymentManagerEventMulticasterThread" )
                 + threadCounter++ );
        // A daemon thread, so events still queued here do not keep the JVM alive.
        setDaemon( true );
    }

    @Override
    public void processRequest( Object request )
    {
        NdDeploymentManagerEvent e = (NdDeploymentManagerEvent) request;
        dispatchEvent( e );
    }

    /**
     * Invoked when an event is fired.  Since this is an async implementation,
     * the event is put into a queue for now.
     *
     * @param event the event that is to be passed to the proper place(s)
     */
    @Override
    public void onDeploymentManagerEvent( NdDeploymentManagerEvent event )
    {
        try
        {
            // postRequest can be interrupted while handing over the event. Because this method
            // declares no checked exception, the interrupt is rethrown wrapped as a runtime
            // exception.
            postRequest( event );
        }
        catch ( InterruptedException ie )
        {
            throw new NdWrappedRuntimeException( ie );
        }
    }

    /**
     * Adds a listener to this NdDeploymentManagerEventMulticaster instance.
     *
     * @param listener the listener to add
     */
    @Override
    public synchronized void addNdDeploymentManagerListener(
                                    NdDeploymentManagerListener listener )
                                  throws NdDeploymentManagerException
    {
        // The support helper folds the new listener into the single listener field. Synchronizing
        // prevents concurrent adds and removes from losing each other's updates.
        this.listener = NdDeploymentManagerEventMulticasterSupport.add(
                                this.listener, listener );
    }

    /**
     * Removes a listener to this NdDeploymentManagerEventMulticaster instance.
     *
     * @param listener the listener to remove
     */
    @Override
    public synchronized void removeNdDeploymentManagerListener(
                                    NdDeploymentManagerListener listener )
                                  throws NdDeploymentManagerException
    {
        this.listener = NdDeploymentManagerEventMulticasterSupport.remove(
                                this.listener, listener );
    }

    private void dispatchEvent( NdDeploymentManagerEvent event )
    {
        // The field is read once, so an add or remove between the null check and the call cannot
        // change which listener gets the event. Dispatch runs on this thread without the monitor
        // lock.
        NdDeploymentManagerListener dmListener = listener;
        if ( dmListener != null )
        {
            dmListener.onDeploymentManagerEvent( event );
        }
    }
}
