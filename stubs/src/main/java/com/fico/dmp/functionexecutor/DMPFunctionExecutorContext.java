/* Stand-in for the DMP hosting platform's executor context (com.fico.dmp.functionexecutor.DMPFunctionExecutorContext). */
package com.fico.dmp.functionexecutor;

import com.fico.dmp.functions.descriptor.FunctionDescriptor;

import java.util.Map;

/** What an executor is set up with: the function's descriptor, the DMP environment and parameters; the stand-in's executors need none of it. */
public class DMPFunctionExecutorContext
{
    public DMPFunctionExecutorContext(FunctionDescriptor descriptor, String environment, Map<String, Object> parameters)
    {
    }
}
