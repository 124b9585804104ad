package com.quarilix.server.base;

import java.util.EventListener;

/**
 * This class represent a listener interface for catching user-defined server events.
 * 
 * @see NdServiceUserDefinedEvent
 * @see NdServiceUserDefinedEventDispatcher
 * @see NdService
 */

public interface NdServiceUserDefinedEventListener extends EventListener
{
	/**
	 * Invoked when a user-defined service event is reported.
	 * @param      evt    Provides the appropriate information about the event in order for user to act on it.
	 */
	public abstract void onServiceUserDefinedEvent (NdServiceUserDefinedEvent evt);
}
