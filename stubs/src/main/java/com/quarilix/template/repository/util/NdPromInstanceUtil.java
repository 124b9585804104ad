/* Stand-in for the rules repository (not rebuilt here): helpers on template instances and item contents. */
package com.quarilix.template.repository.util;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromInstance;

public class NdPromInstanceUtil
{
    /** The entity an item holds, or null when its content is none. */
    public static NdPromEntity getResolvedEntity(NdPromItem item) throws NdRomException
    {
        Object c = item.getItemContent();
        return c instanceof NdPromEntity ? (NdPromEntity) c : null;
    }

    /** The instance's element of that name, or null. */
    public static NdInstantiationElement lookupElementByIdeName(NdPromInstance instance, String name)
    {
        for (NdInstantiationElement e : instance.getElements())
            if (name.equals(e.getIdeName()))
                return e;
        return null;
    }
}
