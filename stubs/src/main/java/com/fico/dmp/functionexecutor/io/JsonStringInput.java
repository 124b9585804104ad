/* Stand-in for the DMP hosting platform's executor input (com.fico.dmp.functionexecutor.io.JsonStringInput): one JSON text per argument. */
package com.fico.dmp.functionexecutor.io;

import java.util.List;

public class JsonStringInput
{
    private final List<String> inputs;

    public JsonStringInput(List<String> inputs)
    {
        this.inputs = inputs;
    }

    public List<String> getInputs()
    {
        return inputs;
    }
}
