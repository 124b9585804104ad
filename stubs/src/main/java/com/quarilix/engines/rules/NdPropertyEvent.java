/* Stand-in for the rule engine (not rebuilt here): a property of an object was set. */
package com.quarilix.engines.rules;

public class NdPropertyEvent extends NdRuleEngineEvent
{
    private final NdObject object;
    private final NdProperty property;

    NdPropertyEvent(NdScriptContext source, NdObject object, NdProperty property)
    {
        super(source, PROPERTY_CHANGED, object.getName() + "." + property.getName() + " = " + object.getValues().get(property.getName()));
        this.object = object;
        this.property = property;
    }

    public NdObject getObject() { return object; }

    public NdProperty getProperty() { return property; }
}
