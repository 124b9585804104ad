/*
 * Holds get options for either client library, creating one delegate according to bindMode and
 * forwarding options, wait interval and match options to it. NdMQObjectQueue keeps one instance
 * per queue and edits it in place, so a change stays in force for every later get until it is
 * reset.
 */
package com.quarilix.server.deploy.mq.wrapper;

import com.ibm.mqbind.MQGetMessageOptions;

/**
 * This class encapsulates com.ibm.mq.MQGetMessageOptions and 
 * com.ibm.mqbind.MQGetMessageOptions so that code using
 * NdMQX classes may be run either in non-bind or
 * bind mode.
 *
 */
public class NdMQGetMessageOptions
{
    private boolean bindMode;
    private MQGetMessageOptions mqbindOptions;
    private com.ibm.mq.MQGetMessageOptions mqOptions;

    public NdMQGetMessageOptions(boolean bindMode) {
        this.bindMode = bindMode;
        if (this.bindMode)
            mqbindOptions =
                new MQGetMessageOptions();
        else
            mqOptions =
                new com.ibm.mq.MQGetMessageOptions();
    }

    /**
     * NdMQObjectQueue.setWaitOnGet reads these bits, clears the bit with value 1, and sets it
     * again only for a non-zero wait time.
     */
    public int getOptions() {
        return bindMode ? 
            mqbindOptions.options :
            mqOptions.options;
    }

    public int getWaitInterval() {
        return bindMode ? 
            mqbindOptions.waitInterval :
            mqOptions.waitInterval;
    }

    /**
     * NdMQReplyObjectQueue sets 2 for a single correlation-ID get and restores 0 afterwards,
     * because this object is shared by every get on the queue.
     */
    public void setMatchOptions(int matchOptions) {
        if (bindMode)
            mqbindOptions.matchOptions = matchOptions;
        else
            mqOptions.matchOptions = matchOptions;
    }

    public void setOptions(int options) {
        if (bindMode)
            mqbindOptions.options = options;
        else
            mqOptions.options = options;
    }

    public void setWaitInterval(int waitInterval) {
        if (bindMode)
            mqbindOptions.waitInterval = waitInterval;
        else
            mqOptions.waitInterval = waitInterval;
    }

    public boolean isBind() {
        return bindMode;
    }

    protected NdMQGetMessageOptions(
        MQGetMessageOptions mqbindOptions) {
        bindMode = true;
        this.mqbindOptions = mqbindOptions;
    }

    protected NdMQGetMessageOptions(
        com.ibm.mq.MQGetMessageOptions mqOptions) {
        bindMode = false;
        this.mqOptions = mqOptions;
    }

    /**
     * NdMQQueue.get passes this to the library; it is null in non-bind mode, so the options and
     * the queue must share a mode.
     */
    protected MQGetMessageOptions mqbind() {
        return mqbindOptions;
    }

    protected com.ibm.mq.MQGetMessageOptions mq() {
        return mqOptions;
    }
}
