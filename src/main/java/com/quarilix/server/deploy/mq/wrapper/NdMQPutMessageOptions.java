/*
 * Holds put options for either client library as an opaque delegate chosen by bindMode. It has no
 * setters, so NdMQQueue.put always sends the options of a freshly constructed library object.
 */
package com.quarilix.server.deploy.mq.wrapper;

import com.ibm.mqbind.MQPutMessageOptions;

/**
 * This class encapsulates com.ibm.mq.MQPutMessageOptions and 
 * com.ibm.mqbind.MQPutMessageOptions so that code using
 * NdMQX classes may be run either in non-bind or
 * bind mode.
 *
 */
public class NdMQPutMessageOptions
{
    private boolean bindMode;
    private MQPutMessageOptions mqbindOptions;
    private com.ibm.mq.MQPutMessageOptions mqOptions;

    public NdMQPutMessageOptions(boolean bindMode) {
        this.bindMode = bindMode;
        if (this.bindMode)
            mqbindOptions =
                new MQPutMessageOptions();
        else
            mqOptions =
                new com.ibm.mq.MQPutMessageOptions();
    }

    public boolean isBind() {
        return bindMode;
    }

    protected NdMQPutMessageOptions(
        MQPutMessageOptions mqbindOptions) {
        bindMode = true;
        this.mqbindOptions = mqbindOptions;
    }

    protected NdMQPutMessageOptions(
        com.ibm.mq.MQPutMessageOptions mqOptions) {
        bindMode = false;
        this.mqOptions = mqOptions;
    }

    /**
     * NdMQQueue.put hands this to the library; it is null in non-bind mode, so the options must be
     * built with the queue's mode.
     */
    protected MQPutMessageOptions mqbind() {
        return mqbindOptions;
    }

    protected com.ibm.mq.MQPutMessageOptions mq() {
        return mqOptions;
    }
}
