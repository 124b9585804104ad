/* Stand-in for the DMP hosting platform's function id (com.fico.dmp.functions.FunctionUid): a function id and the hash of its descriptor. */
package com.fico.dmp.functions;

import java.util.Objects;

public final class FunctionUid
{
    private final String functionId, descriptorHash;

    public FunctionUid(String functionId, String descriptorHash)
    {
        this.functionId = functionId;
        this.descriptorHash = descriptorHash;
    }

    public String getFunctionId()
    {
        return functionId;
    }

    public boolean equals(Object o)
    {
        return o instanceof FunctionUid && ((FunctionUid) o).functionId.equals(functionId)
            && Objects.equals(((FunctionUid) o).descriptorHash, descriptorHash);
    }

    public int hashCode()
    {
        return Objects.hash(functionId, descriptorHash);
    }

    public String toString()
    {
        return functionId + "#" + descriptorHash;
    }
}
