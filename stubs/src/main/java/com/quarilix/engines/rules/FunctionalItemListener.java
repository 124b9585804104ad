/* Stand-in for the rule engine (not rebuilt here): hears functional items events of a script context. */
package com.quarilix.engines.rules;

import java.util.EventListener;

public interface FunctionalItemListener extends EventListener
{
    void functionalItemEvent(NdFunctionalItemEvent event);
}
