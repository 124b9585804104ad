/*
 * Lets COM clients listen to a monitored service manager. Each COM listener is paired with a
 * private adapter, and that adapter is what gets registered on the Java manager. On each Java
 * event the adapter wraps the event through the factory and forwards it to the COM listener.
 * listenerMap keeps the pairs, so a later remove can find and unregister the same adapter.
 */
package com.quarilix.server.deploy.com;

import com.quarilix.server.base.NdMonitoredServiceManager;
import com.quarilix.server.base.NdServiceManagerEvent;
import com.quarilix.server.base.NdServiceManagerListener;
import com.ms.com._Guid;

import java.util.Hashtable;

public class NdComServiceManagerMonitor extends NdComJavaObject {

	/**
	 * The monitor must be connected to an NdMonitoredServiceManager, otherwise this cast throws on
	 * every add and remove.
	 */
	private NdMonitoredServiceManager getMonitoredServiceManager() {
		return (NdMonitoredServiceManager)super.getJavaImplementation();
	}

	private class ServiceManagerListenerAdapter
	implements NdServiceManagerListener {

		private NdComServiceManagerListener comListener;

		public ServiceManagerListenerAdapter(
			NdComServiceManagerListener comListener) {
			super();
			this.comListener = comListener;
		}

		public void onServiceManagerEvent(
			NdServiceManagerEvent javaEvent) {

			// The factory must return an NdComServiceManagerEvent for a manager event, or this
			// cast throws ClassCastException.
			NdComServiceManagerEvent comEvent =
				(NdComServiceManagerEvent)
					getComWrapperFactory().wrap(javaEvent);
					
			comListener.onServiceManagerEvent(comEvent);
		}

	}

	/**
	 * Maps each COM listener to its adapter. A null listener throws NullPointerException because
	 * Hashtable rejects null keys.
	 */
	private Hashtable listenerMap = new Hashtable();
	public void addNdServiceManagerListener(
		NdComServiceManagerListener comListener) {
		// A repeat add is a no-op, so one COM listener never gets each event twice.
		if(listenerMap.containsKey(comListener)) {
			return;
		}

		ServiceManagerListenerAdapter listenerAdapter =
			new ServiceManagerListenerAdapter(comListener);
					
		listenerMap.put(comListener, listenerAdapter);

		getMonitoredServiceManager().addNdServiceManagerListener(listenerAdapter);
	}

	public void removeNdServiceManagerListener(
		NdComServiceManagerListener comListener) {

		NdServiceManagerListener listenerAdapter =
			(NdServiceManagerListener)
				listenerMap.remove(comListener);

		// A listener that isn't in the map is quietly ignored.
		if (listenerAdapter != null)
			getMonitoredServiceManager().removeNdServiceManagerListener(
				listenerAdapter);
	}

	public static final _Guid clsid = new _Guid(
		"{17D6C340-2391-11D3-8097-00105A18DC82}");
}
