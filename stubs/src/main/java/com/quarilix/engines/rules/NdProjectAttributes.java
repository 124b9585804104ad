/* Stand-in for the rule engine (not rebuilt here): project-wide compilation attributes. */
package com.quarilix.engines.rules;

import java.io.Serializable;

public class NdProjectAttributes implements Serializable
{
    private long engineOptimizations;
    private NdExecutionModeOptions executionModeOptions;

    /** Bit set of the engine optimizations the project asks for. */
    public long getEngineOptimizations() { return engineOptimizations; }

    public void setEngineOptimizations(long engineOptimizations) { this.engineOptimizations = engineOptimizations; }

    public NdExecutionModeOptions getExecutionModeOptions() { return executionModeOptions; }

    public void setExecutionModeOptions(NdExecutionModeOptions options) { executionModeOptions = options; }
}
