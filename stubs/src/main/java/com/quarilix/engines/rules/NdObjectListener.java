/* Stand-in for the rule engine (not rebuilt here): hears object events of a script context. */
package com.quarilix.engines.rules;

import java.util.EventListener;

public interface NdObjectListener extends EventListener
{
    void objectEvent(NdObjectEvent event);
}
