/* Stand-in for the rule engine (not rebuilt here): a functional item was entered or exited. */
package com.quarilix.engines.rules;

public class NdFunctionalItemEvent extends NdRuleEngineEvent
{
    private final NdFunctionalItem item;

    NdFunctionalItemEvent(NdScriptContext source, NdFunctionalItem item, int code)
    {
        super(source, code, (code == FUNCTIONAL_ITEM_ENTERED ? "entering " : "leaving ") + item.getName());
        this.item = item;
    }

    public NdFunctionalItem getFunctionalItem() { return item; }
}
