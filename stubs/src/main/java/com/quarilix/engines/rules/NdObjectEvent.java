/* Stand-in for the rule engine (not rebuilt here): an object was created, deleted or posted in a script context. */
package com.quarilix.engines.rules;

public class NdObjectEvent extends NdRuleEngineEvent
{
    private final NdObject object;

    NdObjectEvent(NdScriptContext source, NdObject object, int code)
    {
        super(source, code, getUnlocalizedEventCodeString(code).toLowerCase().replace('_', ' ') + " " + object.getName());
        this.object = object;
    }

    public NdObject getObject() { return object; }
}
