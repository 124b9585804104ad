package com.quarilix.system;

import java.util.EventListener;

/**
 * Receives exceptions reported by servers, services, threads and their monitors.
 */
public interface NdExceptionListener extends EventListener
{
    void onException(NdExceptionEvent e);
}
