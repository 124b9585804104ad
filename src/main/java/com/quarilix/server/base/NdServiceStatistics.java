package com.quarilix.server.base;

/**
 * Represents the service statistics at a certain point in time.
 */
public class NdServiceStatistics {
  ////////////////////////////////////////////////////////////
  // Private Attributes
  ////////////////////////////////////////////////////////////

  private NdServiceId serviceId;  // The identifier of the service.
  /**
   * The session counts are long while the agent counts are int, so the session counts can go past
   * Integer.MAX_VALUE.
   */
  private long numProcessedSessions;  // Number of executed service sessions that had been processed (stopped).
  private long numPendingSessions;  // Number of pending service sessions that haven't been processed yet.
  private int numAgents;  // Number of service agents in this service.
  private int numFreeAgents;  // Number of idle service agents in this service.
  private int numExecutingAgents;  // Number of service agents executing sessions in this service.

  ////////////////////////////////////////////////////////////
  // Construction/Initialization
  ////////////////////////////////////////////////////////////

  /**
   * Initializes instance
   */
  public NdServiceStatistics(NdServiceId serviceId, long numProcessedSessions, long numPendingSessions,
      int numAgents, int numFreeAgents, int numExecutingAgents) {
    // A snapshot: values are copied at construction and never change. Nothing checks them, so free
    // plus executing agents need not equal numAgents, and negative counts are kept as passed.
    this.serviceId = serviceId;
    this.numProcessedSessions = numProcessedSessions;
    this.numPendingSessions = numPendingSessions;
    this.numAgents = numAgents;
    this.numFreeAgents = numFreeAgents;
    this.numExecutingAgents = numExecutingAgents;
  }

  ////////////////////////////////////////////////////////////
  // Inquiries
  ////////////////////////////////////////////////////////////
  /**
   * Returns the identifier of the service that the statistics are about.
   */
  public NdServiceId getServiceId() {
    return serviceId;
  }

  /**
   * Returns the number of processed (stopped) service sessions in a service.
   */
  public long getNumProcessedSessions() {
    return numProcessedSessions;
  }

  /**
   * Returns the number of pending service sessions in a service.
   */
  public long getNumPendingSessions() {
    return numPendingSessions;
  }

  /**
   * Returns the number of agents in the service.
   */
  public int getNumAgents() {
    return numAgents;
  }

  /**
   * Returns the number of idle agents.
   */
  public int getNumFreeAgents() {
    return numFreeAgents;
  }

  /**
   * Returns the number of agents that are executing sessions.
   */
  public int getNumExecutingAgents() {
    return numExecutingAgents;
  }
}
