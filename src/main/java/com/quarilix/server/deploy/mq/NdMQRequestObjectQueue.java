package com.quarilix.server.deploy.mq;

import com.quarilix.server.deploy.mq.wrapper.NdMQException;
import com.quarilix.server.deploy.mq.wrapper.NdMQMessage;
import com.quarilix.server.deploy.mq.wrapper.NdMQQueueManager;

import java.io.IOException;
import java.io.OptionalDataException;

/**
 * This class is used to provide the underlying queue access and operations
 * to request mechanism of request/reply mechanism.
 *
 */
public class NdMQRequestObjectQueue extends NdMQObjectQueue
{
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
    public NdMQRequestObjectQueue(
        boolean bind,
        NdMQQueueManager mgr,
        String queueName,
        boolean queueManagerUse,
        boolean putUse,
        boolean setUse,
        boolean browseUse)
        throws NdMQException
    {
        super(bind, mgr, queueName, queueManagerUse, putUse, setUse, browseUse);
    }

    /**
     * Create an object message from a queue message.
     * @param msg The queue message from which the object message is to be made.
     */
    @Override
    protected NdMQObjectMessage createObjectMessage(NdMQMessage msg)
    throws OptionalDataException,
        ClassNotFoundException,
        IOException
    {
        return new NdMQRequestObjectMessage(msg);
    }
}
