/* Stand-in for the IBM MQ bindings library (com.ibm.mqbind), served by no registry: a message, its descriptor fields and serialized body. */
package com.ibm.mqbind;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.List;

public class MQMessage
{
    public byte[] messageId = new byte[24];
    public byte[] correlationId = new byte[24];
    /** 8 is a datagram, 1 a request, 2 a reply. */
    public int messageType = 8;
    /** 0 not persistent, 1 persistent, 2 as the queue's default. */
    public int persistence = 2;
    public String replyToQueueName = "";
    public String replyToQueueManagerName = "";
    List<byte[]> body = new ArrayList<>();
    private int readIndex;

    public void clearMessage() throws IOException
    {
        body = new ArrayList<>();
        readIndex = 0;
    }

    /** Appends the object, serialized, to the body. */
    public void writeObject(Object obj) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            out.writeObject(obj);
        }
        body.add(bytes.toByteArray());
    }

    /** Reads the next object written to the body. */
    public Object readObject() throws OptionalDataException, ClassNotFoundException, IOException
    {
        if (readIndex >= body.size())
        {
            throw new java.io.EOFException("No more objects in the message");
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(body.get(readIndex++))))
        {
            return in.readObject();
        }
    }

    /** Copies the descriptor and body of another message into this one, ready to be read from the start. */
    void copyFrom(MQMessage m)
    {
        messageId = m.messageId.clone();
        correlationId = m.correlationId.clone();
        messageType = m.messageType;
        persistence = m.persistence;
        replyToQueueName = m.replyToQueueName;
        replyToQueueManagerName = m.replyToQueueManagerName;
        body = new ArrayList<>(m.body);
        readIndex = 0;
    }
}
