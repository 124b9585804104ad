/* Stand-in for the rules repository (not rebuilt here): extracts the entity contents to deploy instead of the whole project. */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityContent;

public interface NdPromEntityContentExtractor extends NdRomExtractor
{
    NdPromEntityContent[] extractContents(NdPromRulesProject project) throws NdRomException;
}
