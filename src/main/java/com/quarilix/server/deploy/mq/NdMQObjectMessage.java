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
public abstract class NdMQObjectMessage
{
    private byte[] messageId;
    private Object obj;

    /**
     * Just for subclasses construction.
     */
    protected NdMQObjectMessage() {
    }

    /**
     * Create an object buffer.
     * @param messageId Message ID (to be used to set up messageId for reply, for instance)
     * @param obj The object to be put/got onto/from Message Queue.
     */
    public NdMQObjectMessage(
        byte[] messageId,
        Object obj)
    {
        setContents(messageId, obj);
    }

    /**
     * Set an object buffer's contents.
     * @param messageId Message ID (to be used to set up messageId for reply, for instance)
     * @param obj The object to be put/gotten onto/from Message Queue.
     */
    private void setContents(
        byte[] messageId,
        Object obj)
    {
        this.messageId = messageId;
        this.obj = obj;
    }

    /**
     * Get the object buffer's Message ID.
     * @return The object buffer's Message ID.
     */
    public byte[] getMessageId() {
        return messageId;
    }

    /**
     * Get the object buffer's object.
     * @return The object buffer's object.
     */
    public Object getObject() {
        return obj;
    }

    /**
     * Read the object buffer's Message ID from a queue message.
     * @param msg Message from which to read the Message ID.
     * @see #writeTo(NdMQMessage)
     */
    public void readIdFrom(NdMQMessage msg) {
        messageId = msg.getMessageId();
    }

    /**
     * Read the object buffer's parts from a queue message.
     * @param msg Message from which to read contents.
     * @see #writeTo(NdMQMessage)
     * @throws OptionalDataException If the stream data consists of primitive
     * data, the length of the primitive data is available in length.
     * If the stream data is an object, eof is set to true.
     * @throws ClassNotFoundException If the object's class cannot be found.
     * @throws IOException If object could not be read.
     */
    public void readFrom(NdMQMessage msg)
    throws OptionalDataException,
        ClassNotFoundException,
        IOException
    {
        setContents(msg.getMessageId(), msg.readObject());
    }

    /**
     * Write the object buffer's parts to a queue message.
     * @param msg Message to which to write contents.
     * @throws IOException IOException if queue message could not be cleared or reset with this object buffer's contents.
     */
    public void writeTo(NdMQMessage msg)
    throws IOException {
        msg.clearMessage();
        if (messageId != null)
            msg.setMessageId(messageId);
        msg.writeObject(obj);
    }

    /**
     * Get a displayable presentation of the object buffer.
     * @return Object buffer presentation.
     */
    @Override
    public String toString() {
        return super.toString() +
            ": id=" +
            messageId + 
            ", obj='" +
            obj +
            "'";
    }
}
