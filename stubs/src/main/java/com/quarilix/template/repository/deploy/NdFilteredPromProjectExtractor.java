/* Stand-in for the rules repository (not rebuilt here): extracts a filtered copy of a project to deploy. */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;

public interface NdFilteredPromProjectExtractor extends NdRomExtractor
{
    NdPromProject extractFilteredProject(NdPromRulesProject project) throws NdRomException;
}
