/* Stand-in for the template engine (not rebuilt here): resolves deployments and locations against the repository of the project it is bound to. */
package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import java.util.Calendar;

public class NdTemplateManager
{
    private final NdProviderContext providerContext = new NdProviderContext(this);
    private final NdPromProject project;

    public NdTemplateManager(NdPromProject project)
    {
        this.project = project;
    }

    public NdProviderContext getProviderContext()
    {
        return providerContext;
    }

    /** The project this manager belongs to. */
    public NdPromProject getProject()
    {
        return project;
    }

    private NdRomDirectory getRoot() throws NdTemplateResolveException
    {
        NdRomDirectory root = project.getRomConnectionContext().getRoot();
        if (root == null)
            throw new NdTemplateResolveException("no repository");
        return root;
    }

    /** The repository entry at the location. */
    public NdRomEntry resolve(NdLocation location) throws NdTemplateResolveException
    {
        NdRomEntry e;
        try
        {
            e = getRoot().lookupEntry(location);
        }
        catch (NdRomException ex)
        {
            throw new NdTemplateResolveException(location + ": " + ex.getMessage());
        }
        if (e == null)
            throw new NdTemplateResolveException(location.toString());
        return e;
    }

    /** A deployment of the project at the path: one descriptor, no path replacements. */
    public NdDeployment loadDeployment(String projectPath) throws NdTemplateResolveException
    {
        NdLocation location = NdLocationFactory.createLocation(projectPath);
        resolve(location);
        NdDeployment d = new NdDeployment(new NdDeploymentDescriptor[] {new NdDeploymentDescriptor(location, null)});
        d.setManager(this);
        return d;
    }

    public Calendar getItemLastModified(NdLocation location) throws NdRepositoryException
    {
        Calendar c = Calendar.getInstance();
        try
        {
            c.setTime(resolve(location).getLastModified());
        }
        catch (NdTemplateResolveException | NdRomException e)
        {
            throw new NdRepositoryException(e);
        }
        return c;
    }
}
