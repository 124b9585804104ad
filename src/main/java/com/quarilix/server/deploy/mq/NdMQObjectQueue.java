package com.quarilix.server.deploy.mq;

import com.quarilix.server.deploy.mq.wrapper.NdMQException;
import com.quarilix.server.deploy.mq.wrapper.NdMQGetMessageOptions;
import com.quarilix.server.deploy.mq.wrapper.NdMQMessage;
import com.quarilix.server.deploy.mq.wrapper.NdMQPutMessageOptions;
import com.quarilix.server.deploy.mq.wrapper.NdMQQueue;
import com.quarilix.server.deploy.mq.wrapper.NdMQQueueManager;

import java.io.IOException;
import java.io.OptionalDataException;

/**
 * This class is used to provide the underlying queue access and operations
 * to request/reply mechanism.
 *
 */
public abstract class NdMQObjectQueue
{
    private boolean bind;
    private NdMQQueueManager mgr;
    private NdMQQueue queue;
    private NdMQGetMessageOptions gmo;
    private NdMQPutMessageOptions pmo;
    private boolean persistent;

    /**
     * Construct a queue from its name, and its use.
     * @param queueName The queue's name.
     * @param queueManagerUse Whether the queue is to be opened for shared input.
     * @param putUse Whether the put method is to be used.
     * @param setUse Whether the set method is to be used.
     * @param browseUse Whether the browse method is to be used.
     * @throws NdMQException If queue access fails (eg queue does not exist or
     * queue manager's "persistent" service is not running. Common reason codes are
     * MQRC_Q_MGR_NOT_AVAILABLE (communication error).
     */
    protected NdMQObjectQueue(
        boolean bind,
        NdMQQueueManager mgr,
        String queueName,
        boolean queueManagerUse,
        boolean putUse,
        boolean setUse,
        boolean browseUse
        )
        throws NdMQException
    {
        this.bind = bind;
        this.mgr = mgr;
        // open options, built as a bit mask
        int qmcm = 0;
        if (queueManagerUse)
            qmcm |= 2;
        if (putUse)
            qmcm |= 0x10;
        if (setUse)
            qmcm |= 0x40;
        if (browseUse)
            qmcm |= 0x08;
        queue = mgr.accessQueue(queueName, qmcm, null, null, null);
        gmo = new NdMQGetMessageOptions(bind);
        pmo = new NdMQPutMessageOptions(bind);
    }

    /**
     * Get the queue's current depth.
     * @return The queue's current depth.
     * @throws NdMQException If queue depth retrieval fails (eg queue does not exist or
     * queue manager's "persistent" service is not running. Common reason codes are
     * MQRC_Q_MGR_NOT_AVAILABLE (communication error).
     */
    public int getCurrentDepth()
        throws NdMQException {
        return queue.getCurrentDepth();
    }

    /**
     * Get the queue's name.
     * @return The queue's name.
     */
    public String getName() {
        return queue.getName();
    }

    /**
     * Is this queue a bind queue?
     * @return Whether this queue is a bind queue.
     */
    public boolean isBind() {
        return bind;
    }

    /**
     * Set whether getting messages from queue is allowed.
     * @param getAllowed Whether getting messages from queue is allowed.
     * @throws NdMQException If the queue attribute could not be set.
     */
    public void setAllowGet(boolean getAllowed)
    throws NdMQException {
        // 0 allows gets, 1 inhibits them
        queue.setInhibitGet(getAllowed ? 0 : 1);
    }

    /**
     * Set whether waiting is allowed upon a get,
     * and if waiting (else not), the amount of waiting time
     * (a negative value not to set a limit).
     * @param timeToWaitUponGet Amount of time to wait upon a get.
     * @throws NdMQException If the get options could not be set.
     */
    public void setWaitOnGet(int timeToWaitUponGet)
    throws NdMQException {
        int options = gmo.getOptions();
        // bit 1 is the wait flag
        options &= ~1;
        options |= (timeToWaitUponGet == 0) ?
            0 :
            1;
        gmo.setOptions(options);
        if (timeToWaitUponGet < 0)
            timeToWaitUponGet = -1;
        gmo.setWaitInterval(timeToWaitUponGet);
    }

    /**
     * Set whether putting a message onto the queue is to be persisted.
     * @param persistent Whether putting a message onto the queue is to be persisted.
     */
    public void setPersistence(boolean persistent) {
        this.persistent = persistent;
    }

    /**
     * Close this queue
     * @throws NdMQException If queue closing fails (eg queue does not exist or
     * queue manager's "persistent" service is not running. Common reason codes are
     * MQRC_Q_MGR_NOT_AVAILABLE (communication error).
     */
    public void closeQueue()
        throws NdMQException {
        queue.close();
    }

    /**
     * Get the first message within the queue.
     * @return The first message.
     */
    public NdMQObjectMessage getFirstObjectMessage()
    throws NdMQException,
        OptionalDataException,
        ClassNotFoundException,
        IOException
    {
        NdMQMessage msg = new NdMQMessage(bind);
        queue.get(msg, gmo);
        return createObjectMessage(msg);
    }

    /**
     * Put a message onto queue and set its message ID within object
     * buffer.
     * @param objMsg The message to be put onto queue.
     */
    public void putNewObjectMessage(NdMQObjectMessage objMsg)
    throws NdMQException,
        IOException
    {
        NdMQMessage msg = new NdMQMessage(bind);
        msg.setPersistence(persistent ? 1 : 0);
        objMsg.writeTo(msg);
        queue.put(msg, pmo);
        objMsg.readIdFrom(msg);
    }

    /**
     * Create an object message from a queue message.
     * @param msg The queue message from which the object message is to be made.
     * @return The object message made from queue message.
     */
    protected abstract NdMQObjectMessage createObjectMessage(NdMQMessage msg)
    throws OptionalDataException,
        ClassNotFoundException,
        IOException;

    protected NdMQQueueManager getMQQueueManager() {
        return mgr;
    }

    protected NdMQQueue getMQQueue() {
        return queue;
    }

    protected NdMQGetMessageOptions getGetMessageOptions() {
        return gmo;
    }

    protected NdMQPutMessageOptions getPutMessageOptions() {
        return pmo;
    }
}
