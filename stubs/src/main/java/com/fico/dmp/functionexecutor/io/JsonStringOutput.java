/* Stand-in for the DMP hosting platform's executor output (com.fico.dmp.functionexecutor.io.JsonStringOutput): one JSON text per result. */
package com.fico.dmp.functionexecutor.io;

import java.util.List;

public class JsonStringOutput
{
    private final List<String> output;

    public JsonStringOutput(List<String> output)
    {
        this.output = output;
    }

    public List<String> getOutput()
    {
        return output;
    }
}
