package com.quarilix.dynobj;

import java.util.ArrayList;
import java.util.List;

/**
 * The top-level dynamic objects of one configuration document, in document order.
 */
public class NdDynObjModel
{
    private final List<NdDynObjObject> objects = new ArrayList<NdDynObjObject>();

    public void addDynObjObject(NdDynObjObject dynObjObject)
    {
        objects.add(dynObjObject);
    }

    public NdDynObjObject[] getDynObjObjects()
    {
        return objects.toArray(new NdDynObjObject[objects.size()]);
    }
}
