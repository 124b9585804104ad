/*
 * Moves service manager events off the thread that raised them. The monitor registers itself as a
 * listener on the manager and posts each event through postRequest. Its own daemon thread later
 * delivers them, through processRequest, to the listeners added here. Listeners of this monitor
 * are therefore called on the monitor thread, not in the lifecycle call that produced the event.
 */
package com.quarilix.server.local;

import com.quarilix.server.base.NdMonitoredServiceManager;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.base.NdServiceManagerEvent;
import com.quarilix.server.base.NdServiceManagerListener;
import com.quarilix.server.base.NdServiceRuntimeException;
import com.quarilix.system.NdAsyncRequestHandlerThread;
import com.quarilix.util.NdArrayList;

public class NdLocalServiceManagerMonitor extends NdAsyncRequestHandlerThread 
	implements NdServiceManagerListener, NdMonitoredServiceManager {

	private volatile NdArrayList serviceManagerListeners;

	public NdLocalServiceManagerMonitor(
		NdServer server) {
			
		// The server's service manager must be an NdLocalServiceManager; any other type throws
		// ClassCastException.
		this((NdLocalServiceManager)server.getServiceManager());
	}
	
	public NdLocalServiceManagerMonitor(
	    NdLocalServiceManager serviceManager) {
		
		// The thread joins the server monitor thread group and is named from the
		// ServiceManagerMonitorThreadName string and the server id.
		super(
			serviceManager.getServerThreadGroup().getServerMonitorThreadGroup(), 
			NdStrings.formatOne("ServiceManagerMonitorThreadName", serviceManager.getServerId().getIdentifierString()));
		setDaemon(true);
		setRuntimeExceptionHandler(serviceManager.getRuntimeExceptionHandler());
		// Registering in the constructor means events are posted to this monitor from construction
		// onward.
		serviceManager.addNdServiceManagerListener(this);
	}
		
	public void processRequest(Object request) {
		dispatchEvent((NdServiceManagerEvent)request);
	}

	// These implement the methods of NdServiceManagerListener
	
	public void onServiceManagerEvent(NdServiceManagerEvent event) {
		// An interrupted post is rethrown unchecked. It is tied to the event's service id when the
		// event has one, and otherwise to its server id.
		try {
			postRequest(event);
		} catch (InterruptedException e) {
			NdServiceId sid = event.getServiceId();
			if (sid != null) {
				throw new NdServiceRuntimeException(sid, e);
			} else {
				throw new NdLocalServerRuntimeException(event.getServerId(), e);
			}
		}
	}

	// These implement the methods of NdMonitoredServiceManager
	
	public void addNdServiceManagerListener(
		NdServiceManagerListener listener) {

		// Uses the same lazy, double-checked creation as the manager; the volatile field lets
		// dispatchEvent read it without locking.
		NdArrayList localListeners = serviceManagerListeners;
		if (localListeners == null)	{
			synchronized (this) {
				localListeners = serviceManagerListeners;
				if (localListeners == null)	{
					localListeners = new NdArrayList();
					serviceManagerListeners = localListeners;
				}
			}
		}
		synchronized (localListeners) {
			localListeners.addElement(listener);
		}
	}

	public void removeNdServiceManagerListener(
		NdServiceManagerListener listener) {

		NdArrayList localListeners = serviceManagerListeners;
		if (localListeners == null)	{
			return;
		}
		synchronized (localListeners) {
			localListeners.removeElement(listener);
		}
	}

	private void dispatchEvent(NdServiceManagerEvent event) {
		NdArrayList localListeners = serviceManagerListeners;
		if (localListeners == null)	{
			return;
		}

		// Runs on the monitor thread. Listeners are copied under the lock and called outside it,
		// and a listener that throws stops delivery to the ones after it.
		NdServiceManagerListener[] clone = null;
		synchronized (localListeners) {
			clone = new NdServiceManagerListener[localListeners.size()];
			localListeners.copyInto(clone);
		}
		for (int i = 0; i < clone.length; i++)
			clone[i].onServiceManagerEvent(event);
	}
	
}
