/*
 * Wraps a connection to an MQ queue manager that may come from either of two client libraries, the
 * com.ibm.mqbind binding classes or the com.ibm.mq classes, chosen once by the useBind flag. Each
 * constructor fills only one of the two manager fields, and every operation branches on useBind to
 * call the matching one, so the flag and the filled field must agree. Library exceptions of both
 * kinds are rethrown as NdMQException, so callers handle one exception type whichever library is
 * active.
 */
package com.quarilix.server.deploy.mq.wrapper;

import com.ibm.mqbind.MQException;
import com.ibm.mqbind.MQQueueManager;

public class NdMQQueueManager {
    
    /**
     * Connects by name through whichever library useBind selects; the other manager field stays
     * null.
     */
    public NdMQQueueManager(boolean useBind, String queueManager)
    throws NdMQException {
        this.useBind = useBind;
        try {
        if(this.useBind)
            bindManager = new MQQueueManager(queueManager);
        else
            mqManager = new com.ibm.mq.MQQueueManager(queueManager);
        } catch(MQException ex) {
            // Two catch clauses are needed because the two libraries throw unrelated MQException
            // types; both are wrapped the same way.
            throw new NdMQException(ex);
        } catch(com.ibm.mq.MQException ex) {
            throw new NdMQException(ex);
        }
    }

    /**
     * Always uses the binding library and passes openOptions to its constructor; the com.ibm.mq
     * field stays null.
     */
    public NdMQQueueManager(String queueManagerName, int openOptions)
    throws NdMQException {
        useBind = true;
        try {
            bindManager = new MQQueueManager(queueManagerName, openOptions);
        } catch(MQException ex) {
            throw new NdMQException(ex);
        }
    }

    /**
     * Opens the named queue on the active manager and wraps the library's queue object in
     * NdMQQueue; all five arguments pass through unchanged.
     */
    public NdMQQueue accessQueue(String queueName, int openOptions,
                                 String alternateUserId, String alternateSecurityId,
                                 String resolvedQueueManagerName)
    throws NdMQException {
        try {
            if(useBind)
                return new NdMQQueue(bindManager.accessQueue(queueName,
                                                          openOptions, alternateUserId,
                                                          alternateSecurityId,
                                                          resolvedQueueManagerName));
            else
                return new NdMQQueue(mqManager.accessQueue(queueName,
                                                             openOptions, alternateUserId,
                                                             alternateSecurityId,
                                                             resolvedQueueManagerName));
        } catch(MQException ex) {
            throw new NdMQException(ex);
        } catch(com.ibm.mq.MQException ex) {
            throw new NdMQException(ex);
	    }
    }

    public void disconnect()
    throws NdMQException {
        try {
            if(useBind)
                bindManager.disconnect();
            else
                mqManager.disconnect();
        } catch(MQException ex) {
            throw new NdMQException(ex);
        } catch(com.ibm.mq.MQException ex) {
            throw new NdMQException(ex);
        }
    }

    public String getName() {
        // Reads the public name field of the active manager; no library call is made, so nothing
        // needs wrapping.
        return useBind ? bindManager.name : mqManager.name;
    }

    public boolean isBind() {
        return useBind;
    }

    /**
     * Wraps a manager that is already connected without connecting again, setting the flag so
     * later calls go to this object.
     */
    protected NdMQQueueManager(MQQueueManager m) {
        useBind = true;
        bindManager = m;
    }

    protected NdMQQueueManager(com.ibm.mq.MQQueueManager m) {
        useBind = false;
        mqManager = m;
    }

    /**
     * Returns null when this wrapper was built for the com.ibm.mq library, since that field is
     * then never assigned.
     */
    protected MQQueueManager mqbind() {
        return bindManager;
    }

    protected com.ibm.mq.MQQueueManager mq() {
        return mqManager;
    }

    /**
     * Assigned only in the constructors and never changed afterwards.
     */
    private boolean useBind;
    private MQQueueManager bindManager;
    private com.ibm.mq.MQQueueManager mqManager;
}
