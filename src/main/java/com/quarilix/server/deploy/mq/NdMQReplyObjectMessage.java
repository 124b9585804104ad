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
public class NdMQReplyObjectMessage extends NdMQObjectMessage
{
    private byte[] requestId;

    /**
     * Create an object buffer.
     * @param messageId Message ID (to be used to set up messageId for reply, for instance)
     * @param obj The object to be put/got onto/from Message Queue.
     * @param requestId Message ID from the request to reply to.
     */
    public NdMQReplyObjectMessage(
        byte[] messageId,
        Object obj,
        byte[] requestId)
    {
        super(messageId, obj);
        setRequestId(requestId);
    }

    /**
     * Create an object buffer made of parts read from a queue message.
     * @param msg Message from which to read contents.
     * @throws OptionalDataException If the stream data consists of primitive
     * data, the length of the primitive data is available in length.
     * If the stream data is an object, eof is set to true.
     * @throws ClassNotFoundException If the object's class cannot be found.
     * @throws IOException If object could not be read.
     * @see #NdMQReplyObjectMessage(byte[], Object, byte[])
     */
    public NdMQReplyObjectMessage(NdMQMessage msg)
    throws OptionalDataException,
        ClassNotFoundException,
        IOException
    {
        readFrom(msg);
    }

    /**
     * Set an object buffer's request ID.
     * @param requestId Message ID from the request to reply to.
     */
    private void setRequestId(byte[] requestId) {
        this.requestId = requestId;
    }

    /**
     * Get the object buffer's request ID.
     * @return The object buffer's request ID.
     */
    public byte[] getRequestId() {
        return requestId;
    }

    /**
     * Read the object buffer's parts from a queue message.
     * @param msg Message from which to read contents.
     * @throws OptionalDataException If the stream data consists of primitive
     * data, the length of the primitive data is available in length.
     * If the stream data is an object, eof is set to true.
     * @throws ClassNotFoundException If the object's class cannot be found.
     * @throws IOException If object could not be read or the message is not a reply.
     * @see #writeTo(NdMQMessage)
     */
    @Override
    public void readFrom(NdMQMessage msg)
    throws OptionalDataException,
        ClassNotFoundException,
        IOException
    {
        super.readFrom(msg);
        // 2 is the reply message type
        if (msg.getMessageType() != 2)
            throw new IOException();
        setRequestId(msg.getCorrelationId());
    }

    /**
     * Write the object buffer's parts to a queue message.
     * @param msg Message to which to write contents.
     */
    @Override
    public void writeTo(NdMQMessage msg)
    throws IOException {
        super.writeTo(msg);
        msg.setMessageType(2);
        msg.setCorrelationId(requestId);
    }

    /**
     * Get a displayable presentation of the object buffer.
     * @return Object buffer presentation.
     */
    @Override
    public String toString() {
        return super.toString() +
            ", requestId=" +
            requestId;
    }
}
