/* Stand-in for the template engine (not rebuilt here): resolves deployments and locations against a repository; bound to a project or connected to a repository itself. */
package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import java.util.Calendar;
import java.util.Hashtable;

public class NdTemplateManager
{
    private final NdProviderContext providerContext = new NdProviderContext(this);
    private final NdPromProject project;
    private NdRomConnectionManager connectionManager;

    public NdTemplateManager()
    {
        this(null);
    }

    public NdTemplateManager(NdPromProject project)
    {
        this.project = project;
    }

    /** Connects to the folder repository the arguments describe (mode 1 writes, 0 reads). */
    public void connectToRepository(Hashtable connectionArgs, int accessMode) throws NdRepositoryException
    {
        NdRomConnectionManager manager = new NdRomConnectionManager(new NdFileRepositoryConnection(connectionArgs));
        try
        {
            manager.connect(accessMode, true);
        }
        catch (NdRomException e)
        {
            throw new NdRepositoryException(e);
        }
        connectionManager = manager;
    }

    public NdProviderContext getProviderContext()
    {
        return providerContext;
    }

    /** The project this manager belongs to, or null for one connected to a repository. */
    public NdPromProject getProject()
    {
        return project;
    }

    private NdRomDirectory getRoot() throws NdTemplateResolveException
    {
        NdRomDirectory root = null;
        if (project != null)
            root = project.getRomConnectionContext().getRoot();
        else if (connectionManager != null)
            root = connectionManager.getConnectionContext().getRoot();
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
