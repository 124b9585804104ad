/*
 * Listener contract with one callback that receives service session events.
 */
package com.quarilix.server.deploy.com;

import java.util.EventListener;

public interface NdComServiceSessionListener extends EventListener
{

	void onSessionEvent(com.quarilix.server.deploy.com.NdComServiceSessionEvent event);

}
