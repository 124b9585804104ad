package com.quarilix.system;

import java.util.HashMap;

/**
 * Hands out one {@link NdMutex} per key, so that work on the same key is serialized.
 */
public class NdMutexManager
{
    /**
     * @return the key's mutex, created on first use; null for a null key.
     */
    public synchronized NdMutex getMutex(String key)
    {
        if (key == null)
            return null;
        NdMutex mutex = (NdMutex) mutexes.get(key);
        if (mutex == null) {
            mutex = new NdMutex();
            mutexes.put(key, mutex);
        }
        return mutex;
    }

    /**
     * Forgets the key's mutex; the next getMutex for the key creates a new one.
     */
    public synchronized void removeMutex(String key)
    {
        mutexes.remove(key);
    }

    private final HashMap mutexes = new HashMap();
}
