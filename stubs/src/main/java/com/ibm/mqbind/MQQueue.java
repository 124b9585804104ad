/* Stand-in for the IBM MQ bindings library (com.ibm.mqbind), served by no registry: an open queue of the in-memory queue manager. */
package com.ibm.mqbind;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

public class MQQueue
{
    private static final int MQCC_FAILED = 2, MQRC_GET_INHIBITED = 2016, MQRC_NO_MSG_AVAILABLE = 2033, MQRC_HOBJ_ERROR = 2019;
    private static final byte[] NONE = new byte[24];
    private static final SecureRandom ids = new SecureRandom();

    /** The messages of one queue, in put order. */
    static class Messages
    {
        final LinkedList<MQMessage> list = new LinkedList<>();
        boolean getInhibited;
    }

    public String name;
    private Messages messages;

    public MQQueue(MQQueueManager qMgr, String queueName, int openOptions, String queueManagerName, String dynamicQueueName,
        String alternateUserId) throws MQException
    {
        name = queueName;
        messages = qMgr.messages(queueName);
    }

    /** Puts a copy of the message; a message without an id gets a new unique one, written back into msg. */
    public void put(MQMessage msg, MQPutMessageOptions pmo) throws MQException
    {
        Messages q = open();
        if (Arrays.equals(msg.messageId, NONE))
        {
            ids.nextBytes(msg.messageId = new byte[24]);
        }
        MQMessage copy = new MQMessage();
        copy.copyFrom(msg);
        synchronized (q)
        {
            q.list.add(copy);
            q.notifyAll();
        }
    }

    /**
     * Removes the first message that matches msg's message and correlation ids (as gmo.matchOptions asks) and
     * copies it into msg. With the wait option it waits up to gmo.waitInterval ms (-1: no limit) for one.
     */
    public void get(MQMessage msg, MQGetMessageOptions gmo) throws MQException
    {
        Messages q = open();
        long deadline = (gmo.options & 1) == 0 ? 0 : gmo.waitInterval < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + gmo.waitInterval;
        synchronized (q)
        {
            while (true)
            {
                if (q.getInhibited)
                {
                    throw new MQException(MQCC_FAILED, MQRC_GET_INHIBITED, this);
                }
                for (Iterator<MQMessage> it = q.list.iterator(); it.hasNext();)
                {
                    MQMessage m = it.next();
                    if (matches(gmo.matchOptions & 1, msg.messageId, m.messageId) && matches(gmo.matchOptions & 2, msg.correlationId, m.correlationId))
                    {
                        it.remove();
                        msg.copyFrom(m);
                        return;
                    }
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0)
                {
                    throw new MQException(MQCC_FAILED, MQRC_NO_MSG_AVAILABLE, this);
                }
                try
                {
                    q.wait(left);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    throw new MQException(MQCC_FAILED, MQRC_NO_MSG_AVAILABLE, this);
                }
            }
        }
    }

    private static boolean matches(int option, byte[] wanted, byte[] actual)
    {
        return option == 0 || Arrays.equals(wanted, NONE) || Arrays.equals(wanted, actual);
    }

    public int getCurrentDepth() throws MQException
    {
        Messages q = open();
        synchronized (q)
        {
            return q.list.size();
        }
    }

    /** 1 inhibits gets from the queue, 0 allows them again. */
    public void setInhibitGet(int inhibit) throws MQException
    {
        Messages q = open();
        synchronized (q)
        {
            q.getInhibited = inhibit == 1;
            q.notifyAll();
        }
    }

    public void close() throws MQException
    {
        open();
        messages = null;
    }

    private Messages open() throws MQException
    {
        if (messages == null)
        {
            throw new MQException(MQCC_FAILED, MQRC_HOBJ_ERROR, this);
        }
        return messages;
    }
}
