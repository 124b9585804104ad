/* Stand-in for the rules repository's maintenance (RMA) layer (not rebuilt here): a session's view of a repository project. */
package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;

public class RmaProjectImpl implements NdRmaProject
{
    private final NdPromProject promProject;

    public RmaProjectImpl(NdPromProject promProject)
    {
        this.promProject = promProject;
    }

    public NdPromProject getPromProject()
    {
        return promProject;
    }

    /** The project as a rules project, or null when it is not one. */
    public NdPromRulesProject getRulesProject()
    {
        return promProject instanceof NdPromRulesProject ? (NdPromRulesProject) promProject : null;
    }

    public NdRmaEntry lookupEntryByLocation(NdLocation location, boolean absolute) throws NdRMAException
    {
        try
        {
            Object e = absolute ? promProject.lookupEntryByAbsoluteLocation(location) : promProject.lookupEntry(location);
            return e == null ? null : new NdRmaEntry();
        }
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }
    }
}
