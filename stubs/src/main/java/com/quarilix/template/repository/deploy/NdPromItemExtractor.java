/* Stand-in for the rules repository (not rebuilt here): extracts the deployable items of a project. */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;

public interface NdPromItemExtractor extends NdRomExtractor
{
    NdPromItem[] extract(NdPromRulesProject project) throws NdRomException;
}
