/* Stand-in for the rules repository (not rebuilt here): reads the schema type and subtype of project items. */
package com.quarilix.template.repository.util;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.objects.NdPromEntity;

public class NdRomSchemaSupport
{
    /** The stand-in has a single schema, read from the contents themselves. */
    public NdRomSchemaSupport(NdRomSchemaManager schemaManager)
    {
    }

    /** The schema subtype of the item's content, or -1 when it holds no entity. */
    public int getSubType(NdPromItem item) throws NdRomException
    {
        Object c = item.getItemContent();
        return c instanceof NdPromEntity ? ((NdPromEntity) c).getSubType() : -1;
    }
}
