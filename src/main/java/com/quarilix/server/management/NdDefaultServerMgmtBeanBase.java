/*
 * Turns server management and service manager events into notifications on a server management
 * publisher, each message being the event's type string, a colon and its message, so type T with
 * message m gives T:m. Service manager events pass through an optional filter built lazily from a
 * configurable factory, and without one every event is published. Exception notifications are
 * enabled at construction.
 */
package com.quarilix.server.management;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdServerManagementEvent;
import com.quarilix.server.base.NdServerManagementListener;
import com.quarilix.server.base.NdServiceManagerEvent;
import com.quarilix.server.base.NdServiceManagerListener;
import com.quarilix.server.config.NdEventFilterFactory;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;
import com.quarilix.server.management.config.NdServerMgmtBeanConfig;
import com.quarilix.server.util.NdEventFilter;
import com.quarilix.system.NdExceptionEvent;

import java.util.EventObject;

/**
 * NdDefaultServerMgmtBeanBase serves as a base class for server management bean implementations.
 *
 */
public abstract class NdDefaultServerMgmtBeanBase extends NdLoggingMonitorMgmtMgmtBeanBase implements NdServerManagementListener, NdServiceManagerListener, NdServerMgmtBean, NdServerMgmtBeanConfig {

  private NdEventFilterFactory serviceManagerNotificationFilterFactory;
  private NdEventFilter eventFilter;

  /**
   * Placed between the type string and the message in every notification text.
   */
  static final String SEPARATOR = ":";

  public NdDefaultServerMgmtBeanBase(NdServer server, NdMgmtBeanPublisherFactory publisherFactory) {
    super(server, publisherFactory);
    setExceptionNotificationEnabled(true);
  }

  public void onServerManagementEvent(NdServerManagementEvent event) {
    StringBuffer buf = new StringBuffer(event.getTypeString());
    buf.append(SEPARATOR).append(event.getMessage());
    sendServerMgmtNotification(buf.toString(), event);
  }

  public void onServiceManagerEvent(NdServiceManagerEvent event) {
    if (isServiceManagerEventAccepted(event)) {
      StringBuffer buf = new StringBuffer(event.getTypeString());
      buf.append(SEPARATOR).append(event.getMessage());
      sendServiceManagerNotification(buf.toString(), event);
    }
  }

  /**
   * Each send method assumes the publisher is a server management notification publisher; another
   * type fails with ClassCastException.
   */
  protected void sendExceptionNotification(String notifMessage, NdExceptionEvent event) {
    ((NdServerMgmtNotificationPublisher) getPublisher()).sendExceptionNotification(notifMessage, event);
  }

  protected void sendServiceManagerNotification(String notifMessage, NdServiceManagerEvent event) {
    ((NdServerMgmtNotificationPublisher) getPublisher()).sendServiceManagerNotification(notifMessage, event);
  }

  protected boolean isServiceManagerEventAccepted(EventObject event) {
    boolean accepted = true;

    // The filter is built once, on the first call that finds a factory set; after that, a new
    // factory does not replace the filter already built.
    if (eventFilter == null) {
      if (serviceManagerNotificationFilterFactory != null) eventFilter = serviceManagerNotificationFilterFactory.newEventFilter();
    }

    if (eventFilter != null) {
      // Without a filter the event is accepted; with one, its decision alone counts.
      accepted = eventFilter.isEventEnabled(event);
    }

    return accepted;
  }

  protected void sendServerMgmtNotification(String notifMessage, NdServerManagementEvent event) {
    ((NdServerMgmtNotificationPublisher) getPublisher()).sendServerMgmtNotification(notifMessage, event);
  }

  public NdEventFilterFactory getServiceManagerNotificationFilterFactory() {
    return serviceManagerNotificationFilterFactory;
  }

  /**
   * Takes effect only if isServiceManagerEventAccepted has not built a filter yet.
   */
  public void setServiceManagerNotificationFilterFactory(NdEventFilterFactory factory) {
    serviceManagerNotificationFilterFactory = factory;
  }

}
