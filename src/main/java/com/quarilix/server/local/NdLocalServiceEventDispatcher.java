package com.quarilix.server.local;

import com.quarilix.server.base.NdServiceListener;

/**
 * NdLocalServiceEventDispatcher interface (local version)
 */

public interface NdLocalServiceEventDispatcher extends NdLocalServiceManagerEventDispatcher, NdServiceListener
{
}
