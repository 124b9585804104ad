/*
 * Wraps a queue message from either client library, holding one delegate chosen by bindMode and
 * forwarding each header field and object read or write to it. Before a put, the object message
 * classes call clearMessage, the header setters and writeObject. After a get, they call readObject
 * and the header getters. NdMQQueue reaches the delegates through the protected mqbind and mq
 * accessors.
 */
package com.quarilix.server.deploy.mq.wrapper;

import com.ibm.mqbind.MQMessage;

import java.io.IOException;
import java.io.OptionalDataException;

/**
 * This class encapsulates com.ibm.mq.MQMessage and 
 * com.ibm.mqbind.MQMessage so that code using
 * NdMQX classes may be run either in non-bind or
 * bind mode.
 *
 */
public class NdMQMessage
{
    private boolean bindMode;
    private MQMessage mqbindMessage;
    private com.ibm.mq.MQMessage mqMessage;

    public NdMQMessage(boolean bindMode) {
        this.bindMode = bindMode;
        if (this.bindMode)
            mqbindMessage =
                new MQMessage();
        else
            mqMessage =
                new com.ibm.mq.MQMessage();
    }

    /**
     * NdMQObjectMessage.writeTo calls this first, so the message carries no earlier body when the
     * new object is written.
     */
    public void clearMessage()
        throws IOException {
        if (bindMode)
            mqbindMessage.clearMessage();
        else
            mqMessage.clearMessage();
    }

    /**
     * NdMQReplyObjectMessage stores this as its request ID. NdMQReplyObjectQueue sets it before a
     * get, so that the correlation-ID match has a value to compare.
     */
    public byte[] getCorrelationId() {
        return bindMode ? 
            mqbindMessage.correlationId :
            mqMessage.correlationId;
    }

    /**
     * After a put, NdMQObjectQueue reads this back into the object message, so it reflects the ID
     * the message holds once the put returns.
     */
    public byte[] getMessageId() {
        return bindMode ? 
            mqbindMessage.messageId :
            mqMessage.messageId;
    }

    /**
     * When reading, NdMQRequestObjectMessage expects 1 and NdMQReplyObjectMessage expects 2; any
     * other value makes their readFrom throw IOException.
     */
    public int getMessageType() {
        return bindMode ? 
            mqbindMessage.messageType :
            mqMessage.messageType;
    }

    public int getPersistence() {
        return bindMode ? 
            mqbindMessage.persistence :
            mqMessage.persistence;
    }

    /**
     * The value is trimmed of surrounding whitespace, so NdMQRequestObjectMessage receives the
     * bare name, while the setter stores its argument as given.
     */
    public String getReplyToQueueManagerName() {
        return bindMode ? 
            mqbindMessage.replyToQueueManagerName.trim() :
            mqMessage.replyToQueueManagerName.trim();
    }

    public String getReplyToQueueName() {
        return bindMode ? 
            mqbindMessage.replyToQueueName.trim() :
            mqMessage.replyToQueueName.trim();
    }

    /**
     * Deserializes the body object. The object message classes call it after reading the message
     * ID and before checking the message type.
     */
    public Object readObject()
        throws
            OptionalDataException, 
            ClassNotFoundException, 
            IOException
    {
        return bindMode ? 
            mqbindMessage.readObject() :
            mqMessage.readObject();
    }

    public void setCorrelationId(byte[] correlationId) {
        if (bindMode)
            mqbindMessage.correlationId = correlationId;
        else
            mqMessage.correlationId = correlationId;
    }

    public void setMessageId(byte[] messageId) {
        if (bindMode)
            mqbindMessage.messageId = messageId;
        else
            mqMessage.messageId = messageId;
    }

    public void setMessageType(int messageType) {
        if (bindMode)
            mqbindMessage.messageType = messageType;
        else
            mqMessage.messageType = messageType;
    }

    /**
     * NdMQObjectQueue passes 1 when persistence is on and 0 otherwise.
     */
    public void setPersistence(int persistence) {
        if (bindMode)
            mqbindMessage.persistence = persistence;
        else
            mqMessage.persistence = persistence;
    }

    public void setReplyToQueueManagerName(
        String replyToQueueManagerName) {
        if (bindMode)
            mqbindMessage.replyToQueueManagerName = replyToQueueManagerName;
        else
            mqMessage.replyToQueueManagerName = replyToQueueManagerName;
    }

    public void setReplyToQueueName(
        String replyToQueueName) {
        if (bindMode)
            mqbindMessage.replyToQueueName = replyToQueueName;
        else
            mqMessage.replyToQueueName = replyToQueueName;
    }

    /**
     * Serializes obj into the body. NdMQObjectMessage.writeTo calls it last, after clearMessage
     * and any message ID.
     */
    public void writeObject(Object obj)
        throws
            IOException
    {
        if (bindMode)
            mqbindMessage.writeObject(obj);
        else
            mqMessage.writeObject(obj);
    }

    public boolean isBind() {
        return bindMode;
    }

    protected NdMQMessage(
        MQMessage mqbindMessage) {
        bindMode = true;
        this.mqbindMessage = mqbindMessage;
    }

    protected NdMQMessage(
        com.ibm.mq.MQMessage mqMessage) {
        bindMode = false;
        this.mqMessage = mqMessage;
    }

    /**
     * Returns null in non-bind mode. NdMQQueue passes it to the library, so the message and the
     * queue must share a mode.
     */
    protected MQMessage mqbind() {
        return mqbindMessage;
    }

    protected com.ibm.mq.MQMessage mq() {
        return mqMessage;
    }
}
