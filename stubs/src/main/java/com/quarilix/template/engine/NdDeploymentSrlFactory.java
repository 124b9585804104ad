/* Stand-in for the template engine (not rebuilt here): generates the sections of a deployment; a project file is the whole "adv" section, the other sections stay empty. */
package com.quarilix.template.engine;

import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomProject;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class NdDeploymentSrlFactory
{
    private final NdDeployment deployment;

    public NdDeploymentSrlFactory(NdDeployment deployment)
    {
        this.deployment = deployment;
    }

    /** The section for all descriptors, one after the other. */
    public String generate(String sectionName) throws NdTemplateException, NdTemplateResolveException
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < deployment.getDescriptors().length; i++)
            sb.append(generate(sectionName, i));
        return sb.toString();
    }

    public String generate(String sectionName, int descriptorIndex) throws NdTemplateException, NdTemplateResolveException
    {
        if (!"adv".equals(sectionName))
            return "";
        NdDeploymentDescriptor d = deployment.getDescriptors()[descriptorIndex];
        if (deployment.getManager() == null)
            throw new NdTemplateResolveException("no template manager for " + d.getInstantiationName());
        NdRomEntry e = deployment.getManager().resolve(d.getInstantiationName());
        if (!(e instanceof NdRomProject))
            throw new NdInvalidTemplateException(d.getInstantiationName() + " is not a project");
        try
        {
            return new String(Files.readAllBytes(((NdRomProject) e).getFile().toPath()), StandardCharsets.UTF_8);
        }
        catch (IOException ex)
        {
            throw new NdTemplateException(ex.toString());
        }
    }
}
