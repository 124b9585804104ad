/* Stand-in for the rules repository (not rebuilt here): selects entities by schema type and subtype (subtype -1: any). */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.objects.NdPromEntity;

public class NdPromEntityTypeSubTypeFilter implements NdPromEntityFilter
{
    private final int type;
    private final int subType;

    public NdPromEntityTypeSubTypeFilter(int type, int subType)
    {
        this.type = type;
        this.subType = subType;
    }

    public boolean isEntityIncluded(NdPromEntity entity)
    {
        return entity.getType() == type && (subType == -1 || entity.getSubType() == subType);
    }
}
