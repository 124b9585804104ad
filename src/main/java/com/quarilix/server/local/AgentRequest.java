/*
 * Carries a request code plus either a count or an agent; which constructor is used decides which
 * one is set, and the other stays 0 or null.
 */
package com.quarilix.server.local;

import com.quarilix.server.base.NdServiceAgent;

class AgentRequest {

  private int code;
  private int count;
  private NdServiceAgent agent;

  AgentRequest(int code, int count) {
    this(code);
    this.count = count;
  }

  AgentRequest(int code, NdServiceAgent agent) {
    this(code);
    this.agent = agent;
  }

  AgentRequest(int code) {
    this.code = code;
  }

  int getCode() {
    return code;
  }

  int getCount() {
    return count;
  }

  NdServiceAgent getAgent() {
    return agent;
  }
}
