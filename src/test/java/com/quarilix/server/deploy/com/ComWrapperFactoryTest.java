package com.quarilix.server.deploy.com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quarilix.server.base.NdMonitoredServer;
import com.quarilix.server.base.NdServerId;

import java.util.EventObject;

import org.junit.jupiter.api.Test;

/**
 * The COM class chosen for a Java object: wrap takes the nearest registered superclass, wrapAs only the
 * type asked for, which the object must be. Creating the COM object then needs a COM runtime, which the
 * stand-in host does not have, so each found registration ends in that failure, naming the class found.
 */
class ComWrapperFactoryTest
{
    private final ComWrapperFactory registry = ComServerFactory.getComRegistry();

    @Test
    void wrapTakesTheNearestRegisteredSuperclass()
    {
        assertNull(registry.wrap(null));
        assertCreating(Throwable.class, () -> registry.wrap(new IllegalStateException("x")));
        assertCreating(NdServerId.class, () -> registry.wrap(new NdServerId("Pricing")));
        // interfaces are not walked: an event object that is no registered class is wrapped as an Object
        assertCreating(Object.class, () -> registry.wrap(new EventObject("source")));
    }

    @Test
    void wrapAsTakesOnlyTheTypeAskedForAndTheObjectMustBeOne()
    {
        NdComWrapperRuntimeException none = assertThrows(NdComWrapperRuntimeException.class,
            () -> registry.wrapAs("text", CharSequence.class));
        assertEquals("No COM wrapper is registered for interface java.lang.CharSequence", none.getMessage());
        ClassCastException notOne = assertThrows(ClassCastException.class, () -> registry.wrapAs("text", NdMonitoredServer.class));
        assertEquals("Cannot wrap an object of class java.lang.String as interface com.quarilix.server.base.NdMonitoredServer:"
            + " it is not an instance of it", notOne.getMessage());
        assertCreating(Object.class, () -> registry.wrapAs("text", Object.class));
    }

    private static void assertCreating(Class<?> registered, org.junit.jupiter.api.function.Executable wrapping)
    {
        NdComWrapperRuntimeException e = assertThrows(NdComWrapperRuntimeException.class, wrapping);
        assertEquals("Failed to create the COM wrapper for " + registered, e.getMessage().substring(0, e.getMessage().indexOf(" around ")));
    }
}
