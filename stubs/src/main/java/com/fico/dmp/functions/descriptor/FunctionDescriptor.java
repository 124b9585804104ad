/* Stand-in for the DMP hosting platform's function descriptor: the results a function gives. */
package com.fico.dmp.functions.descriptor;

import java.util.List;

/**
 * Keeps the given list of results and returns that same list from getInterface().getOutputs().
 */
public class FunctionDescriptor
{
    private final Interface iface;

    public FunctionDescriptor(List<FunctionInputDescriptor> outputs)
    {
        iface = new Interface(outputs);
    }

    public Interface getInterface()
    {
        return iface;
    }

    public static class Interface
    {
        private final List<FunctionInputDescriptor> outputs;

        Interface(List<FunctionInputDescriptor> outputs)
        {
            this.outputs = outputs;
        }

        public List<FunctionInputDescriptor> getOutputs()
        {
            return outputs;
        }
    }
}
