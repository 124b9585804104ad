/*
 * Listener contract for service question events, with a separate callback for each of its two
 * event kinds.
 */
package com.quarilix.server.deploy.com;

import java.util.EventListener;

public interface NdComServiceQuestionsListener extends EventListener
{

	void onServiceQuestionsEvent(com.quarilix.server.deploy.com.NdComServiceQuestionsEvent event);
	void onServiceUnansweredQuestionsEvent(com.quarilix.server.deploy.com.NdComServiceUnansweredQuestionsEvent event);

}
