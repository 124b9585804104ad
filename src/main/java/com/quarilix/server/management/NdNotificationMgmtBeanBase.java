/*
 * Turns exception events into notifications for a management bean. onException checks the enable
 * flag, which starts off, and then the optional event filter. It builds the text from the
 * exception at the detail level chosen by two flags and hands it, with the event, to the
 * subclass's sendExceptionNotification. The flags and the filter factory are plain settable
 * properties, read again on every event.
 */
package com.quarilix.server.management;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.config.NdEventFilterFactory;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;
import com.quarilix.server.management.config.NdNotificationMgmtBeanConfig;
import com.quarilix.server.util.NdEventFilter;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdExceptionListener;
import com.quarilix.util.NdWrappedExceptionSupport;

import java.util.EventObject;

/**
 * NdNotificationMgmtBeanBase is the base implementation class for management beans that send notifications
 **/
public abstract class NdNotificationMgmtBeanBase extends NdMgmtBeanBase implements NdExceptionMgmtBean, NdExceptionListener, NdNotificationMgmtBeanConfig {
	
	public NdNotificationMgmtBeanBase(NdServer server, NdMgmtBeanPublisherFactory publisherFactory) {
		super(server, publisherFactory);
	}

	public void onException(NdExceptionEvent e) {
		// The enable flag is tested first, so while notifications are off the filter is not built
		// or asked.
		if (_exceptionNotificationEnabled && isExceptionEventAccepted(e)) {
			Exception exc = (Exception)e.getException();
			String notificationMsg;
			// The all-stack-traces flag wins over the single-trace flag: with both true all traces
			// are sent, and with both false only the message is sent.
			if (isIncludeAllStackTracesInExceptionNotificationMessage())
				notificationMsg = NdWrappedExceptionSupport.getAllStackTraces(exc);
			else if (isIncludeStackTraceInExceptionNotificationMessage())
				notificationMsg = NdWrappedExceptionSupport.getStackTrace(exc);
			else
				notificationMsg = NdWrappedExceptionSupport.getMessage(exc);
			sendExceptionNotification(notificationMsg, e);
		}
	}
	
	protected abstract void sendExceptionNotification(String notificationMsg, NdExceptionEvent e);
	
	public boolean isExceptionNotificationEnabled() {
		return _exceptionNotificationEnabled;
	}
	
	public void setExceptionNotificationEnabled(boolean enable) {
		_exceptionNotificationEnabled = enable;
	}
	
	public boolean isIncludeStackTraceInExceptionNotificationMessage() {
		return _includeStackTraceInExceptionNotificationMessage;
	}
	
	public void setIncludeStackTraceInExceptionNotificationMessage(boolean includeStackTrace) {
		_includeStackTraceInExceptionNotificationMessage = includeStackTrace;
	}

	public boolean isIncludeAllStackTracesInExceptionNotificationMessage() {
		return _includeAllStackTracesInExceptionNotificationMessage;
	}

	public void setIncludeAllStackTracesInExceptionNotificationMessage(boolean includeAllStackTraces) {
		_includeAllStackTracesInExceptionNotificationMessage = includeAllStackTraces;
	}

	/**
	 * With neither a filter nor a factory, every event is accepted.
	 */
	protected boolean isExceptionEventAccepted(EventObject occurrence) {
		boolean accepted = true;
			
		// The filter is built from the factory once, on the first check, and then kept; a factory
		// set after that is not used while a filter exists.
		if (_exceptionNotificationFilter == null &&
			_exceptionNotificationFilterFactory != null) {
			_exceptionNotificationFilter = _exceptionNotificationFilterFactory.newEventFilter();
		}
		if (_exceptionNotificationFilter != null) {
			accepted = _exceptionNotificationFilter.isEventEnabled(occurrence); 
		}
		return accepted;
	}
	
	public void setExceptionNotificationFilterFactory(NdEventFilterFactory ndNotificationFilterFactory) {
		_exceptionNotificationFilterFactory = ndNotificationFilterFactory;
	}

	public NdEventFilterFactory getExceptionNotificationFilterFactory() {
		return _exceptionNotificationFilterFactory;
	}

	// ----------------------
	// Instance Variables
	// ----------------------
	private boolean _exceptionNotificationEnabled;
	private boolean _includeStackTraceInExceptionNotificationMessage;
	private boolean _includeAllStackTracesInExceptionNotificationMessage;
	private NdEventFilterFactory _exceptionNotificationFilterFactory;
	/**
	 * Cached filter made from the factory; null until the first check that finds a factory set.
	 */
	private NdEventFilter _exceptionNotificationFilter;
}
