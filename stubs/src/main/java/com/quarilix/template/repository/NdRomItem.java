/* Stand-in for the rules repository (not rebuilt here): a repository entry that is neither a folder nor a project. */
package com.quarilix.template.repository;

import com.quarilix.repository.naming.NdLocation;
import java.io.File;

public class NdRomItem extends NdRomEntry
{
    public NdRomItem(NdLocation location, String displayName, File file)
    {
        super(location, displayName, file);
    }

    /** Set through the entry attribute "logicallyDeleted". */
    public boolean isLogicallyDeleted() throws NdRomException
    {
        return Boolean.parseBoolean(readAttributes().getProperty("logicallyDeleted"));
    }
}
