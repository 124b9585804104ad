/*
 * Opens and operates a queue through either client library, holding one delegate chosen by
 * bindMode and forwarding close, get, put, depth, name and get inhibition to it. Every library
 * exception, from either package, is rewrapped as NdMQException, so callers handle a single type.
 * Messages and options passed in must be built with the same bind mode, because only the delegate
 * matching this queue's mode is taken from them.
 */
package com.quarilix.server.deploy.mq.wrapper;

import com.ibm.mqbind.MQException;
import com.ibm.mqbind.MQQueue;

/**
 * This class encapsulates com.ibm.mq.MQQueue and 
 * com.ibm.mqbind.MQQueue so that code using
 * NdMQX classes may be run either in non-bind or
 * bind mode.
 *
 */
public class NdMQQueue
{
    private boolean bindMode;
    private MQQueue mqbindQueue;
    private com.ibm.mq.MQQueue mqQueue;

    /**
     * The manager's delegate for this mode is opened as the queue; idt, odn, don and osn go
     * unchanged to the library's MQQueue constructor.
     */
    public NdMQQueue(
        boolean bindMode,
        NdMQQueueManager mgr, 
        String name, 
        int idt,
        String odn, 
        String don,
        String osn)
        throws NdMQException {
        this.bindMode = bindMode;
        try
        {
            if (this.bindMode)
                mqbindQueue =
                    new MQQueue(mgr.mqbind(), name, idt, odn, don, osn);
            else
                mqQueue =
                    new com.ibm.mq.MQQueue(mgr.mq(), name, idt, odn, don, osn);
        }
        catch (MQException e)
        {
            // Both catch clauses are needed because each library throws its own exception type.
            throw new NdMQException(e);
        }
        catch (com.ibm.mq.MQException e)
        {
            throw new NdMQException(e);
        }
    }

    public void close()
        throws NdMQException {
        try
        {
            if (bindMode)
                mqbindQueue.close();
            else
                mqQueue.close();
        }
        catch (MQException e)
        {
            throw new NdMQException(e);
        }
        catch (com.ibm.mq.MQException e)
        {
            throw new NdMQException(e);
        }
    }

    /**
     * Fills msg from the queue according to gmo. Before calling, NdMQReplyObjectQueue sets a
     * correlation ID on msg and match options on gmo to select one particular reply.
     */
    public void get(
        NdMQMessage msg, 
        NdMQGetMessageOptions gmo)
        throws NdMQException {
        try
        {
            if (bindMode)
                mqbindQueue.get(msg.mqbind(), gmo.mqbind());
            else
                mqQueue.get(msg.mq(), gmo.mq());
        }
        catch (MQException e)
        {
            throw new NdMQException(e);
        }
        catch (com.ibm.mq.MQException e)
        {
            throw new NdMQException(e);
        }
    }

    public int getCurrentDepth()
        throws NdMQException {
        // Declared outside the try so it can be returned after it, since both catch paths always
        // throw.
        int d;
        try
        {
            d = bindMode ? mqbindQueue.getCurrentDepth() :
                mqQueue.getCurrentDepth();
        }
        catch (MQException e)
        {
            throw new NdMQException(e);
        }
        catch (com.ibm.mq.MQException e)
        {
            throw new NdMQException(e);
        }
        return d;
    }

    /**
     * Returns the library's queue name field trimmed of surrounding whitespace.
     */
    public String getName() {
        return bindMode ? mqbindQueue.name.trim() : mqQueue.name.trim();
    }

    /**
     * After this returns, NdMQObjectQueue reads the message ID back from msg into its object
     * message.
     */
    public void put(
        NdMQMessage msg, 
        NdMQPutMessageOptions pmo)
        throws NdMQException  {
        try
        {
            if (bindMode)
                mqbindQueue.put(msg.mqbind(), pmo.mqbind());
            else
                mqQueue.put(msg.mq(), pmo.mq());
        }
        catch (MQException e)
        {
            throw new NdMQException(e);
        }
        catch (com.ibm.mq.MQException e)
        {
            throw new NdMQException(e);
        }
    }

    /**
     * NdMQObjectQueue passes 0 to allow gets and 1 to inhibit them.
     */
    public void setInhibitGet(int inhibitGet)
        throws NdMQException  {
        try
        {
            if (bindMode)
                mqbindQueue.setInhibitGet(inhibitGet);
            else
                mqQueue.setInhibitGet(inhibitGet);
        }
        catch (MQException e)
        {
            throw new NdMQException(e);
        }
        catch (com.ibm.mq.MQException e)
        {
            throw new NdMQException(e);
        }
    }

    public boolean isBind() {
        return bindMode;
    }

    protected NdMQQueue(
        MQQueue mqbindQueue) {
        bindMode = true;
        this.mqbindQueue = mqbindQueue;
    }

    protected NdMQQueue(
        com.ibm.mq.MQQueue mqQueue) {
        bindMode = false;
        this.mqQueue = mqQueue;
    }

    protected MQQueue mqbind() {
        return mqbindQueue;
    }

    protected com.ibm.mq.MQQueue mq() {
        return mqQueue;
    }
}
