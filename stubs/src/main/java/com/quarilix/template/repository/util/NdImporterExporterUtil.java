/* Stand-in for the rules repository (not rebuilt here): moves projects between the repository and project resources. */
package com.quarilix.template.repository.util;

import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.ProjectResourceBuilder;

public class NdImporterExporterUtil
{
    /** The project as a project resource located at advProjectName. */
    public static NdProjectResource exportToAdvisorProject(NdPromProject project, String advProjectName) throws NdRomException
    {
        if (!(project instanceof NdPromRulesProject))
            throw new NdRomException(project.getLocation() + " is not a rules project");
        ProjectResourceBuilder b = new ProjectResourceBuilder((NdPromRulesProject) project,
            project.getTemplateManager().getProviderContext().getClassLoadingContext(), 0, null);
        b.setEnabled(true);
        NdProjectResource r = b.buildProjectResource((NdPromRulesProject) project);
        r.setLocation(advProjectName);
        return r;
    }
}
