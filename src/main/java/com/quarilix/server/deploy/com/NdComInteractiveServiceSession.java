/*
 * COM-facing wrapper for an interactive service session that lets COM listeners subscribe to
 * question events. Each COM listener is wrapped in an inner adapter, and the adapter is what gets
 * registered with the session. The map from listener to adapter keeps each pair so that the same
 * adapter can be removed later. Before calling its COM listener, the adapter wraps each Java event
 * through the wrapper factory.
 */
package com.quarilix.server.deploy.com;

import com.quarilix.server.base.NdInteractiveServiceSession;
import com.quarilix.server.base.NdServiceQuestionsEvent;
import com.quarilix.server.base.NdServiceQuestionsListener;
import com.quarilix.server.base.NdServiceUnansweredQuestionsEvent;
import com.ms.com._Guid;

import java.util.Hashtable;

public class NdComInteractiveServiceSession extends NdComJavaObject {
	public static final _Guid clsid =
		new _Guid("{51FA0FE0-300E-11D3-809C-00105A18DC82}");

	/**
	 * Cast our superclass's return type, Object, and return
	 * the type of implementation required by our "real" methods
	 */
	private NdInteractiveServiceSession getInteractiveSession() {
		return (NdInteractiveServiceSession) super.getJavaImplementation();
	}
	
	/**
	 * Keys are the COM listeners and values are their registered adapters; removal needs this map
	 * because the session only knows the adapters.
	 */
	private Hashtable listenerMap = new Hashtable();

	public void addNdServiceQuestionsListener(NdComServiceQuestionsListener listener) {
		QuestionsListenerAdapter adapter =
			new QuestionsListenerAdapter(listener);
			
		// Adding the same listener twice replaces the map entry. The earlier adapter is detached
		// so that only the last adapter stays registered.
		NdServiceQuestionsListener previous = (NdServiceQuestionsListener)
			listenerMap.put(listener, adapter);
		if(previous != null) {
			getInteractiveSession().removeNdServiceQuestionsListener(previous);
		}
		
		getInteractiveSession().addNdServiceQuestionsListener(adapter);
	}
	
	public void removeNdServiceQuestionsListener(NdComServiceQuestionsListener listener) {
		// A listener that was never added finds no adapter and is ignored.
		NdServiceQuestionsListener adapter = (NdServiceQuestionsListener)
			listenerMap.remove(listener);
			
		if(adapter != null) {
			getInteractiveSession().removeNdServiceQuestionsListener(adapter);	
		}
	}

	private class QuestionsListenerAdapter
		implements NdServiceQuestionsListener {

		private NdComServiceQuestionsListener delegate;
		
		public QuestionsListenerAdapter(NdComServiceQuestionsListener listener) {
			this.delegate = listener;
		}
		
		@Override
		public void onServiceQuestionsEvent(NdServiceQuestionsEvent event) {
			// The cast assumes the wrapper factory returns the COM event class for this Java event
			// type; the same holds for the unanswered-questions event below.
			NdComServiceQuestionsEvent comEvent =
				(NdComServiceQuestionsEvent)
					getComWrapperFactory().wrapAs(event,
						NdServiceQuestionsEvent.class);
						
			delegate.onServiceQuestionsEvent(comEvent);
		}
		
		@Override
		public void onServiceUnansweredQuestionsEvent(
			NdServiceUnansweredQuestionsEvent event) {
			
			NdComServiceUnansweredQuestionsEvent comEvent =
				(NdComServiceUnansweredQuestionsEvent)
					getComWrapperFactory().wrapAs(event,
						NdServiceUnansweredQuestionsEvent.class);
						
			delegate.onServiceUnansweredQuestionsEvent(comEvent);		
		}
	}
}
