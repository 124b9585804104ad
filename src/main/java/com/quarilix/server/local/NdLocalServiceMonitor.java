/*
 * Moves a local service's notifications off the threads that raise them. The monitor subscribes
 * itself to the service's state events and service exceptions, and to the print, user-defined and
 * exception events of the service's default monitored session. It posts each one onto its own
 * daemon thread's queue, and processRequest then routes it by type to the matching listeners.
 * Service listeners and service exception listeners live in lazily created lists here. Print,
 * user-defined and session-exception listeners live in routers keyed by session, which every
 * MonitoredServiceSessionImpl shares.
 */
package com.quarilix.server.local;

import com.quarilix.server.base.ExceptionListenerRouter;
import com.quarilix.server.base.NdMonitoredService;
import com.quarilix.server.base.NdMonitoredServiceSession;
import com.quarilix.server.base.NdServiceEvent;
import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.base.NdServiceListener;
import com.quarilix.server.base.NdServicePrintEvent;
import com.quarilix.server.base.NdServicePrintListener;
import com.quarilix.server.base.NdServiceRuntimeException;
import com.quarilix.server.base.NdServiceUserDefinedEvent;
import com.quarilix.server.base.NdServiceUserDefinedEventListener;
import com.quarilix.server.base.PrintListenerRouter;
import com.quarilix.server.base.UserDefinedEventListenerRouter;
import com.quarilix.system.NdAsyncRequestHandlerThread;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdExceptionListener;
import com.quarilix.util.NdArrayList;

import java.util.EventObject;

public class NdLocalServiceMonitor extends NdAsyncRequestHandlerThread
    implements NdServiceListener, NdServicePrintListener, NdServiceUserDefinedEventListener, NdExceptionListener, NdMonitoredService {

	/**
	 * Wraps a session-level exception so processRequest can send it to the session router rather
	 * than to the service exception listeners, which receive bare NdExceptionEvents; the source is
	 * copied from the wrapped event.
	 */
	private static class ExceptionEventHolder extends EventObject {
		private NdExceptionEvent exceptionEvent;

		public ExceptionEventHolder(NdExceptionEvent exceptionEvent) {
			super(exceptionEvent.getSource());
			this.exceptionEvent = exceptionEvent;
		}

		public NdExceptionEvent getExceptionEvent() {
			return exceptionEvent;
		}
	}

	/**
	 * Registered on the default monitored session in place of this monitor, so session exceptions
	 * reach the queue wrapped and stay distinct from service exceptions.
	 */
	private class ExceptionForwarder implements NdExceptionListener {

		/**
		 * Constructor for ExceptionForwarder.
		 */
		public ExceptionForwarder() {
			super();
		}

		/* (non-Javadoc)
		 * @see com.quarilix.system.NdExceptionListener#onException(NdExceptionEvent)
		 */
		public void onException(NdExceptionEvent event) {
			postEvent(new ExceptionEventHolder(event));
		}
	}

	/**
	 * Both lists are created lazily with double-checked locking on this; volatile makes a new list
	 * visible to dispatchers that read it without locking.
	 */
	private volatile NdArrayList serviceListeners;
	private volatile NdArrayList exceptionListeners;
	private PrintListenerRouter printListeners;
	private UserDefinedEventListenerRouter userDefinedEventListeners;
	/**
	 * The routers are created once in the constructor and shared by every session view handed out.
	 * A listener added through any view therefore reaches the same router, under that view's key.
	 */
	private ExceptionListenerRouter sessionExceptionListeners;
	private NdServiceId serviceId;

	/**
	 * Creates a <code>NdLocalServiceMonitor</code> instance for the given service.
	 * @param service The service owning this monitor.
	 */

	public NdLocalServiceMonitor(
		NdLocalService service) {
			
		// The service must have a thread group. The thread joins its monitor thread group and is
		// named from the ServiceMonitorThreadName string and the service id.
		super(
			service.getServiceThreadGroup().getServiceMonitorThreadGroup(),
			NdStrings.formatOne(
				"ServiceMonitorThreadName",
				service.getServiceId().getIdentifierString()
			)
		);
		
		setDaemon(true);
		serviceId = service.getServiceId();
		setRuntimeExceptionHandler(service.getRuntimeExceptionHandler());
		printListeners = new PrintListenerRouter();
		userDefinedEventListeners = new UserDefinedEventListenerRouter();
		sessionExceptionListeners = new ExceptionListenerRouter();
		
		service.addNdServiceListener(this);
		// Asks the service for its null-key monitored session and subscribes to print,
		// user-defined and exception events there.
		NdMonitoredServiceSession monitoredSession = service.getMonitoredServiceSession((String)null);
		
		monitoredSession.addNdServicePrintListener(this);
		monitoredSession.addNdServiceUserDefinedEventListener(this);
		monitoredSession.addNdExceptionListener(new ExceptionForwarder());
		
		service.addNdExceptionListener(this);
	}

    public void processRequest(Object request) {

		// NdExceptionEvent and the holder are checked before the fallback branch. Anything that
		// matches none of the first four checks is cast to NdServiceEvent, so a request of any
		// other type throws ClassCastException here.
		if (request instanceof NdExceptionEvent) {
			// Service level exception.
			dispatchException((NdExceptionEvent)request);
		} else if (request instanceof ExceptionEventHolder) {
			// Session level exception.
			dispatchSessionException(
				((ExceptionEventHolder)request).getExceptionEvent());
		} else {
			if (request instanceof NdServicePrintEvent) {
				dispatchPrintEvent((NdServicePrintEvent) request);
			} else if (request instanceof NdServiceUserDefinedEvent) {
				dispatchUserDefinedEvent(
					(NdServiceUserDefinedEvent) request);
			} else {
				// Service state event.
				dispatchServiceEvent((NdServiceEvent)request);
			} // if
		     
		} // if
	} // processRequest

	/**
	 * Posts an event (Object) to the execution queue to fire to
	 * interested listeners.
	 */
	private void postEvent(Object event) {
		// Runs on the thread that raised the event; an interrupted post becomes an
		// NdServiceRuntimeException for this service.
		try {
			postRequest(event);
		} catch (InterruptedException e) {
			throw new NdServiceRuntimeException(serviceId, e);
		}
	}

	/**
	 * Implements the NdServiceListener method of the same name.
	 */
	public void onServiceEvent(NdServiceEvent event) {
		postEvent(event);
	}

	/**
	 * Implements the NdServicePrintListener method of the same name.
	 */
	public void onServicePrintEvent(NdServicePrintEvent event) {
		postEvent(event);
	}

	/**
	 * Implements the NdServiceUserDefinedEventListener method of the same name.
	 */
	public void onServiceUserDefinedEvent(NdServiceUserDefinedEvent event) {
		postEvent(event);
	}

	/**
	 * Implements the NdExceptionListener method.
	 * This method is called with service level exceptions.
	 */
	public void onException(NdExceptionEvent event) {
		postEvent(event);
	}

	/**
	 * A view that stores only a key and the shared routers. Creating one per call is cheap, and
	 * views with equal keys pass the same key to the same routers.
	 */
	private static class MonitoredServiceSessionImpl implements NdMonitoredServiceSession {
		private String key;
		private PrintListenerRouter printRegistry;
		private UserDefinedEventListenerRouter userDefinedEventRegistry;
		private ExceptionListenerRouter exceptionRegistry;
		
		public MonitoredServiceSessionImpl(
			String key,
			PrintListenerRouter printRegistry,
			UserDefinedEventListenerRouter userDefinedEventRegistry,
			ExceptionListenerRouter exceptionRegistry) {
				
			this.key = key;
			this.printRegistry = printRegistry;
			this.userDefinedEventRegistry = userDefinedEventRegistry;
			this.exceptionRegistry = exceptionRegistry;
		}

		public void addNdServicePrintListener(NdServicePrintListener listener) {
			printRegistry.addClientListener(key, listener);
		}

		public void removeNdServicePrintListener(NdServicePrintListener listener) {
			printRegistry.removeClientListener(key, listener);
		}

		public void addNdServiceUserDefinedEventListener(NdServiceUserDefinedEventListener listener) {
			userDefinedEventRegistry.addClientListener(key, listener);
		}

		public void removeNdServiceUserDefinedEventListener(NdServiceUserDefinedEventListener listener) {
			userDefinedEventRegistry.removeClientListener(key, listener);
		}

		public void addNdExceptionListener(NdExceptionListener listener) {
			exceptionRegistry.addClientListener(key, listener);
		}

		public void removeNdExceptionListener(NdExceptionListener listener) {
			exceptionRegistry.removeClientListener(key, listener);
		}
	}

	/**
	 * Adds a NdServiceListener.
	 * <p>
	 * @param listener The NdServiceListener to add.
	 */

	public void addNdServiceListener(NdServiceListener listener) {
		NdArrayList localListeners = serviceListeners;
		if (localListeners == null) {
			synchronized (this) {
				localListeners = serviceListeners;
				if (localListeners == null) {
					localListeners = new NdArrayList();
					serviceListeners = localListeners;
				}
			}
		}
		synchronized (localListeners) {
			localListeners.addElement(listener);
		}
	}

	/**
	* Remove a NdServiceListener.
	* <p>
	* @param listener The NdServiceListener to remove.
	*/

	public void removeNdServiceListener(
		NdServiceListener listener) {

		NdArrayList localListeners = serviceListeners;
		if (localListeners == null) {
			return;
		}
		synchronized (localListeners) {
			localListeners.removeElement(listener);
		}
	}
	
	/**
	 * Returns a new view on every call; the key, which may be null, is passed to the routers as
	 * given.
	 */
	public NdMonitoredServiceSession getMonitoredServiceSession(String sessionKey) {
		return new MonitoredServiceSessionImpl(sessionKey, printListeners, userDefinedEventListeners, sessionExceptionListeners);
	}

	/**
	 * Adds a NdServicePrintListener.
	 * <p>
	 * @param listener The NdServicePrintListener to add.
	 */
	public void addNdServicePrintListener(
		NdServicePrintListener listener) {
			
		// These add and remove methods all go through a view with a null session key.
		getMonitoredServiceSession((String)null).addNdServicePrintListener(listener);
	}

	/**
	 * Remove a NdServicePrintListener.
	 * <p>
	 * @param listener The NdServicePrintListener to remove.
	 */
	public void removeNdServicePrintListener(
		NdServicePrintListener listener) {
			
		getMonitoredServiceSession((String)null).removeNdServicePrintListener(listener);
	}

	/**
	 * Adds a NdServiceUserDefinedEventListener.
	 * <p>
	 * @param listener The NdServiceUserDefinedEventListener to add.
	 */
	public void addNdServiceUserDefinedEventListener(
		NdServiceUserDefinedEventListener listener) {
			
		getMonitoredServiceSession((String)null).addNdServiceUserDefinedEventListener(listener);
	}

	/**
	 * Remove a NdServiceUserDefinedEventListener.
	 * <p>
	 * @param listener The NdServiceUserDefinedEventListener to remove.
	 */
	public void removeNdServiceUserDefinedEventListener(
		NdServiceUserDefinedEventListener listener) {
			
		getMonitoredServiceSession((String)null).removeNdServiceUserDefinedEventListener(listener);
	}

	/**
	 * Adds a NdExceptionListener.
	 * <p>
	 * @param listener The NdExceptionListener to add.
	 */
	public void addNdServiceSessionExceptionListener(
		NdExceptionListener listener) {
			
		// Adds to the session exception router, whereas addNdExceptionListener adds to the
		// service-level list.
		getMonitoredServiceSession((String)null).addNdExceptionListener(listener);
	}

	/**
	 * Removes a NdExceptionListener.
	 * <p>
	 * @param listener The NdExceptionListener to remove.
	 */
	public void removeNdServiceExceptionListener(
		NdExceptionListener listener) {

		getMonitoredServiceSession((String)null).removeNdExceptionListener(listener);
	}

	/**
	 * Implements the NdMonitoredService interface method of the same
	 * name.
	 */
	public void addNdExceptionListener(
		NdExceptionListener l) {
			
		// Same lazy, double-checked creation as addNdServiceListener, but for the service
		// exception list.
		NdArrayList localListeners = exceptionListeners;
		if (localListeners == null) {
			synchronized (this) {
				localListeners = exceptionListeners;
				if (localListeners == null) {
					localListeners = new NdArrayList();
					exceptionListeners = localListeners;
				}
			}
		}
		synchronized (localListeners) {
			localListeners.addElement(l);
		}
	}

	/**
	 * This implements the NdMonitoredService interface method
	 * of the same name.
	 */
	public void removeNdExceptionListener(
		NdExceptionListener l) {
			
		NdArrayList localListeners = exceptionListeners;
		if (localListeners == null) {
			return;
		}
		synchronized (localListeners) {
			localListeners.removeElement(l);
		}
	}

	private void dispatchServiceEvent(NdServiceEvent event) {
		NdArrayList localListeners = serviceListeners;
		if (localListeners == null) {
			return;
		}

		// Copies listeners under the lock and calls them outside it on the monitor thread; a
		// listener that throws stops delivery to the ones after it.
		NdServiceListener[] clone = null;
		synchronized (localListeners) {
			clone = new NdServiceListener[localListeners.size()];
			localListeners.copyInto(clone);
		}
		for (int i = 0; i < clone.length; i++) {
			(clone[i]).onServiceEvent(event);
		}
	}

	private void dispatchPrintEvent(NdServicePrintEvent event) {
		printListeners.onServicePrintEvent(event);
	}

	private void dispatchUserDefinedEvent(NdServiceUserDefinedEvent event) {
		userDefinedEventListeners.onServiceUserDefinedEvent(event);
	}

	private void dispatchSessionException(NdExceptionEvent event) {
		sessionExceptionListeners.onException(event);
	}

	/**
	 * Delivers only the exceptions received through onException, not the session exceptions that
	 * ExceptionForwarder wraps.
	 */
	private void dispatchException(NdExceptionEvent event) {
		NdArrayList localListeners = exceptionListeners;
		if (localListeners == null) {
			return;
		}

		NdExceptionListener[] clone = null;
		synchronized (localListeners) {
			clone = new NdExceptionListener[localListeners.size()];
			localListeners.copyInto(clone);
		}
		for (int i = 0; i < clone.length; i++) {
			(clone[i]).onException(event);
		}
	}

} // NdLocalServiceMonitor
