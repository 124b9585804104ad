package com.quarilix.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * An unsynchronized hash map with the keys() enumeration of java.util.Hashtable.
 */
public class NdHashMap extends HashMap<Object, Object> {

    /** The keys as they are now: the map may be changed while enumerating them. */
    public Enumeration keys() {
        return Collections.enumeration(new ArrayList<Object>(keySet()));
    }
}
