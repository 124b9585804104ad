package com.quarilix.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * Java serialization of session states, configurations and caches to and from bytes. Classes are
 * resolved with the calling thread's context class loader, then as usual.
 */
public class NdSessionStateSerializer {

    public static byte[] serialize(Object o) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new NdObjectOutputStream(bytes)) {
            out.writeObject(o);
        }
        return bytes.toByteArray();
    }

    public static byte[] serializeSession(Object session) throws IOException {
        return serialize(session);
    }

    public static byte[] toByteArray(Object o) throws IOException {
        return serialize(o);
    }

    public static Object deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ContextObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        }
    }

    /** A copy of o and of everything it refers to, made by serializing it. */
    public static Object deepCopy(Object o) throws NdCloneException {
        try {
            return deserialize(serialize(o));
        } catch (IOException | ClassNotFoundException e) {
            throw new NdCloneException(e);
        }
    }

    /** A deep copy of an array of events. */
    public static Object cloneEvents(Object events) throws NdCloneException {
        return deepCopy(events);
    }

    private static class ContextObjectInputStream extends ObjectInputStream {
        ContextObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader != null) {
                try {
                    return Class.forName(desc.getName(), false, loader);
                } catch (ClassNotFoundException e) {
                    // fall back to the default resolution below
                }
            }
            return super.resolveClass(desc);
        }
    }
}
