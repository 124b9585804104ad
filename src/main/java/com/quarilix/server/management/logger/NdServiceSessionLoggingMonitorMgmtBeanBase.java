/*
 * Exposes a service session's logging monitor through a management bean, reading and writing
 * client context ids by delegating to the monitor held by the superclass. The client context ids
 * can be handled as a whole array or one entry at a time by stack index. Each delegated call casts
 * that monitor to NdServiceSessionLoggingMonitorBase, so the monitor passed in must be of that
 * type. The protected session and agent accessors cast the stored service to NdLocalService and
 * pass null to its lookup methods.
 */
package com.quarilix.server.management.logger;

import com.quarilix.server.base.NdInteractiveServiceSession;
import com.quarilix.server.base.NdMonitoredServiceAgent;
import com.quarilix.server.base.NdMonitoredServiceSession;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.local.NdLocalService;
import com.quarilix.server.logging.NdLoggingMonitor;
import com.quarilix.server.logging.NdServiceSessionLoggingMonitorBase;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;

public abstract class NdServiceSessionLoggingMonitorMgmtBeanBase extends NdLoggingMonitorMgmtBeanBase
	implements NdServiceSessionLoggingMonitorMgmtBean {

	/**
	 * Set once in the constructor and never replaced; handed out as-is by getService and cast by
	 * getLocalService.
	 */
	private final NdService service;

	protected NdServiceSessionLoggingMonitorMgmtBeanBase(
		NdLoggingMonitor monitor,
		NdMgmtBeanPublisherFactory factory,
		NdServer server,
		NdService service,
		String iid) {
		
		// The superclass takes server first and monitor second, the reverse of this constructor's
		// parameter order.
		super(server,monitor,factory,iid);
		this.service = service;		
	}
	/**
	 * Return the client context id associated with the session, if any
	 */
	public String[] getClientContextIds() {

		// The monitor's no-argument getClientContextId returns the whole array.
		return getServiceSessionLoggingMonitor().getClientContextId();
	}

	public void setClientContextIds(String[] value) {
		getServiceSessionLoggingMonitor().setClientContextId( value );
	}

	/**
	 * Any range check on stackIndex is left to the monitor.
	 */
	public String getClientContextId(int stackIndex) {
		return getServiceSessionLoggingMonitor().getClientContextId( stackIndex );
	}

	public void setClientContextId(int stackIndex, String value) {
		getServiceSessionLoggingMonitor().setClientContextId( stackIndex, value );
	}





	/**
	 * This accessor and the two after it all go through getLocalService.
	 */
	protected NdMonitoredServiceSession getManagedMonitoredServiceSession() {
		return getLocalService().getManagedMonitoredServiceSession(
			null
		);

	}

	protected NdInteractiveServiceSession getManagedInteractiveServiceSession() {
		return getLocalService().getManagedIteractiveServiceSession(
			null
		);
	}

	protected NdMonitoredServiceAgent getManagedMonitoredServiceAgent() {
		return getLocalService().getManagedMonitoredServiceAgent(
			null
		);
	}

	/**
	 * Throws ClassCastException if the service is not an NdLocalService.
	 */
	private NdLocalService getLocalService() {
		return (NdLocalService) service;
	}

	protected NdService getService() {
		return service;
	}	
	
	private NdServiceSessionLoggingMonitorBase getServiceSessionLoggingMonitor() {
		// The monitor comes from getLoggingMonitor() in the superclass; this cast is the only place the
		// session-specific type is assumed.
		return (NdServiceSessionLoggingMonitorBase)getLoggingMonitor();
	}
	
}
