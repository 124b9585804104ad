/* Stand-in for the rules repository (not rebuilt here): a project file (<Name>.rules, project-format.md) in a repository folder; its display name drops the extension. */
package com.quarilix.template.repository;

import com.quarilix.repository.naming.NdLocation;
import java.io.File;

public class NdRomProject extends NdRomEntry
{
    public static final String EXTENSION = ".rules";

    public NdRomProject(NdLocation location, File file)
    {
        super(location, file.getName().substring(0, file.getName().length() - EXTENSION.length()), file);
    }

    public File getFile()
    {
        return (File) getWorkspaceEntry();
    }
}
