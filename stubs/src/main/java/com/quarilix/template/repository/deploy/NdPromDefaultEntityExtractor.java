/* Stand-in for the rules repository (not rebuilt here): extracts the entities held by a project's items, through an optional filter. */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import java.util.ArrayList;
import java.util.List;

public class NdPromDefaultEntityExtractor implements NdPromEntityExtractor
{
    private final NdRomSchemaSupport schemaSupport;
    private NdPromEntityFilter filter;

    public NdPromDefaultEntityExtractor(NdRomSchemaSupport schemaSupport)
    {
        this.schemaSupport = schemaSupport;
    }

    public NdRomSchemaSupport getSchemaSupport()
    {
        return schemaSupport;
    }

    /** Null takes every entity. */
    public void setFilter(NdPromEntityFilter filter)
    {
        this.filter = filter;
    }

    public NdPromEntity[] extract(NdPromRulesProject project) throws NdRomException
    {
        List<NdPromEntity> found = new ArrayList<>();
        for (NdPromDirectory d : project.getAllDirectories())
            for (NdRomEntry e : d.getEntries())
            {
                Object c = e instanceof NdPromItem ? ((NdPromItem) e).getItemContent() : null;
                if (c instanceof NdPromEntity && (filter == null || filter.isEntityIncluded((NdPromEntity) c)))
                    found.add((NdPromEntity) c);
            }
        return found.toArray(new NdPromEntity[0]);
    }
}
