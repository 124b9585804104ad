/*
 * Lets COM clients listen to a monitored service agent. Each COM listener is paired with a private
 * adapter, and the adapter is what gets registered on the Java agent. When the agent fires an
 * event, the adapter wraps the Java event through the wrapper factory and passes the wrapper to
 * the COM listener. listenerMap links each COM listener to its adapter, so removal only works when
 * given a listener equal to the one that was added.
 */
package com.quarilix.server.deploy.com;

import com.quarilix.server.base.NdMonitoredServiceAgent;
import com.quarilix.server.base.NdServiceAgentEvent;
import com.quarilix.server.base.NdServiceAgentListener;
import com.ms.com._Guid;

import java.util.Hashtable;

public class NdComServiceAgentMonitor extends NdComJavaObject {

	/**
	 * Casts the wrapped Java object, so this monitor must be connected to an
	 * NdMonitoredServiceAgent or every add and remove fails with ClassCastException.
	 */
	private NdMonitoredServiceAgent getMonitoredServiceAgent() {
		return (NdMonitoredServiceAgent)super.getJavaImplementation();
	}

	private class ServiceAgentListenerAdapter implements NdServiceAgentListener {
		private NdComServiceAgentListener comListener;

		public ServiceAgentListenerAdapter(NdComServiceAgentListener comListener) {
			super();
			this.comListener = comListener;
		}

		public void onServiceAgentEvent(NdServiceAgentEvent javaEvent) {
			// The factory must return an NdComServiceAgentEvent for an agent event, or this cast
			// throws.
			NdComServiceAgentEvent comEvent =
				(NdComServiceAgentEvent)
					getComWrapperFactory().wrap(javaEvent);
			comListener.onServiceAgentEvent(comEvent);
		}

	}

	/**
	 * Maps each COM listener to its adapter. Hashtable takes no null key, so passing null to add
	 * or remove throws NullPointerException.
	 */
	private Hashtable listenerMap = new Hashtable();
	public void addNdServiceAgentListener(NdComServiceAgentListener comListener) {
		// A repeat add is ignored, so the agent never holds two adapters for one COM listener,
		// which would deliver each event twice.
		if(listenerMap.containsKey(comListener)) {
			return;
		}
		ServiceAgentListenerAdapter listenerAdapter =
			new ServiceAgentListenerAdapter(comListener);
		
		listenerMap.put(comListener, listenerAdapter);

		getMonitoredServiceAgent().addNdServiceAgentListener(listenerAdapter);
	}

	public void removeNdServiceAgentListener(
		NdComServiceAgentListener comListener) {

		NdServiceAgentListener listenerAdapter =
			(NdServiceAgentListener)
				listenerMap.remove(comListener);

		// A listener that was never added, or was already removed, leaves the agent untouched.
		if (listenerAdapter != null)
			getMonitoredServiceAgent().removeNdServiceAgentListener(
				listenerAdapter);
	}

	public static final _Guid clsid = new _Guid(
		"{172A1710-2391-11D3-8097-00105A18DC82}");
}
