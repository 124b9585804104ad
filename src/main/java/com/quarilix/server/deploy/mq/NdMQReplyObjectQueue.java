package com.quarilix.server.deploy.mq;

import com.quarilix.server.deploy.mq.wrapper.NdMQException;
import com.quarilix.server.deploy.mq.wrapper.NdMQGetMessageOptions;
import com.quarilix.server.deploy.mq.wrapper.NdMQMessage;
import com.quarilix.server.deploy.mq.wrapper.NdMQQueueManager;

import java.io.IOException;
import java.io.OptionalDataException;

/**
 * This class is used to provide the underlying queue access and operations
 * to reply mechanism of request/reply mechanism.
 *
 */
public class NdMQReplyObjectQueue extends NdMQObjectQueue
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
    public NdMQReplyObjectQueue(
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
     * Get the message with the given correlation ID within the queue.
     * @param correlId Correlation ID to be matched.
     * @return The matching message.
     */
    public NdMQReplyObjectMessage getReplyObjectMessage(byte[] correlId)
    throws NdMQException,
        OptionalDataException,
        ClassNotFoundException,
        IOException
    {
        NdMQMessage msg = new NdMQMessage(isBind());
        msg.setCorrelationId(correlId);
        NdMQGetMessageOptions gmo = getGetMessageOptions();
        // match on correlation ID for this get only
        gmo.setMatchOptions(2);
        getMQQueue().get(msg, gmo);
        gmo.setMatchOptions(0);
        return (NdMQReplyObjectMessage) createObjectMessage(msg);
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
        return new NdMQReplyObjectMessage(msg);
    }
}
