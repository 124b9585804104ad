/*
 * Declares hooks that fire evaluation start, error and end events, report a client id, and prepare
 * the start event from arguments and an executor class name.
 */
package com.quarilix.server.deploy.dmp;

public interface NdDMPEventLoggingSupport {

  public void fireEvalStartEvent();

  public void fireEvalErrorEvent(Throwable throwable);

  public void fireEvalEndEvent(Object retVal);

  public String getClientId();

  public void prepareEvalStartEvent(Object[] arguments,
    String executorClassName);

}
