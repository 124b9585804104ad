/* Stand-in for the rule engine (not rebuilt here): writes a script context (its objects and state) without the agent it belongs to. */
package com.quarilix.engines.rules;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class NdScriptContextObjectOutputStream extends ObjectOutputStream
{
    /** Written in place of the context's agent; NdScriptContextObjectInputStream puts the reading agent there. */
    static final class AgentRef implements Serializable
    {
    }

    private final NdRuleAgent agent;

    public NdScriptContextObjectOutputStream(OutputStream out, NdScriptContext context) throws IOException
    {
        super(out);
        agent = context.getAgent();
        enableReplaceObject(true);
    }

    @Override
    protected Object replaceObject(Object obj) { return obj == agent ? new AgentRef() : obj; }
}
