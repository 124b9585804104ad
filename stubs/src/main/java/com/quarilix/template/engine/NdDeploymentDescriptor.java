/* Stand-in for the template engine (not rebuilt here): one instantiation of a deployment: the location of the project it generates from. */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdLocation;

public class NdDeploymentDescriptor
{
    private final NdLocation instantiationName;
    private final NdPathReplacement[] pathReplacements;

    /** pathReplacements may be null for none. */
    public NdDeploymentDescriptor(NdLocation instantiationName, NdPathReplacement[] pathReplacements)
    {
        this.instantiationName = instantiationName;
        this.pathReplacements = pathReplacements;
    }

    public NdLocation getInstantiationName()
    {
        return instantiationName;
    }

    public NdPathReplacement[] getPathReplacements()
    {
        return pathReplacements;
    }
}
