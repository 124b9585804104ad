/*
 * Lets COM clients listen to a monitored service. Each COM listener gets its own adapter, which is
 * registered on the Java service and turns each Java event into a factory-wrapped
 * NdComServiceEvent before forwarding it. listenerMap keeps each COM listener with its adapter, so
 * removal can unregister the exact adapter that was added.
 */
package com.quarilix.server.deploy.com;

import com.quarilix.server.base.NdMonitoredService;
import com.quarilix.server.base.NdServiceEvent;
import com.quarilix.server.base.NdServiceListener;
import com.ms.com._Guid;

import java.util.Hashtable;

public class NdComServiceMonitor extends NdComJavaObject {

	/**
	 * Throws ClassCastException unless the monitor wraps an NdMonitoredService.
	 */
	private NdMonitoredService getMonitoredService() {
		return (NdMonitoredService)super.getJavaImplementation();
	}

	private class ServiceListenerAdapter implements NdServiceListener {
		private NdComServiceListener comListener;

		public ServiceListenerAdapter(NdComServiceListener comListener) {
			super();
			this.comListener = comListener;
		}

		public void onServiceEvent(NdServiceEvent javaEvent) {
			// The cast assumes the factory maps a service event to NdComServiceEvent.
			NdComServiceEvent comEvent =
				(NdComServiceEvent)
					getComWrapperFactory().wrap(javaEvent);

			comListener.onServiceEvent(comEvent);
		}

	}

	/**
	 * Maps each COM listener to its adapter. Hashtable rejects null keys, so a null listener
	 * throws.
	 */
	private Hashtable listenerMap = new Hashtable();
	public void addNdServiceListener(NdComServiceListener comListener) {
		// Ignoring a repeat add keeps the service from delivering each event twice to the same COM
		// listener.
		if(listenerMap.containsKey(comListener)) {
			return;
		}
		ServiceListenerAdapter listenerAdapter =
			new ServiceListenerAdapter(comListener);
		
		listenerMap.put(comListener, listenerAdapter);

		getMonitoredService().addNdServiceListener(listenerAdapter);
	}

	public void removeNdServiceListener(NdComServiceListener comListener) {
		NdServiceListener listenerAdapter =
			(NdServiceListener)
				listenerMap.remove(comListener);

		// A null result means the listener was never added, so there is nothing to unregister.
		if (listenerAdapter != null)
			getMonitoredService().removeNdServiceListener(listenerAdapter);
	}

	public static final _Guid clsid = new _Guid(
		"{00AFBE50-2210-11D3-905A-00104B2345C1}");

}
