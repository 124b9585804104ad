/*
 * Keeps a table of local services for one server, keyed by service id, and drives their lifecycle.
 * createService builds a service and registers it. Reset, stop and abort first check that the
 * service is an NdLocalService and then delegate to it. Each lifecycle step is announced through
 * dispatchEvent to the manager listeners, which are called synchronously on the caller's thread.
 * newService reads the server exception listener when it runs, so a service receives whatever
 * listener was set at its creation time.
 */
package com.quarilix.server.local;

import com.quarilix.server.base.NdManagedService;
import com.quarilix.server.base.NdManagedServiceManager;
import com.quarilix.server.base.NdMonitoredServiceManager;
import com.quarilix.server.base.NdServerId;
import com.quarilix.server.base.NdServerThreadGroup;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.base.NdServiceManager;
import com.quarilix.server.base.NdServiceManagerEvent;
import com.quarilix.server.base.NdServiceManagerException;
import com.quarilix.server.base.NdServiceManagerListener;
import com.quarilix.server.base.NdServiceStatistics;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.system.NdExceptionListener;
import com.quarilix.system.NdRuntimeExceptionHandler;
import com.quarilix.util.NdArrayList;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NdLocalServiceManager implements NdServiceManager, NdManagedServiceManager, NdMonitoredServiceManager, NdLocalServiceManagerEventDispatcher {

	/**
	 * Maps NdServiceId to NdService; putService and removeService lock the table itself around
	 * writes.
	 */
	private Hashtable services;
	private NdServerId serverId;
	private NdServerThreadGroup serverThreadGroup;
	private NdRuntimeExceptionHandler runtimeExceptionHandler;
	/**
	 * Created lazily on the first add. It is volatile so that the double-checked creation
	 * publishes the list to readers that check it without locking.
	 */
	private volatile NdArrayList listeners;
	private NdExceptionListener serverExceptionListener;

	public NdLocalServiceManager(NdServerId sid) {
		services = new Hashtable();
		serverId = sid;
		// Stays null until getServerThreadGroup builds it on first use.
		serverThreadGroup = null;
	}

	/**
	 * Only NdLocalService instances can be reset, stopped, aborted or given exception listeners.
	 * Any other NdService gets an NdServiceManagerException whose message comes from the
	 * CouldNotManageService string.
	 */
	protected void checkManageable(
		NdService s) throws NdServiceManagerException {

		if (!(s instanceof NdLocalService)) {
			throw new NdServiceManagerException(
				serverId,
				NdStrings.formatOne(
					"CouldNotManageService", 
					s.getServiceId().getDescription()));
		}
	}

	protected NdService newService(
		NdServiceId serviceId, NdServiceConfig config) {

		NdLocalService s = null;
		// A threaded service gets the server thread group as its parent, and its service and
		// monitor thread group priorities are capped from the config. Otherwise the service is
		// given a null thread group.
		if (config.usesThreads()) {
			s = new NdLocalService(serviceId, config, getServerThreadGroup(), getServerExceptionListener(), this);
			s.getServiceThreadGroup().setMaxPriority(config.getServiceThreadGroupMaxPriority());
			s.getServiceThreadGroup().getServiceMonitorThreadGroup().setMaxPriority(
				config.getServiceMonitorThreadGroupMaxPriority());
		} else {
			s = new NdLocalService(serviceId, config, null, getServerExceptionListener(), this);
		}
		return s;
	}

	public NdService createService(
		NdServiceConfig config) {

		NdServiceId sid = new NdServiceId(serverId, config.getName());
		// SERVICE_CREATION_REQUESTED is sent before construction and SERVICE_CREATED after it.
		// Both are sent before the service is registered, so getService for this id returns null
		// or an earlier service while they are delivered. An equal id replaces the earlier table
		// entry.
		this.dispatchEvent(
			new NdServiceManagerEvent(serverId, NdServiceManagerEvent.SERVICE_CREATION_REQUESTED, sid));
		NdService s = newService(sid, config);
		this.dispatchEvent(
			new NdServiceManagerEvent(serverId, NdServiceManagerEvent.SERVICE_CREATED, sid));
		putService(sid, s);
		return s;
	}

	public void resetService(
		NdService service) throws NdServiceException, NdServiceManagerException {
			
		checkManageable(service);
		// Unlike stop and abort, reset sends only the request event, sends nothing afterwards and
		// leaves the service in the table.
		this.dispatchEvent(
			new NdServiceManagerEvent(serverId, NdServiceManagerEvent.SERVICE_RESET_REQUESTED, service.getServiceId()));
		((NdLocalService) service).resetService();
	}

	public void stopService(
		NdService service) throws NdServiceException, NdServiceManagerException {

		checkManageable(service);
		NdServiceId serviceId = service.getServiceId();
		// SERVICE_STOP_REQUESTED is sent before stopping and SERVICE_STOPPED after. If stopService
		// throws, SERVICE_STOPPED is not sent and the service stays registered.
		this.dispatchEvent(
			new NdServiceManagerEvent(serverId, NdServiceManagerEvent.SERVICE_STOP_REQUESTED, serviceId));
		((NdLocalService) service).stopService();
		this.dispatchEvent(
			new NdServiceManagerEvent(serverId, NdServiceManagerEvent.SERVICE_STOPPED, serviceId));
		removeService(service);
	}

	public void abortService(
		NdService service) throws NdServiceException, NdServiceManagerException {

		checkManageable(service);

		NdServiceId serviceId = service.getServiceId();
		// SERVICE_ABORT_REQUESTED is sent before aborting and SERVICE_ABORTED after. If
		// abortService throws, SERVICE_ABORTED is not sent and the service stays registered.
		this.dispatchEvent(
			new NdServiceManagerEvent(serverId, NdServiceManagerEvent.SERVICE_ABORT_REQUESTED, serviceId));
		((NdLocalService) service).abortService();
		this.dispatchEvent(
			new NdServiceManagerEvent(serverId, NdServiceManagerEvent.SERVICE_ABORTED, serviceId));
		removeService(service);
	}

	public void stopAllServices() throws NdServiceException, NdServiceManagerException {

		// Iterates over a clone because stopService removes each entry from services. The first
		// stop that throws ends the loop, and the remaining services are not stopped.
		for (Enumeration e = ((Hashtable) services.clone()).elements(); e.hasMoreElements();) {
			stopService((NdService) e.nextElement());
		}
	}

	public void addNdExceptionListener(
		NdService service,
		NdExceptionListener listener) throws NdServiceManagerException {

		checkManageable(service);
		((NdLocalService) service).addNdExceptionListener(listener);
	}

	public void removeNdExceptionListener(
		NdService service,
		NdExceptionListener listener) throws NdServiceManagerException {

		checkManageable(service);
		((NdLocalService) service).removeNdExceptionListener(listener);
	}

	private void putService(
		NdServiceId sid, NdService s) {
			
		synchronized (services) {
			services.put(sid, s);
		}
	}

	private void removeService(
		NdService s) {
			
		synchronized (services) {
			services.remove(((NdLocalService) s).getServiceId());
		}
	}

	/**
	 * Collects statistics from a snapshot of the table and skips services that are not
	 * NdManagedService. For example, three services of which two are managed give an array of
	 * length two.
	 */
	synchronized NdServiceStatistics[] getServiceStatistics() {

		NdServiceStatistics stats;
		Vector servicesStats = new Vector();
		// Iterate through the current services
		for (Enumeration e = ((Hashtable) services.clone()).elements(); e.hasMoreElements();) {
			NdService s = (NdService) e.nextElement();
			// Get the statistics from each service
			if (s instanceof NdManagedService) {
				stats = ((NdManagedService) s).getStatistics();
				servicesStats.addElement(stats);
			} // if
		} // for

		// Create a clean array to hold the statistics
		NdServiceStatistics[] s = new NdServiceStatistics[servicesStats.size()];
		servicesStats.copyInto(s);
		return s;
	}

	public NdServerId getServerId() {
		return serverId;
	}

	public NdService getService(
		NdServiceId serviceId) {
			
		// Returns null when no service is registered under the id.
		return (NdService) services.get(serviceId);
	}

	public NdServiceId[] getServiceIds() {
		NdServiceId[] sids = null;

		// Holding the table's lock keeps the size and the key enumeration consistent, so the array
		// is filled exactly.
		synchronized (services) {
			sids = new NdServiceId[services.size()];
			int i = 0;
			for (Enumeration e = services.keys(); e.hasMoreElements();) {
				sids[i] = (NdServiceId) e.nextElement();
				i++;
			}
		}
		return sids;
	}

	public void releaseService(
		NdService service) {
			
	}

	/**
	* Add a NdServiceManagerListener.
	* <p>
	* @param listener The NdServiceManagerListener to add.
	*/

	public void addNdServiceManagerListener(
		NdServiceManagerListener listener) {

		// Reads the volatile field once, then re-checks under this object's lock. This way only
		// one list is created even when two threads add the first listener at the same time.
		NdArrayList localListeners = listeners;
		if (localListeners == null) {
			synchronized (this) {
				localListeners = listeners;
				if (localListeners == null) {
					localListeners = new NdArrayList();
					listeners = localListeners;
				}
			}
		}
		// The list's own lock orders adds against removes and against the copy taken in
		// dispatchEvent.
		synchronized (localListeners) {
			localListeners.addElement(listener);
		}
	}

	/**
	* Remove the specified NdServiceManagerListener from this service manager.
	* <p>
	* @param listener The NdServiceManagerListener to remove
	*/

	public void removeNdServiceManagerListener(
		NdServiceManagerListener listener) {

		NdArrayList localListeners = listeners;
		// No list means no listener was ever added, so there is nothing to remove.
		if (localListeners == null) {
			return;
		}
		synchronized (localListeners) {
			localListeners.removeElement(listener);
		}
	}

	/**
	* Get the server's thread group.
	* <p>
	* @return The NdServerThreadGroup for this service manager's server.
	*/

	public NdServerThreadGroup getServerThreadGroup() {
		// Created on the first call from the server id; threaded services and the manager monitor
		// take their thread groups from it.
		if (serverThreadGroup == null) {
			serverThreadGroup = new NdServerThreadGroup(serverId);
		}
		return serverThreadGroup;
	}

	protected NdRuntimeExceptionHandler getRuntimeExceptionHandler() {
		return runtimeExceptionHandler;
	}

	void setRuntimeExceptionHandler(NdRuntimeExceptionHandler handler) {
		runtimeExceptionHandler = handler;
	}

	protected NdExceptionListener getServerExceptionListener() {
		return serverExceptionListener;
	}

	void setServerExceptionListener(NdExceptionListener listener) {
		serverExceptionListener = listener;
	}

	void dispatchEvent(
		NdServiceManagerEvent event) {

		NdArrayList localListeners = listeners;
		if (localListeners == null) {
			return;
		}

		// Listeners are copied under the lock and called outside it. A listener may therefore add
		// or remove listeners during delivery without disturbing this loop, and the change applies
		// from the next event. If a listener throws, delivery to the rest stops and the exception
		// propagates to the lifecycle method that dispatched the event.
		NdServiceManagerListener[] clone = null;
		synchronized (localListeners) {
			clone = new NdServiceManagerListener[localListeners.size()];
			localListeners.copyInto(clone);
		}
		for (int i = 0; i < clone.length; i++) {
			(clone[i]).onServiceManagerEvent(event);
		}
	}

	public void onServiceManagerEvent(
		NdServiceManagerEvent event) {

		// Forwards any event received here to this manager's own listeners, on the caller's
		// thread.
		dispatchEvent(event);
	}

}
