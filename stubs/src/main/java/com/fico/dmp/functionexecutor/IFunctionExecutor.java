/* Stand-in for the DMP hosting platform's function executor (com.fico.dmp.functionexecutor.IFunctionExecutor). */
package com.fico.dmp.functionexecutor;

import com.fico.dmp.core.DMPException;
import com.fico.dmp.functionexecutor.config.DMPFunctionExecutorEntity;
import com.fico.dmp.functionexecutor.io.JsonStringInput;

public interface IFunctionExecutor
{
    void init(DMPFunctionExecutorContext context) throws DMPException;

    /** Runs the function on the inputs and gives its outputs as the requested output type. */
    <T> T execute(DMPFunctionExecutorEntity entity, JsonStringInput input, Class<T> outputType) throws DMPException;

    FunctionMetadata getFunctionMetadata();

    void shutdown();
}
