/* Stand-in for the rules repository (not rebuilt here): an entry of a repository, backed by a file (its workspace entry). */
package com.quarilix.template.repository;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.naming.NdLocation;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public abstract class NdRomEntry
{
    private final NdLocation location;
    private final String displayName;
    private final File file;

    protected NdRomEntry(NdLocation location, String displayName, File file)
    {
        this.location = location;
        this.displayName = displayName;
        this.file = file;
    }

    public NdLocation getLocation()
    {
        return location;
    }

    public String getDisplayName() throws NdRomException
    {
        return displayName;
    }

    /** The file that stores this entry. */
    public Object getWorkspaceEntry()
    {
        return file;
    }

    public Date getLastModified() throws NdRomException
    {
        if (!file.exists())
            throw new NdRomException(file.getPath());
        return new Date(file.lastModified());
    }

    /** The attributes among ids that the entry has. */
    public NdRepositoryEntryAttribute[] getEntryAttributes(String[] ids) throws NdRomException
    {
        Properties p = readAttributes();
        List<NdRepositoryEntryAttribute> found = new ArrayList<>();
        for (String id : ids)
            if (p.getProperty(id) != null)
                found.add(new NdRepositoryEntryAttribute(id, p.getProperty(id)));
        return found.toArray(new NdRepositoryEntryAttribute[0]);
    }

    public void setEntryAttributes(NdRepositoryEntryAttribute[] attributes) throws NdRomException
    {
        try
        {
            NdRepositorySupport.writeAttributes(file, attributes);
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
    }

    Properties readAttributes() throws NdRomException
    {
        try
        {
            return NdRepositorySupport.readAttributes(file);
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
    }
}
