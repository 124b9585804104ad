/* Stand-in for the template engine (not rebuilt here): a part of a deployment taken from another instantiation location. */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdLocation;

public class NdPathReplacement
{
    private final NdLocation sourceInstantiationLocation;

    public NdPathReplacement(NdLocation sourceInstantiationLocation)
    {
        this.sourceInstantiationLocation = sourceInstantiationLocation;
    }

    public NdLocation getSourceInstantiationLocation()
    {
        return sourceInstantiationLocation;
    }
}
