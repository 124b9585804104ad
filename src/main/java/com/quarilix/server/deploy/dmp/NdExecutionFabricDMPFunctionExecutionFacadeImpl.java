package com.quarilix.server.deploy.dmp;

import com.quarilix.objects.dmp.NdDMPFunctionExecutionFacade;

import java.util.List;

/**
 * Implements the function execution facade with an execute that returns null for any input and a
 * reset that does nothing.
 */
public class NdExecutionFabricDMPFunctionExecutionFacadeImpl implements NdDMPFunctionExecutionFacade {


    @Override
    public List<Object> execute(Object context, String functionId, String functionDescriptorHash, List<Object> inputs) {
        return null;
    }

    @Override
    public void reset() {}
}
