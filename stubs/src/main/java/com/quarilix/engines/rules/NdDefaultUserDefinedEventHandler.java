/* Stand-in for the rule engine (not rebuilt here): base of user-defined event handlers bound to a script context. */
package com.quarilix.engines.rules;

import com.quarilix.util.NdUserDefinedEvent;

public abstract class NdDefaultUserDefinedEventHandler implements NdUserDefinedEventHandler
{
    /** The handler for events of the context's scripts (the base class needs nothing from it). */
    protected NdDefaultUserDefinedEventHandler(NdScriptContext scriptContext) { }

    protected abstract NdUserDefinedEvent newUserDefinedEvent(String objectClassName, String objectName, Object data);

    protected abstract void defaultNotifyUserDefinedEvent(String objectClassName, String objectName, Object data);

    /** Whether anyone listens besides the default notification: this base class has no listeners of its own. */
    protected boolean hasUserDefinedEventConsumers() { return false; }

    /** Delivers the event to this base class's own listeners, of which there are none. */
    protected void notifyUserDefinedEvent(NdUserDefinedEvent event) { }
}
