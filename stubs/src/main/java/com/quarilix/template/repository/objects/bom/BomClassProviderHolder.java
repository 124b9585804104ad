/* Stand-in for the rules repository (not rebuilt here): a class provider of the business object model that wraps another. */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdExternalClassProvider;

public interface BomClassProviderHolder
{
    NdExternalClassProvider getClassProvider();
}
