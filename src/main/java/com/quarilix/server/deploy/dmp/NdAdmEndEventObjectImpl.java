/*
 * Queued ADM task that reports a successful evaluation and its result to the event logging
 * support.
 */
package com.quarilix.server.deploy.dmp;

public class NdAdmEndEventObjectImpl implements NdAdmEventObject {

    Object result;
    NdDMPEventLoggingSupport eventLogging;

    public NdAdmEndEventObjectImpl(Object result, NdDMPEventLoggingSupport eventLogging) {
        this.result = result;
        this.eventLogging = eventLogging;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // The start event is fired before the end event that carries the result, so the two arrive
        // as an ordered pair.
        this.eventLogging.fireEvalStartEvent();
        this.eventLogging.fireEvalEndEvent(this.result);
    }

}
