package com.quarilix.server.base;

import java.util.EventListener;

/**
 * <P>An <CODE>NdServerManagementListener</CODE> is an interface that receives
 * server management events, e.g. server creation and shutdown.
 *
 * @see NdServerManagementEvent
 */
public interface NdServerManagementListener extends EventListener
{
    /**
     * Called with each server management event, such as creation or shutdown.
     */
    public void onServerManagementEvent(NdServerManagementEvent e);
}
