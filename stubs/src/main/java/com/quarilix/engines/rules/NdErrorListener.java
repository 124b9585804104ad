/* Stand-in for the rule engine (not rebuilt here): hears error events of a script context. */
package com.quarilix.engines.rules;

import java.util.EventListener;

public interface NdErrorListener extends EventListener
{
    void errorEvent(NdErrorEvent event);
}
