/* Stand-in for the rule engine (not rebuilt here): hears property events of a script context. */
package com.quarilix.engines.rules;

import java.util.EventListener;

public interface NdPropertyListener extends EventListener
{
    void propertyEvent(NdPropertyEvent event);
}
