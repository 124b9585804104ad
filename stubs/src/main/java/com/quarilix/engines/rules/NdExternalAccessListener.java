/* Stand-in for the rule engine (not rebuilt here): hears external access events of a script context. */
package com.quarilix.engines.rules;

import java.util.EventListener;

public interface NdExternalAccessListener extends EventListener
{
    void externalAccessEvent(NdExternalAccessEvent event);
}
