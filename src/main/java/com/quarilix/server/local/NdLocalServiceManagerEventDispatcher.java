package com.quarilix.server.local;

import com.quarilix.server.base.NdServiceManagerListener;

/**
 * The NdLocalServiceManagerEventDispatcher is a service manager listener
 * implemented by the local service manager.
 */

public interface NdLocalServiceManagerEventDispatcher 
	extends NdServiceManagerListener 
{
}
