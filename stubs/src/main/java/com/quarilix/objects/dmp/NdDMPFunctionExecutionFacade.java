/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.dmp;

import java.util.List;

/** Runs a decision function deployed in the DMP platform. */
public interface NdDMPFunctionExecutionFacade {
    /** Runs the function with the inputs and returns its outputs, in declared order. */
    List<Object> execute(Object context, String functionId, String functionDescriptorHash, List<Object> inputs);

    /** Drops whatever the facade holds, so the next execute starts afresh. */
    void reset();
}
