/*
 * Listener contract with one callback that receives a string writer flush event.
 */
package com.quarilix.server.deploy.com;

import java.util.EventListener;

public interface NdComStringWriterListener extends EventListener
{

	void onFlush(com.quarilix.server.deploy.com.NdComStringWriterEvent event);

}
