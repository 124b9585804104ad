/* Stand-in for the IBM MQ bindings library (com.ibm.mqbind), served by no registry: an in-memory queue manager of this JVM. */
package com.ibm.mqbind;

import java.util.HashMap;
import java.util.Map;

/** Managers of the same name share their queues; a queue is defined when first accessed. */
public class MQQueueManager
{
    private static final Map<String, Map<String, MQQueue.Messages>> managers = new HashMap<>();

    public String name;
    private boolean connected = true;

    public MQQueueManager(String name) throws MQException
    {
        this.name = name;
    }

    /** The stand-in has no connect options to apply. */
    public MQQueueManager(String name, int options) throws MQException
    {
        this(name);
    }

    public MQQueue accessQueue(String queueName, int openOptions, String queueManagerName, String dynamicQueueName,
        String alternateUserId) throws MQException
    {
        return new MQQueue(this, queueName, openOptions, queueManagerName, dynamicQueueName, alternateUserId);
    }

    public void disconnect() throws MQException
    {
        connected = false;
    }

    MQQueue.Messages messages(String queueName) throws MQException
    {
        if (!connected)
        {
            throw new MQException(2, 2018, this); // MQRC_HCONN_ERROR
        }
        synchronized (managers)
        {
            return managers.computeIfAbsent(name, n -> new HashMap<>()).computeIfAbsent(queueName, q -> new MQQueue.Messages());
        }
    }
}
