/* Stand-in for the rules repository (not rebuilt here): an item of a project, holding one piece of content (an entry point, a definition). */
package com.quarilix.template.repository;

import com.quarilix.repository.naming.NdLocation;
import java.io.File;

public class NdPromItem extends NdRomItem implements NdPromEntry
{
    private final NdPromItemContent content;

    public NdPromItem(NdPromProject project, NdLocation location, String displayName, NdPromItemContent content)
    {
        this(location, displayName, content, (File) project.getWorkspaceEntry());
    }

    NdPromItem(NdLocation location, String displayName, NdPromItemContent content, File file)
    {
        super(location, displayName, file);
        this.content = content;
    }

    public NdPromItemContent getItemContent()
    {
        return content;
    }

    /** Content as stored; the stand-in stores content unresolved and resolved alike. */
    public NdPromItemContent getItemStorageContent() throws NdRomException
    {
        return content;
    }

    /** The stand-in's project files are read-only text; only their attributes are written. */
    public void save() throws NdRomException
    {
        throw new NdRomException("read-only project file: " + getWorkspaceEntry());
    }
}
