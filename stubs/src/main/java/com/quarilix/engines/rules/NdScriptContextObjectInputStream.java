/* Stand-in for the rule engine (not rebuilt here): reads a script context written by NdScriptContextObjectOutputStream, binding it to the given agent. */
package com.quarilix.engines.rules;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class NdScriptContextObjectInputStream extends ObjectInputStream
{
    private final NdRuleAgent agent;

    public NdScriptContextObjectInputStream(InputStream in, NdRuleAgent agent) throws IOException
    {
        super(in);
        this.agent = agent;
        enableResolveObject(true);
    }

    @Override
    protected Object resolveObject(Object obj) { return obj instanceof NdScriptContextObjectOutputStream.AgentRef ? agent : obj; }
}
