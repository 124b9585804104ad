/*
 * Server-level management bean that names itself after the server id, reports the management bean
 * names of the server's services, and turns a shutdown request into a server shutdown.
 */
package com.quarilix.server.management;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.local.NdLocalService;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;

import java.util.Vector;

public class NdDefaultServerMgmtBean extends NdDefaultServerMgmtBeanLoggerBase implements NdServerMgmtBean {

  public NdDefaultServerMgmtBean(NdServer server, NdMgmtBeanPublisherFactory publisherFactory) {
    super(server, publisherFactory);
  }

  public String getBeanName() {
    return getServerName();
  }

  /**
   * Returns the Server name
   * @return the Server name
   */
  public String getServerName() {
    return _server.getServerId().toString();
  }

  /**
   * @return the array of the ServiceMgmtBeanNames of the Services
   */
  public String[] getServiceMgmtBeanNames() {
    final Vector v = new Vector();
    final NdServiceId[] serviceIds = _server.getServiceManager().getServiceIds();
    for (int i = 0; i < serviceIds.length; i++) {
        // Every registered service is assumed to be a local service; the cast fails otherwise.
        NdLocalService service = (NdLocalService) _server.getServiceManager().getService(serviceIds[i]);
      // Holding the service's lock keeps the null check and the read of its management bean
      // consistent; services without a bean are skipped.
      synchronized (service) {
          if (service.getServiceMgmtBean() != null) {
            v.addElement(service.getServiceMgmtBean());
          }
      }
    }
    return getMgmtBeanNames(v);
  }

  /**
   * Requests a shutdown
   */
  public void requestShutdown() {
    try {
      getServer().shutdown();
    } catch (NdServerException ex) {
      String message = NdStrings.getString("ShutdownFailed");
      // The checked failure is rethrown unchecked with a localized message, keeping the original
      // exception as the cause.
      throw new NdServerRuntimeException(message, ex);
    }
  }
}
