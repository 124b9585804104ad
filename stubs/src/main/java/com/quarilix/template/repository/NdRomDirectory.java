/* Stand-in for the rules repository (not rebuilt here): a repository folder: sub-folders, project files (.rules) and other files. */
package com.quarilix.template.repository;

import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.naming.NdLocation;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NdRomDirectory extends NdRomEntry
{
    public NdRomDirectory(NdLocation location, String displayName, File folder)
    {
        super(location, displayName, folder);
    }

    /** In name order; attribute files are not entries. */
    public NdRomEntry[] getEntries() throws NdRomException
    {
        File[] files = ((File) getWorkspaceEntry()).listFiles();
        if (files == null)
            throw new NdRomException(getWorkspaceEntry().toString());
        Arrays.sort(files);
        List<NdRomEntry> entries = new ArrayList<>();
        for (File f : files)
        {
            String name = f.getName();
            if (f.isDirectory())
                entries.add(new NdRomDirectory(getLocation().append(name), name, f));
            else if (name.endsWith(NdRomProject.EXTENSION))
                entries.add(new NdRomProject(getLocation().append(name.substring(0, name.length() - NdRomProject.EXTENSION.length())), f));
            else if (!name.endsWith(NdRepositorySupport.ATTRIBUTES_SUFFIX))
                entries.add(new NdRomItem(getLocation().append(name), name, f));
        }
        return entries.toArray(new NdRomEntry[0]);
    }

    /** Follows the components of a location relative to this directory by display name; null when one is missing. */
    public NdRomEntry lookupEntry(NdLocation relative) throws NdRomException
    {
        NdRomEntry current = this;
        for (int i = 0; i < relative.getComponentLength(); i++)
        {
            if (!(current instanceof NdRomDirectory))
                return null;
            NdRomEntry next = null;
            for (NdRomEntry e : ((NdRomDirectory) current).getEntries())
                if (relative.getComponent(i).equals(e.getDisplayName()))
                {
                    next = e;
                    break;
                }
            if (next == null)
                return null;
            current = next;
        }
        return current;
    }
}
