/* Stand-in for the DMP manager's function instance (com.fico.dmp.manager.model.FunctionInstance): a function a solution holds, and how it evaluates. */
package com.fico.dmp.manager.model;

import com.fico.dmp.functions.FunctionUid;
import com.fico.dmp.functions.descriptor.FunctionDescriptor;

import java.util.function.Function;

public class FunctionInstance
{
    private final FunctionUid uid;
    private final FunctionDescriptor functionDescriptor;
    private final Function<Object[], Object> body;

    public FunctionInstance(FunctionUid uid, FunctionDescriptor functionDescriptor, Function<Object[], Object> body)
    {
        this.uid = uid;
        this.functionDescriptor = functionDescriptor;
        this.body = body;
    }

    public FunctionUid getUid()
    {
        return uid;
    }

    public FunctionDescriptor getFunctionDescriptor()
    {
        return functionDescriptor;
    }

    /** Evaluates the function for these arguments. */
    public Object evaluate(Object[] arguments)
    {
        return body.apply(arguments);
    }
}
