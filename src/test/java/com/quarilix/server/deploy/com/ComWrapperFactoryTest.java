package com.quarilix.server.deploy.com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quarilix.server.base.NdMonitoredServer;
import com.quarilix.server.base.NdServerId;

import java.util.EventObject;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

/**
 * The COM class chosen for a Java object: wrap takes the nearest registered superclass, wrapAs only the
 * type asked for, which the object must be. The COM stand-in creates the wrapper class registered for the
 * id found, and the wrapper is connected to the object.
 */
class ComWrapperFactoryTest
{
    private final ComWrapperFactory registry = ComServerFactory.getComRegistry();

    @Test
    void wrapTakesTheNearestRegisteredSuperclass()
    {
        assertNull(registry.wrap(null));
        assertWrapper(NdComWrappedThrowable.class, new IllegalStateException("x"), registry::wrap);
        assertWrapper(NdComServerId.class, new NdServerId("Pricing"), registry::wrap);
        // interfaces are not walked: an event object that is no registered class is wrapped as an Object
        assertWrapper(NdComJavaObject.class, new EventObject("source"), registry::wrap);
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
        assertWrapper(NdComJavaObject.class, "text", o -> registry.wrapAs(o, Object.class));
    }

    private static void assertWrapper(Class<?> wrapperClass, Object wrapped, Function<Object, NdComWrapper> wrapping)
    {
        NdComWrapper wrapper = wrapping.apply(wrapped);
        assertEquals(wrapperClass, wrapper.getClass());
        assertSame(wrapped, wrapper.getJavaImplementation());
    }
}
