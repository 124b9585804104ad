package com.quarilix.server.base;

/** Performance metric gathering status determination for session base class.
  */
public interface NdServiceSessionPerformanceGatheringFilter {
  /**
   * Decides from the session initialization info whether performance metrics are gathered.
   */
  public boolean isPerformanceGatheringRequested(NdServiceSessionInitializationInfo ssii);
}
