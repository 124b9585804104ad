/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.java5;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/** Hands out one read-write lock per file (by absolute, normalized path), shared by everyone asking for that file. */
public class FileLockProvider {
    private final Map<String, ReentrantReadWriteLock> locks = new HashMap<>();

    public synchronized ReentrantReadWriteLock getLock(File file) {
        String path = file.getAbsoluteFile().toPath().normalize().toString();
        return locks.computeIfAbsent(path, k -> new ReentrantReadWriteLock());
    }
}
