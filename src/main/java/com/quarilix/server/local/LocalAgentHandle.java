/*
 * Wraps one service agent together with a mutable index, timestamp and count, which code in this
 * package reads and updates through plain accessors with no checks.
 */
package com.quarilix.server.local;

import com.quarilix.server.base.NdServiceAgent;

class LocalAgentHandle {

    private NdServiceAgent agent;
    private int index;
    private long timestamp = 0;
    private int count = 0;

    LocalAgentHandle(NdServiceAgent agent) {
        this.agent = agent;
        // The index starts at -1, not 0; the timestamp and count start at zero.
        this.index = -1;
    }

    NdServiceAgent getAgent() {
        return agent;
    }

    int getIndex() {
        return index;
    }

    void setIndex(int index) {
        this.index = index;
    }

    long getTimestamp() {
        return timestamp;
    }

    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    int getCount() {
        return count;
    }

    void setCount(int count) {
        this.count = count;
    }

}
