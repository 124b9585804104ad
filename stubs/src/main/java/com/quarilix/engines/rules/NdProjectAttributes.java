/* Stand-in for the rule engine (not rebuilt here): project-wide compilation attributes. */
package com.quarilix.engines.rules;

import java.io.Serializable;

public class NdProjectAttributes implements Serializable
{
    private long engineOptimizations;

    /** Bit set of the engine optimizations the project asks for. */
    public long getEngineOptimizations() { return engineOptimizations; }

    public void setEngineOptimizations(long engineOptimizations) { this.engineOptimizations = engineOptimizations; }

    /** The project's own execution modes: none, the stand-in's project format sets none (the defaults apply). */
    public NdExecutionModeOptions getExecutionModeOptions() { return null; }
}
