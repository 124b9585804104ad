package com.quarilix.server.deploy.mq;

import com.quarilix.server.deploy.mq.wrapper.NdMQMessage;

import java.io.IOException;
import java.io.OptionalDataException;

/**
 * This class represents an object buffer on Message Queue that will be
 * read from (ie a request) or will be set from (ie a reply). As such, 
 * it may be interpreted as an input (request) and output (reply) buffer.
 *
 */
public class NdMQRequestObjectMessage extends NdMQObjectMessage
{
    private String replyToQueueManagerName;
    private String replyToQueueName;

    /**
     * Create an object buffer.
     * @param messageId Message ID (to be used to set up messageId), optional.
     * @param obj The object to be put/got onto/from Message Queue.
     * @param replyToQueueManagerName Queue manager onto which reply is expected.
     * @param replyToQueueName Queue onto which reply is expected.
     */
    public NdMQRequestObjectMessage(
        byte[] messageId,
        Object obj,
        String replyToQueueManagerName,
        String replyToQueueName)
    {
        super(messageId, obj);
        setReplyTo(replyToQueueManagerName, replyToQueueName);
    }

    /**
     * Create an object buffer made of parts read from a queue message.
     * @param msg Message from which to read contents.
     * @throws OptionalDataException If the stream data consists of primitive
     * data, the length of the primitive data is available in length.
     * If the stream data is an object, eof is set to true.
     * @throws ClassNotFoundException If the object's class cannot be found.
     * @throws IOException If object could not be read.
     * @see #NdMQRequestObjectMessage(byte[], Object, String, String)
     */
    public NdMQRequestObjectMessage(NdMQMessage msg)
    throws OptionalDataException,
        ClassNotFoundException,
        IOException
    {
        readFrom(msg);
    }

    /**
     * Set an object buffer's reply to (queue manager name and queue name).
     * @param replyToQueueManagerName Queue manager onto which reply is expected.
     * @param replyToQueueName Queue onto which reply is expected.
     */
    private void setReplyTo(
        String replyToQueueManagerName,
        String replyToQueueName) {
        this.replyToQueueManagerName = replyToQueueManagerName;
        this.replyToQueueName = replyToQueueName;
    }

    /**
     * Get the object buffer's reply to queue manager name.
     * @return The object buffer's reply to queue manager name.
     */
    public String getReplyToQueueManagerName() {
        return replyToQueueManagerName;
    }

    /**
     * Get the object buffer's reply to queue name.
     * @return The object buffer's reply to queue name.
     */
    public String getReplyToQueueName() {
        return replyToQueueName;
    }

    /**
     * Read the object buffer's parts from a queue message.
     * @param msg Message from which to read contents.
     * @throws OptionalDataException If the stream data consists of primitive
     * data, the length of the primitive data is available in length.
     * If the stream data is an object, eof is set to true.
     * @throws ClassNotFoundException If the object's class cannot be found.
     * @throws IOException If object could not be read or the message is not a request.
     * @see #writeTo(NdMQMessage)
     */
    @Override
    public void readFrom(NdMQMessage msg)
    throws OptionalDataException,
        ClassNotFoundException,
        IOException
    {
        super.readFrom(msg);
        // 1 is the request message type
        if (msg.getMessageType() != 1)
            throw new IOException();
        setReplyTo(msg.getReplyToQueueManagerName(), msg.getReplyToQueueName());
    }

    /**
     * Write the object buffer's parts to a queue message.
     * @param msg Message to which to write contents.
     */
    @Override
    public void writeTo(NdMQMessage msg)
    throws IOException {
        super.writeTo(msg);
        msg.setMessageType(1);
        msg.setReplyToQueueManagerName(replyToQueueManagerName);
        msg.setReplyToQueueName(replyToQueueName);
    }

    /**
     * Get a displayable presentation of the object buffer.
     * @return Object buffer presentation.
     */
    @Override
    public String toString() {
        return super.toString() +
            ", replyToQueueManagerName=" +
            replyToQueueManagerName +
            ", replyToQueueName=" +
            replyToQueueName;
    }
}
