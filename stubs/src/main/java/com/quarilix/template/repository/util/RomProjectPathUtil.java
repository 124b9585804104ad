/* Stand-in for the rules repository (not rebuilt here): paths and listings of repository entries. */
package com.quarilix.template.repository.util;

import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import java.util.ArrayList;
import java.util.List;

public class RomProjectPathUtil
{
    /** Locations are made of display names, so the location is the display path. */
    public static String getDisplayPath(NdPromRulesProject project) throws NdRomException
    {
        return project.getLocation().toString();
    }

    /** The entries that are not directories; with recursive, also those of sub-directories. */
    public static NdRomEntry[] listEntries(NdRomDirectory directory, boolean recursive) throws NdRomException
    {
        List<NdRomEntry> found = new ArrayList<>();
        for (NdRomEntry e : directory.getEntries())
        {
            if (!(e instanceof NdRomDirectory))
                found.add(e);
            else if (recursive)
                for (NdRomEntry sub : listEntries((NdRomDirectory) e, true))
                    found.add(sub);
        }
        return found.toArray(new NdRomEntry[0]);
    }
}
