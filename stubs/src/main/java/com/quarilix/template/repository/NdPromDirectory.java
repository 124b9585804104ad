/* Stand-in for the rules repository (not rebuilt here): a directory of a project, listing the project's items. */
package com.quarilix.template.repository;

import com.quarilix.repository.naming.NdLocation;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NdPromDirectory extends NdRomDirectory implements NdPromEntry
{
    private final List<NdRomEntry> entries = new ArrayList<>();

    public NdPromDirectory(NdLocation location, String displayName, File projectFile)
    {
        super(location, displayName, projectFile);
    }

    public NdRomEntry[] getEntries()
    {
        return entries.toArray(new NdRomEntry[0]);
    }

    public void addEntry(NdRomEntry entry)
    {
        entries.add(entry);
    }
}
