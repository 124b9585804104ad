/* Stand-in for the rules repository (not rebuilt here): builds the engine's project resource from a project: its project file text, whole or with some entry points. */
package com.quarilix.template.repository.deploy;

import com.quarilix.engines.rules.NdExecutionModeOptions;
import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.engines.rules.NdResourceSource;
import com.quarilix.engines.rules.NdStandInProject;
import com.quarilix.engines.rules.NdStringProjectResource;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctionContent;
import com.quarilix.util.NdClassLoadingContext;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ProjectResourceBuilder
{
    private final NdClassLoadingContext classLoadingContext;
    private boolean enabled;

    /** The stand-in engine has one mode of building and no execution modes to override; each build is given its project. */
    public ProjectResourceBuilder(NdPromRulesProject project, NdClassLoadingContext classLoadingContext, int mode, NdExecutionModeOptions overriddenOptions)
    {
        this.classLoadingContext = classLoadingContext;
    }

    /** A builder that is not enabled builds nothing (null). */
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public NdProjectResource buildProjectResource(NdPromRulesProject project) throws NdRomException
    {
        if (!enabled)
            return null;
        File f = (File) project.getWorkspaceEntry();
        try
        {
            return resource(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), f.getPath());
        }
        catch (IOException e)
        {
            throw new NdRomException(f.getPath(), e);
        }
    }

    /** A project of the classes and just the entry points the extractor selects, named name (or after the project). */
    public NdProjectResource buildEntityResource(NdPromRulesProject project, String name, NdPromEntityContentExtractor extractor) throws NdRomException
    {
        if (!enabled)
            return null;
        NdStandInProject model = project.getModel();
        StringBuilder sb = new StringBuilder("project ").append(model.getName()).append('\n');
        for (NdStandInProject.ClassDef c : model.getClasses())
        {
            sb.append("class ").append(c.getName()).append('\n');
            for (NdStandInProject.Param p : c.getProperties())
                sb.append("  ").append(p.getName()).append(" : ").append(p.getType()).append('\n');
            sb.append("end\n");
        }
        for (NdPromEntityContent content : extractor.extractContents(project))
            if (content instanceof NdPromSrlFunctionContent)
            {
                NdStandInProject.EntryPoint ep = ((NdPromSrlFunctionContent) content).getEntryPoint();
                List<String> params = new ArrayList<>();
                for (NdStandInProject.Param p : ep.getParameters())
                    params.add(p.getName() + " : " + p.getType());
                sb.append("entrypoint ").append(ep.getName()).append('(').append(String.join(", ", params)).append(") : ")
                    .append(ep.getReturnType()).append(" = ").append(ep.getExpression()).append('\n');
            }
        return resource(sb.toString(), name.length() > 0 ? name : project.getWorkspaceEntry().toString());
    }

    private NdProjectResource resource(String text, String location)
    {
        NdStringProjectResource r = new NdStringProjectResource(NdResourceSource.convertToStringList(text), classLoadingContext);
        r.setLocation(location);
        return r;
    }
}
