package com.quarilix.server.management;

/**
 * The base interface for all Management Mbeans
 */
public interface NdMgmtBean {
    public String getFullName();
    public String getBeanName();
    /**
     * NdMgmtBase creates this on first request and reuses it.
     */
    public NdMgmtBeanPublisher getPublisher();
    public void publish();
    public void dispose();
    public NdMgmtBeanPublisherServer getPublisherServer();
}
