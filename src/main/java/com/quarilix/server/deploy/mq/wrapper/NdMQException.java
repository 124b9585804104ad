/*
 * Wraps an MQ exception from one of two client libraries, com.ibm.mqbind or com.ibm.mq, behind one
 * checked type chosen by a bindMode flag. Each constructor sets exactly one of the two delegate
 * fields, and every getter reads the completion code, reason code or source from the delegate that
 * matches bindMode. NdMQQueue uses the protected constructors to rewrap library exceptions, so
 * callers catch only NdMQException.
 */
package com.quarilix.server.deploy.mq.wrapper;

import com.ibm.mqbind.MQException;

/**
 * This class encapsulates com.ibm.mq.MQException and 
 * com.ibm.mqbind.MQException so that code using
 * NdMQX classes may be run either in non-bind or
 * bind mode.
 *
 */
public class NdMQException extends Exception
{
    /**
     * Selects which delegate field is populated; the other stays null for the life of the
     * exception.
     */
    private boolean bindMode;
    private MQException mqbindException;
    private com.ibm.mq.MQException mqException;

    public NdMQException(
        boolean bindMode,
        int completionCode, 
        int reasonCode, 
        Object exceptionSource) {
        this.bindMode = bindMode;
        if (this.bindMode)
            mqbindException =
                new MQException(
                    completionCode, 
                    reasonCode, 
                    exceptionSource);
        else
            mqException =
                new com.ibm.mq.MQException(
                    completionCode, 
                    reasonCode, 
                    exceptionSource);
    }

    public NdMQException(
        boolean bindMode,
        int completionCode, 
        int reasonCode, 
        Object exceptionSource,
        int severity) {
        this.bindMode = bindMode;
        // The severity reaches the delegate only in bind mode; the non-bind branch builds its
        // exception from the first three values alone.
        if (this.bindMode)
            mqbindException =
                new MQException(
                    completionCode, 
                    reasonCode, 
                    exceptionSource,
                    severity);
        else
            mqException =
                new com.ibm.mq.MQException(
                    completionCode, 
                    reasonCode, 
                    exceptionSource);
    }

    public int getCompletionCode() {
        return bindMode ? 
            mqbindException.completionCode :
            mqException.completionCode;
    }

    public int getReasonCode() {
        return bindMode ? 
            mqbindException.reasonCode :
            mqException.reasonCode;
    }

    public Object getExceptionSource() {
        return bindMode ? 
            mqbindException.exceptionSource :
            mqException.exceptionSource;
    }

    public boolean isBind() {
        return bindMode;
    }

    /**
     * Used by NdMQQueue's catch blocks; the mode follows from which library exception type is
     * passed.
     */
    protected NdMQException(
        MQException e) {
        bindMode = true;
        mqbindException = e;
    }

    protected NdMQException(
        com.ibm.mq.MQException e) {
        bindMode = false;
        mqException = e;
    }

    /**
     * Returns null when this exception wraps a com.ibm.mq exception.
     */
    protected MQException mqbind() {
        return mqbindException;
    }

    protected com.ibm.mq.MQException mq() {
        return mqException;
    }
}
