/* Stand-in for the rules repository (not rebuilt here): extracts entities of a project. */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntity;

public interface NdPromEntityExtractor extends NdRomExtractor
{
    NdPromEntity[] extract(NdPromRulesProject project) throws NdRomException;
}
