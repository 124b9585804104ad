/* Stand-in for the rules repository (not rebuilt here): a project read from a project file through NdStandInProject; one directory named after the project holds an item per entry point and per rule service definition file (<project file base>.<name>.rsd beside it). */
package com.quarilix.template.repository;

import com.quarilix.engines.rules.NdStandInProject;
import com.quarilix.repository.base.internal.NdInternalWorkspace;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.repository.objects.NdPromTextContentFactory;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctionContent;
import com.quarilix.template.repository.objects.xml.NdPromXmlEntity;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NdPromProject extends NdPromItem
{
    private final NdRomConnectionContext connectionContext;
    private final NdTemplateManager templateManager;
    private NdStandInProject model;
    private NdPromDirectory directory;

    public NdPromProject(NdRomConnectionContext connectionContext, NdRomProject romProject) throws NdRomException
    {
        super(romProject.getLocation(), romProject.getDisplayName(), null, romProject.getFile());
        this.connectionContext = connectionContext;
        templateManager = new NdTemplateManager(this);
        revert();
    }

    public NdRomConnectionContext getRomConnectionContext()
    {
        return connectionContext;
    }

    public NdTemplateManager getTemplateManager()
    {
        return templateManager;
    }

    public NdInternalWorkspace getWorkspace()
    {
        return connectionContext.getConnectionManager().getWorkspace();
    }

    /** The parsed project file. */
    public NdStandInProject getModel()
    {
        return model;
    }

    /** The file name, which is how the repository stores the project. */
    public String getStorageName()
    {
        return ((File) getWorkspaceEntry()).getName();
    }

    public NdPromDirectory[] getAllDirectories()
    {
        return new NdPromDirectory[] {directory};
    }

    /** A project file includes no other projects. */
    public NdPromProject[] getSubProjects() throws NdRomException
    {
        return new NdPromProject[0];
    }

    /** Looks a location up from the project's top: its first component names a directory. */
    public NdPromEntry lookupEntry(NdLocation location) throws NdRomException
    {
        if (location.getComponentLength() == 0)
            return this;
        if (directory == null || !location.getComponent(0).equals(directory.getDisplayName()))
            return null;
        NdRomEntry e = directory.lookupEntry(location.relativeTo(new NdLocation(new String[] {location.getComponent(0)})));
        return (NdPromEntry) e;
    }

    /** Takes a repository location under the project's own, or else a location from the project's top. */
    public NdPromEntry lookupEntryByAbsoluteLocation(NdLocation location) throws NdRomException
    {
        NdLocation relative = location.relativeTo(getLocation());
        return lookupEntry(relative != null ? relative : location);
    }

    public void sendProjectErrorEvent(NdPromProjectErrorEvent event)
    {
        Logger.getLogger(NdPromProject.class.getName()).log(Level.WARNING, getLocation() + ": severity " + event.getSeverity(), event.getException());
    }

    /** Drops what was read and reads the project file again. */
    public void revert() throws NdRomException
    {
        File file = (File) getWorkspaceEntry();
        try (Reader in = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8))
        {
            model = NdStandInProject.parse(in);
        }
        catch (IOException e)
        {
            throw new NdPromProjectInvalidDirectoryException(file.getPath(), e);
        }
        directory = new NdPromDirectory(getLocation().append(model.getName()), model.getName(), file);
        for (NdStandInProject.EntryPoint ep : model.getEntryPoints())
        {
            directory.addEntry(new NdPromItem(this, directory.getLocation().append(ep.getName()), ep.getName(), new NdPromSrlFunctionContent(ep)));
        }
        // rule service definitions stored beside the project file as <project file base>.<name>.rsd
        String base = getStorageName().substring(0, getStorageName().length() - NdRomProject.EXTENSION.length()) + ".";
        File[] files = file.getAbsoluteFile().getParentFile().listFiles((dir, name) -> name.startsWith(base) && name.endsWith(".rsd"));
        for (int i = 0; files != null && i < files.length; i++)
        {
            String name = files[i].getName().substring(base.length(), files[i].getName().length() - 4);
            NdPromXmlEntity entity = new NdPromXmlEntity(55, 43);
            try
            {
                entity.getXmlContentSection().setText(Files.readString(files[i].toPath()));
            }
            catch (IOException e)
            {
                throw new NdPromProjectInvalidDirectoryException(files[i].getPath(), e);
            }
            entity.setNameContent(NdPromTextContentFactory.newTextContent(name));
            NdPromItem item = new NdPromItem(this, directory.getLocation().append(name), name, entity);
            entity.setItem(item);
            directory.addEntry(item);
        }
    }

    /** Adds an item made in memory (such as a new definition) to the project's directory. */
    public void addItem(NdPromItem item)
    {
        directory.addEntry(item);
    }

    public NdLocation getDirectoryLocation()
    {
        return directory.getLocation();
    }

    /** Drops what was read; the project is not used afterwards. */
    public void dispose()
    {
        model = null;
        directory = null;
    }
}
