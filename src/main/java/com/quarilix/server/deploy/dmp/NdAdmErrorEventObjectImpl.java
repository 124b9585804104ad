/*
 * Queued ADM task that reports a failed evaluation, carrying the thrown error to the event logging
 * support.
 */
package com.quarilix.server.deploy.dmp;

public class NdAdmErrorEventObjectImpl implements NdAdmEventObject {

    Throwable error;
    NdDMPEventLoggingSupport eventLogging;

    public NdAdmErrorEventObjectImpl(Throwable error,NdDMPEventLoggingSupport eventLogging) {
        this.error = error;
        this.eventLogging = eventLogging;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // The start event is fired first and the error event second, so each failure is seen as a
        // complete start-and-error pair.
        this.eventLogging.fireEvalStartEvent();
        this.eventLogging.fireEvalErrorEvent(this.error);
    }

}
