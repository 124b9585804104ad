/*
 * Holds an integer key plus either a time threshold or a service agent; each two-argument
 * constructor chains to the key-only one, then sets its extra field.
 */
package com.quarilix.server.local;

import com.quarilix.server.base.NdServiceAgent;

/* package */class AgentSlot {
    /* package */AgentSlot(int key, int timeThreshold) {
        this(key);
        this.timeThreshold = timeThreshold;
    }

    /* package */AgentSlot(int key, NdServiceAgent agent) {
        this(key);
        this.agent = agent;
    }

    /* package */AgentSlot(int key) {
        this.key = key;
    }

    /* package */int getKey() {
        return key;
    }

    /* package */int getIndex() {
        return timeThreshold;
    }

    /* package */NdServiceAgent getAgent() {
        return agent;
    }

    private int key;
    /**
     * Stays zero unless set by the threshold constructor.
     */
    private int timeThreshold;
    private NdServiceAgent agent;
}
