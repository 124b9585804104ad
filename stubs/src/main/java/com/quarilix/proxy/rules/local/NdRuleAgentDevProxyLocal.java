/* Stand-in for the rule engine's development proxies (not rebuilt here): the development proxy of a rule agent in this process. */
package com.quarilix.proxy.rules.local;

import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.proxy.rules.NdRuleAgentDevProxy;
import com.quarilix.util.progress.NdProgressMonitor;
import java.util.Hashtable;

public class NdRuleAgentDevProxyLocal extends NdRuleAgentDevProxy
{
    private final NdRuleAgent agent;
    private NdCompilationException compilationException;

    private NdRuleAgentDevProxyLocal(NdRuleAgent agent)
    {
        this.agent = agent;
    }

    public static NdRuleAgentDevProxy fromRuleAgent(NdRuleAgent agent)
    {
        return new NdRuleAgentDevProxyLocal(agent);
    }

    public NdProjectResource getProjectResource()
    {
        return agent.getProjectResource();
    }

    public void loadProject() throws Exception
    {
        agent.loadProject();
    }

    public void compile(NdProgressMonitor progressMonitor) throws Exception
    {
        compilationException = null;
        try
        {
            agent.compile();
        }
        catch (NdCompilationException e)
        {
            compilationException = e;
        }
    }

    public NdCompilationException getCompilationException()
    {
        return compilationException;
    }

    public void generateSourceCode(Hashtable parameters)
    {
        try
        {
            agent.generateSourceCode(parameters);
        }
        catch (NdCompilationException e)
        {
            // kept by the agent as its last compilation problems
        }
        compilationException = agent.getCompilationException();
    }
}
