/* Stand-in for the rules repository (not rebuilt here): extracts every item of a project. */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import java.util.ArrayList;
import java.util.List;

public class NdPromDefaultItemExtractor implements NdPromItemExtractor
{
    public NdPromDefaultItemExtractor(NdRomSchemaSupport schemaSupport)
    {
    }

    public NdPromItem[] extract(NdPromRulesProject project)
    {
        List<NdPromItem> found = new ArrayList<>();
        for (NdPromDirectory d : project.getAllDirectories())
            for (NdRomEntry e : d.getEntries())
                if (e instanceof NdPromItem)
                    found.add((NdPromItem) e);
        return found.toArray(new NdPromItem[0]);
    }
}
