/*
 * Pairs a service agent with mutable bookkeeping: a slot index, a last access time and a usage
 * count, all unsynchronized.
 */
package com.quarilix.server.local;

import com.quarilix.server.base.NdServiceAgent;

class ServiceAgentHolder {


  private NdServiceAgent serviceAgent;

  ServiceAgentHolder(NdServiceAgent serviceAgent) {
    this.serviceAgent = serviceAgent;

    // The slot index starts at -1 rather than the int default 0 until setSlotIndex is called.
    this.slotIndex = -1;
  }

  NdServiceAgent getServiceAgent() {
    return serviceAgent;
  }


  private int slotIndex;

  int getSlotIndex() {
    return slotIndex;
  }

  void setSlotIndex(int slotIndex) {
    this.slotIndex = slotIndex;
  }

  private long lastAccessTime = 0;

  long getLastAccessTime() {
    return lastAccessTime;
  }

  void setLastAccessTime(long t) {
    lastAccessTime = t;
  }

  private int usageCount = 0;

  int getUsageCount() {
    return usageCount;
  }

  void setUsageCount(int c) {
    usageCount = c;
  }

}
