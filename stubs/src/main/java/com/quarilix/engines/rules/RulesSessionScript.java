/* Stand-in for the rule engine (not rebuilt here): a script of the project run in its own script contexts. */
package com.quarilix.engines.rules;

public class RulesSessionScript
{
    private final NdRuleAgent agent;
    private final String name;

    RulesSessionScript(NdRuleAgent agent, String name)
    {
        this.agent = agent;
        this.name = name;
    }

    /** A new script context that runs this script. */
    public NdScriptContext getScriptContext()
    {
        NdScriptContext cx = agent.newScriptContext(name);
        cx.script = name;
        return cx;
    }

    public NdScriptContext getSessionScriptContext() { return getScriptContext(); }
}
