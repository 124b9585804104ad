package com.quarilix.util.concurrent;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A hash table for concurrent use, whose keys() and elements() enumerations stay valid while the
 * table changes.
 */
public class NdConcurrentHashtable extends ConcurrentHashMap<Object, Object> {
}
