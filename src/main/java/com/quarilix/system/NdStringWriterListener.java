package com.quarilix.system;

import java.util.EventListener;

/**
 * Receives the text written to a monitored stream, each time the stream is flushed.
 */
public interface NdStringWriterListener extends EventListener
{
    void onFlush(NdStringWriterEvent event);
}
