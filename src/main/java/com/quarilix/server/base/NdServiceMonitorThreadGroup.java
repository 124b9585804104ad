/*
 * Creates a per-service daemon thread group under a server monitor group, named by formatting the
 * service's identifier string into a localized pattern.
 */
package com.quarilix.server.base;

/**
 * Represents a service monitor thread group.
 */
public class NdServiceMonitorThreadGroup extends NdServiceThreadGroupBase {
// Private Methods
  private static String buildGroupName(NdServiceId serviceId) {
    return NdStrings.formatOne("ServiceMonitorThreadGroup", serviceId.getIdentifierString());
  }

// Construction/Initialization
  public NdServiceMonitorThreadGroup(NdServerMonitorThreadGroup serverThreadGroup, NdServiceId serviceId) {
    super(serverThreadGroup, buildGroupName(serviceId), serviceId);

    // A daemon thread group is destroyed automatically once its last thread ends.
    setDaemon(true);
  }
}
