/*
 * Lets COM clients listen to session events from a monitored session manager. Each COM listener is
 * paired with a private adapter, and the adapter is what gets registered on the Java manager. The
 * adapter wraps each Java session event as NdServiceSessionEvent through the factory and forwards
 * it. listenerMap keeps the pairs so removal can unregister the matching adapter.
 */
package com.quarilix.server.deploy.com;

import com.quarilix.server.base.NdMonitoredServiceSessionManager;
import com.quarilix.server.base.NdServiceSessionEvent;
import com.quarilix.server.base.NdServiceSessionListener;
import com.ms.com._Guid;

import java.util.Hashtable;

public class NdComServiceSessionManagerMonitor extends NdComJavaObject {

	/**
	 * The monitor must be connected to an NdMonitoredServiceSessionManager, or this cast throws on
	 * every add and remove.
	 */
	private NdMonitoredServiceSessionManager getMonitoredServiceSessionManager() {
		return (NdMonitoredServiceSessionManager)super.getJavaImplementation();
	}

	private class SessionListenerAdapter
	implements NdServiceSessionListener {

		private NdComServiceSessionListener comListener;

		public SessionListenerAdapter(
			NdComServiceSessionListener comListener) {
			super();
			this.comListener = comListener;
		}

		public void onSessionEvent(
			NdServiceSessionEvent javaEvent) {

			// Uses wrapAs with the session event type instead of wrap, and the factory must return
			// an NdComServiceSessionEvent or the cast throws.
			NdComServiceSessionEvent comEvent =
				(NdComServiceSessionEvent)
					getComWrapperFactory().wrapAs(javaEvent, 
						NdServiceSessionEvent.class);
						
			comListener.onSessionEvent(comEvent);
		}

	}

	/**
	 * Maps each COM listener to its adapter. A null listener throws because Hashtable rejects null
	 * keys.
	 */
	private Hashtable listenerMap = new Hashtable();
	public void addNdServiceSessionListener(
		NdComServiceSessionListener comListener) {
		// A repeat add is ignored, so each event reaches a given COM listener only once.
		if(listenerMap.containsKey(comListener)) {
			return;
		}

		SessionListenerAdapter listenerAdapter =
			new SessionListenerAdapter(comListener);
					
		listenerMap.put(comListener, listenerAdapter);

		getMonitoredServiceSessionManager().addNdServiceSessionListener(
			listenerAdapter);
	}

	public void removeNdServiceSessionListener(
		NdComServiceSessionListener comListener) {

		NdServiceSessionListener listenerAdapter =
			(NdServiceSessionListener)
				listenerMap.remove(comListener);

		// A listener that was never added leaves the Java manager untouched.
		if (listenerAdapter != null)
			getMonitoredServiceSessionManager().removeNdServiceSessionListener(
				listenerAdapter);
	}

	public static final _Guid clsid = new _Guid(
		"{BD26B390-2390-11D3-8097-00105A18DC82}");

}
