/* Stand-in for the rules repository (not rebuilt here): group membership of entities. */
package com.quarilix.template.repository.objects.group;

import com.quarilix.template.repository.objects.NdPromEntity;

public class NdPromGroupUtil
{
    /** Only a group can leave an entity out; project files have no groups, so every entity is in. */
    public static boolean isIncluded(NdPromEntity entity)
    {
        return entity != null;
    }
}
