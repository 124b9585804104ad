package com.quarilix.server.base;

import java.util.EventObject;

/**
 * Represents a service manager event.
 */
public class NdServiceManagerEvent extends EventObject {
  ////
  // Public Constants.
  ////

  /** The service state is unknown. */
  public static final int SERVICE_STATE_UNKNOWN = -2;

  /** There is no state for the service. */
  public static final int SERVICE_STATE_NONE = -1;

  /**
   * The codes come in requested/completed pairs, but their numbers do not follow lifecycle order.
   * SERVICE_INITIALIZED is 12, after the resume pair, so comparing types by size does not show
   * which stage came first.
   */
  public static final int SERVICE_CREATION_REQUESTED = 0;  // Service creation requested.
  public static final int SERVICE_CREATED = 1;  // Service instance created.
  public static final int SERVICE_INITIALIZED = 12;  // Service instance initialized.

  public static final int SERVICE_STOP_REQUESTED = 2;  // Stop service requested.
  public static final int SERVICE_STOPPED = 3;  // Service instance stopped.

  public static final int SERVICE_RESET_REQUESTED = 4;  // Reset service requested.
  public static final int SERVICE_RESET = 5;  // Reset service instance completed.

  public static final int SERVICE_ABORT_REQUESTED = 6;  // Abort service requested.
  public static final int SERVICE_ABORTED = 7;  // Abort service instance completed.

  public static final int SERVICE_SUSPEND_REQUESTED = 8;  // Suspend service requested.
  public static final int SERVICE_SUSPENDED = 9;  // Service instance suspended.

  public static final int SERVICE_RESUME_REQUESTED = 10;  // Resume service requested.
  public static final int SERVICE_RESUMED = 11;  // Service instance resumed.

  ////
  // Private Attributes.
  ////
  private int type;  // Type of service event.
  private NdServerId serverId;  // Identifier of server that the event occurred on.
  private NdServiceId serviceId;  // Identifier of service event occurred on (when applicable).

  ////
  // Public Methods.
  ////
  public NdServiceManagerEvent(NdServerId serverId, int type) {
    // A null service identifier marks an event about the server as a whole; getMessage then shows
    // only the server identifier.
    this(serverId, type, null);
  }

  public NdServiceManagerEvent(NdServerId serverId, int type, NdServiceId serviceId) {
    // EventObject rejects a null source with IllegalArgumentException, so serverId must be
    // non-null.
    super(serverId);
    this.serverId = serverId;
    this.type = type;
    this.serviceId = serviceId;
  }

  /**
   * Returns the type of this event.
   */
  public int getType() {
    return type;
  }

  /**
   * Returns the identifier of the server that this service manager event occurred on.
   */
  public NdServerId getServerId() {
    return serverId;
  }

  /**
   * Returns the identifier of the service that this service manager event occurred on.
   * Note that this will be set to null for events that aren't services-specific.
   */
  public NdServiceId getServiceId() {
    return serviceId;
  }

  /**
   * Returns the unlocalized string corresponding to the type.
   */
  public static String getUnlocalizedTypeString(int type) {
    // Only the listed codes get their own name. The abort, suspend and resume codes, and any other
    // value, fall to the default and return "SERVICE_STATE_UNKNOWN".
    switch (type) {
      case SERVICE_CREATION_REQUESTED:
        return "SERVICE_CREATION_REQUESTED";

      case SERVICE_CREATED:
        return "SERVICE_CREATED";

      case SERVICE_STOP_REQUESTED:
        return "SERVICE_STOP_REQUESTED";

      case SERVICE_STOPPED:
        return "SERVICE_STOPPED";

      case SERVICE_RESET_REQUESTED:
        return "SERVICE_RESET_REQUESTED";

      case SERVICE_RESET:
        return "SERVICE_RESET";

      case SERVICE_INITIALIZED:
        return "SERVICE_INITIALIZED";

      case SERVICE_STATE_NONE:
        return "SERVICE_STATE_NONE";

      default:
        return "SERVICE_STATE_UNKNOWN";
    }
  }

  /**
   * Returns the unlocalized string corresponding to this service state.
   */
  public String getUnlocalizedTypeString() {
    return getUnlocalizedTypeString(getType());
  }

  /**
   * Returns the localized string corresponding to the type of this event.
   */
  public String getTypeString() {
    // Only the listed types have their own string key. Every other type, including abort, suspend
    // and resume, shares the "ServiceOther" text.
    switch (getType()) {
      case SERVICE_CREATION_REQUESTED:
        return NdStrings.lookup("ServiceCreationRequested");

      case SERVICE_CREATED:
        return NdStrings.lookup("ServiceCreated");

      case SERVICE_STOP_REQUESTED:
        return NdStrings.lookup("ServiceStopRequested");

      case SERVICE_STOPPED:
        return NdStrings.lookup("ServiceStopped");

      case SERVICE_RESET_REQUESTED:
        return NdStrings.lookup("ServiceResetRequested");

      case SERVICE_RESET:
        return NdStrings.lookup("ServiceReset");

      case SERVICE_INITIALIZED:
        return NdStrings.lookup("ServiceInitialized");

      case SERVICE_STATE_NONE:
        return NdStrings.lookup("ServiceStateNone");

      default:
        break;
    }

    return NdStrings.lookup("ServiceOther");
  }

  /**
   * Returns the message for this event.
   */
  public String getMessage() {
    String ret = getServerId().getIdentifierString();

    // The type text is added only together with the service identifier, giving "server: service
    // (type)". A server-only event carries no type in its message.
    if (getServiceId() != null) {
      ret += ": " + getServiceId().getIdentifierString();
      ret += " (" + getTypeString() + ")";
    }

    return ret;
  }

  /**
   * Returns the string version of this event.
   */
  public String toString() {
    return getMessage();
  }
}
