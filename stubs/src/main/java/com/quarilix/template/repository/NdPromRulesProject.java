/* Stand-in for the rules repository (not rebuilt here): a rules project: the project with its business object model (the classes of the project file) and engine attributes. */
package com.quarilix.template.repository;

import com.quarilix.engines.rules.NdProjectAttributes;
import com.quarilix.template.repository.objects.bom.NdPromBom;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;

public class NdPromRulesProject extends NdPromProject
{
    private NdPromBomSupport bomSupport;
    private final NdProjectAttributes projectAttributes = new NdProjectAttributes();

    public NdPromRulesProject(NdRomConnectionContext connectionContext, NdRomProject romProject) throws NdRomException
    {
        super(connectionContext, romProject);
    }

    /** Built from the project file on first use and again after revert. */
    public NdPromBomSupport getBomSupport()
    {
        if (bomSupport == null)
            bomSupport = new NdPromBomSupport(this);
        return bomSupport;
    }

    public NdPromBom[] getBoms()
    {
        return new NdPromBom[] {getBomSupport().getProjectBom()};
    }

    public NdProjectAttributes getProjectAttributes()
    {
        return projectAttributes;
    }

    public void revert() throws NdRomException
    {
        super.revert();
        bomSupport = null;
    }
}
