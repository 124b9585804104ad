/* Stand-in for the rules repository (not rebuilt here): selects project items. */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;

public interface NdPromItemFilter
{
    boolean isPromItemIncluded(NdPromItem item) throws NdRomException;
}
