/*
 * Lets COM exception listeners watch a monitored server. Each COM listener gets one adapter, which
 * is kept in a map so removal can find it. The adapter wraps each exception event through the
 * factory before calling its listener.
 */
package com.quarilix.server.deploy.com;

import com.quarilix.server.base.NdMonitoredServer;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdExceptionListener;
import com.ms.com._Guid;

import java.util.Hashtable;

public class NdComServerMonitor extends NdComJavaObject {
	public static final _Guid clsid =
		new _Guid("{D6DD2040-2033-11D3-8095-00105A18DC82}");
		
	/**
	 * Cast our superclass's return type, Object, and return
	 * the type of implementation required by our "real" methods
	 */
	private NdMonitoredServer getMonitoredServer() {
		return (NdMonitoredServer) super.getJavaImplementation();
	}
	
	private Hashtable listenerMap = new Hashtable();

	public void addNdExceptionListener(NdComExceptionListener listener) {
		// A listener that is already registered is ignored, so repeated adds leave a single
		// adapter; NdComInteractiveServiceSession instead replaces the old adapter with a new one.
		if(listenerMap.containsKey(listener)) {
			return;
		}
		ExceptionListenerAdapter listenerAdapter =
			new ExceptionListenerAdapter(listener);
			
		listenerMap.put(listener, listenerAdapter);
		
		getMonitoredServer().addNdExceptionListener(listenerAdapter);
	}
	
	public void removeNdExceptionListener(NdComExceptionListener listener) {
		// Removing a listener that was never added does nothing.
		NdExceptionListener adapter = (NdExceptionListener) listenerMap.remove(listener);
			
		if(adapter != null) {
			getMonitoredServer().removeNdExceptionListener(adapter);
		}
	}
	
	private class ExceptionListenerAdapter implements NdExceptionListener {

		private NdComExceptionListener delegate;
		
		public ExceptionListenerAdapter(NdComExceptionListener listener) {
			this.delegate = listener;
		}
		
		@Override
		public void onException(NdExceptionEvent event) {
			NdComExceptionEvent comEvent =
				(NdComExceptionEvent) getComWrapperFactory().wrapAs(event, NdExceptionEvent.class);
			delegate.onException(comEvent);
		}	
	}
}
