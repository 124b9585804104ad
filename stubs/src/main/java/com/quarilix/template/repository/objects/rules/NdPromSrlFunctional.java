/* Stand-in for the rules repository (not rebuilt here): something callable: name, parameters and result type. */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.objects.NdPromEntity;

public interface NdPromSrlFunctional extends NdPromEntity, NdPromItemContent
{
    String getName();

    NdPromSrlParameter[] getSrlParameters();

    /** The result type, or null for none. */
    NdPromSrlGenericType getSrlGenericType();
}
