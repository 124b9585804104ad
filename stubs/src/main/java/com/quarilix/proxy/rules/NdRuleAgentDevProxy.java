/* Stand-in for the rule engine's development proxies (not rebuilt here): a rule agent as development tools use it: load, compile, generate. */
package com.quarilix.proxy.rules;

import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.util.progress.NdProgressMonitor;
import java.util.Hashtable;

public abstract class NdRuleAgentDevProxy
{
    public abstract NdProjectResource getProjectResource();

    public abstract void loadProject() throws Exception;

    /** Compile problems are kept for getCompilationException rather than thrown. */
    public abstract void compile(NdProgressMonitor progressMonitor) throws Exception;

    /** The problems of the last compile, or null when it had none. */
    public abstract NdCompilationException getCompilationException();

    /** Generates native (C, COBOL) source as the parameters say; problems are kept for getCompilationException. */
    public abstract void generateSourceCode(Hashtable parameters);
}
