/* Stand-in for the template engine (not rebuilt here): a deployment: descriptors, resolved through a template manager. */
package com.quarilix.template.engine;

public class NdDeployment
{
    private final NdDeploymentDescriptor[] descriptors;
    private NdTemplateManager manager;

    public NdDeployment(NdDeploymentDescriptor[] descriptors)
    {
        this.descriptors = descriptors;
    }

    public NdDeploymentDescriptor[] getDescriptors()
    {
        return descriptors;
    }

    public NdTemplateManager getManager()
    {
        return manager;
    }

    public void setManager(NdTemplateManager manager)
    {
        this.manager = manager;
    }
}
