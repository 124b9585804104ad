/* Stand-in for the rules repository (not rebuilt here): selects items whose content is fixed, not an instance left to resolve from a template. */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromInstance;

public class NdPromItemFixedResolvableFilter implements NdPromItemFilter
{
    public boolean isPromItemIncluded(NdPromItem item) throws NdRomException
    {
        return item.getItemStorageContent() != null && !(item.getItemStorageContent() instanceof NdPromInstance);
    }
}
