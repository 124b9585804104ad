/* Stand-in for the DMP hosting platform's executor factory (com.fico.dmp.functionexecutor.FunctionExecutorFactory): executors that evaluate in this JVM. */
package com.fico.dmp.functionexecutor;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fico.dmp.core.DMPException;
import com.fico.dmp.functionexecutor.config.DMPFunctionExecutorEntity;
import com.fico.dmp.functionexecutor.io.JsonStringInput;
import com.fico.dmp.functionexecutor.io.JsonStringOutput;
import com.fico.dmp.manager.model.FunctionInstance;
import com.fico.dmp.solution.explorer.DMPSolutionExplorer;

import java.io.IOException;
import java.util.List;

public class FunctionExecutorFactory
{
    /** An executor of the function: each JSON input is one argument, the result is the one JSON output. */
    public static IFunctionExecutor createExecutor(DMPSolutionExplorer explorer, FunctionInstance function)
    {
        return new IFunctionExecutor()
        {
            private final ObjectMapper json = new ObjectMapper();
            private boolean ready;

            public void init(DMPFunctionExecutorContext context)
            {
                ready = true;
            }

            public <T> T execute(DMPFunctionExecutorEntity entity, JsonStringInput input, Class<T> outputType) throws DMPException
            {
                if (!ready)
                {
                    throw new DMPException("Executor of " + function.getUid() + " is not set up");
                }
                try
                {
                    Object[] args = new Object[input.getInputs().size()];
                    for (int i = 0; i < args.length; i++)
                    {
                        args[i] = json.readValue(input.getInputs().get(i), Object.class);
                    }
                    return outputType.cast(new JsonStringOutput(List.of(json.writeValueAsString(function.evaluate(args)))));
                }
                catch (IOException | RuntimeException e)
                {
                    throw new DMPException(function.getUid() + ": " + e.getMessage());
                }
            }

            public FunctionMetadata getFunctionMetadata()
            {
                return new FunctionMetadata(function);
            }

            public void shutdown()
            {
                ready = false;
            }
        };
    }
}
