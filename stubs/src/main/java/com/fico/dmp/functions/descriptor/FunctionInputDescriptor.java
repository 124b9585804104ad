/* Stand-in for the DMP hosting platform's function parameter (com.fico.dmp.functions.descriptor.FunctionInputDescriptor). */
package com.fico.dmp.functions.descriptor;

/** A parameter or result of a function, by the Java class name of its values. */
public class FunctionInputDescriptor
{
    private final String type;

    public FunctionInputDescriptor(String type)
    {
        this.type = type;
    }

    public String getType()
    {
        return type;
    }
}
