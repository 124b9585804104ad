/*
 * Checks NdMutexManager's one-mutex-per-key lookup and the blocking behaviour of NdMutex and
 * NdSemaphore. The manager returns the same mutex for a key until removeMutex is called, a
 * different mutex per key, and null for a null key. A mutex admits one holder even after an extra
 * release. A semaphore grants its initial permits plus one per release.
 */
package com.quarilix.system;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NdMutexManagerTest
{
    @Test
    void oneMutexPerKeyUntilRemoved()
    {
        NdMutexManager manager = new NdMutexManager();
        NdMutex mutex = manager.getMutex("a");
        assertSame(mutex, manager.getMutex("a"));
        assertNotSame(mutex, manager.getMutex("b"));
        manager.removeMutex("a");
        assertNotSame(mutex, manager.getMutex("a"));
        assertNull(manager.getMutex(null));
    }

    @Test
    void mutexExcludesUntilReleasedEvenAfterDoubleRelease() throws Exception
    {
        NdMutex mutex = new NdMutex();
        // A release before any acquire; the rest of the test checks that this does not add a
        // second permit.
        mutex.release();
        mutex.acquire();
        NdSemaphore acquired = new NdSemaphore(0);
        Thread other = new Thread(() -> {
            try {
                mutex.acquire();
                acquired.release();
            }
            catch (InterruptedException e) {
                // The test fails on the missing permit.
            }
        });
        other.start();
        // 100 ms without the other thread acquiring shows it is blocked while this thread holds
        // the mutex.
        assertFalse(acquired.attempt(100));
        mutex.release();
        assertTrue(acquired.attempt(5000));
    }

    @Test
    void semaphoreCountsPermits() throws Exception
    {
        NdSemaphore semaphore = new NdSemaphore(1);
        assertTrue(semaphore.attempt(0));
        // Permits are now 1 - 1 = 0, so this times out after 50 ms. Two releases then make 2,
        // acquire leaves 1, and only one of the next two attempts succeeds.
        assertFalse(semaphore.attempt(50));
        semaphore.release();
        semaphore.release();
        semaphore.acquire();
        assertTrue(semaphore.attempt(0));
        assertFalse(semaphore.attempt(0));
    }
}
