/* Stand-in for the rules repository (not rebuilt here): the metadata of a workspace folder; its timestamp is the newest change in it. */
package com.quarilix.repository.base.internal;

import java.io.File;

public class NdWorkspaceMetadataManager
{
    private final File folder;

    public NdWorkspaceMetadataManager(File folder)
    {
        this.folder = folder;
    }

    /** Milliseconds of the newest modification of the folder or anything below it. */
    public long getTimestamp()
    {
        return newest(folder);
    }

    private static long newest(File f)
    {
        long t = f.lastModified();
        File[] children = f.listFiles();
        if (children != null)
            for (File c : children)
                t = Math.max(t, newest(c));
        return t;
    }
}
