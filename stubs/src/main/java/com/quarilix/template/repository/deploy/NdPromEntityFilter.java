/* Stand-in for the rules repository (not rebuilt here): selects entities. */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntity;

public interface NdPromEntityFilter
{
    boolean isEntityIncluded(NdPromEntity entity) throws NdRomException;
}
