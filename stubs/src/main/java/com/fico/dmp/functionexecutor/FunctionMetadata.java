/* Stand-in for the DMP hosting platform's executor metadata: the function an executor runs. */
package com.fico.dmp.functionexecutor;

import com.fico.dmp.manager.model.FunctionInstance;

public class FunctionMetadata
{
    private final FunctionInstance functionInstance;

    FunctionMetadata(FunctionInstance functionInstance)
    {
        this.functionInstance = functionInstance;
    }

    public FunctionInstance getFunctionInstance()
    {
        return functionInstance;
    }
}
