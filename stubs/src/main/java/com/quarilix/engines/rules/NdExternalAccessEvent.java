/* Stand-in for the rule engine (not rebuilt here): outside code was called (the stand-in calls none, so none are sent). */
package com.quarilix.engines.rules;

import com.quarilix.objects.base.NdExternalMethod;

public abstract class NdExternalAccessEvent extends NdRuleEngineEvent
{
    protected NdExternalAccessEvent(Object source, int code, String message) { super(source, code, message); }

    public abstract NdProperty getNdProperty();

    public abstract NdExternalMethod getNdExternalMethod();

    public abstract Object getObject();
}
