/* Stand-in for the rules repository (not rebuilt here): selects entities, or items holding them, of a schema type; type 0 is the schema's root and takes every type. */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

public class NdPromSchemaTypeFilter implements NdPromEntityFilter, NdPromItemFilter
{
    private final int type;

    /** The stand-in has one schema, so the schema name is not needed. */
    public NdPromSchemaTypeFilter(int type, String schemaName)
    {
        this.type = type;
    }

    public NdPromSchemaTypeFilter(int type, NdRomSchemaSupport schemaSupport)
    {
        this.type = type;
    }

    public boolean isEntityIncluded(NdPromEntity entity)
    {
        return type == 0 || entity.getType() == type;
    }

    public boolean isPromItemIncluded(NdPromItem item) throws NdRomException
    {
        Object c = item.getItemContent();
        return c instanceof NdPromEntity && isEntityIncluded((NdPromEntity) c);
    }
}
