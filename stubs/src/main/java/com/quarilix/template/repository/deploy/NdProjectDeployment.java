/* Stand-in for the rules repository (not rebuilt here): the deployment of a project into an engine project resource. */
package com.quarilix.template.repository.deploy;

import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdClassLoadingContext;

public class NdProjectDeployment
{
    private final NdClassLoadingContext classLoadingContext;
    private boolean annotationsEnabled;
    private NdDeploymentAnnotation annotation;

    public NdProjectDeployment(NdPromRulesProject project, NdClassLoadingContext classLoadingContext)
    {
        this.classLoadingContext = classLoadingContext;
    }

    public void setAnnotationsEnabled(boolean enabled)
    {
        annotationsEnabled = enabled;
    }

    /** The annotation of the last resource created with annotations enabled, or null. */
    public NdDeploymentAnnotation getAnnotation()
    {
        return annotation;
    }

    public NdProjectResource createProjectResource(NdPromRulesProject project) throws NdRomException
    {
        ProjectResourceBuilder b = new ProjectResourceBuilder(project, classLoadingContext, 0, null);
        b.setEnabled(true);
        NdProjectResource r = b.buildProjectResource(project);
        if (annotationsEnabled)
            annotation = new NdDeploymentAnnotation();
        return r;
    }
}
