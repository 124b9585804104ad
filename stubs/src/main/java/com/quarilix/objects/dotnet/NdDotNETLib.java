/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.dotnet;

import com.quarilix.objects.java.NdExternalJavaType;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.util.NdClassLoadingContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.rmi.RemoteException;

/**
 * The library shared by the Java and .NET builds of the product. This JVM has no .NET runtime:
 * .NET support is off, the helpers do the plain Java thing, and the .NET-only services fail.
 */
public class NdDotNETLib {
    private static final String NO_DOTNET = ".NET support is not available on this Java runtime";

    public static boolean isDotNETSupportEnabled() {
        return false;
    }

    public static void writeObjectHelper(ObjectOutput out, Object value) throws IOException {
        out.writeObject(value);
    }

    public static Object readObjectHelper(ObjectInputStream in) throws IOException, ClassNotFoundException {
        return in.readObject();
    }

    /** Writes the serializable fields of the object being written (call from its writeObject). */
    public static void defaultWriteObjectHelper(ObjectOutputStream out, Object value) throws IOException {
        out.defaultWriteObject();
    }

    /** Reads the serializable fields of the object being read (call from its readObject). */
    public static void defaultReadObjectHelper(ObjectInputStream in, Object value)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    /** The helper a .NET host customizes Java serialization with; none on a JVM. */
    public static Object newCustomJavaSerializationHelper(NdCustomJavaSerializable value) {
        return null;
    }

    public static DotNETSerializableHandle newSerializableObjectHandle(Object value) {
        return new DotNETSerializableHandle(value);
    }

    /** An object stream that resolves classes through the class loading context (null: the default one). */
    public static ObjectInputStream newJavaDeserializationStream(InputStream in, NdClassLoadingContext context)
            throws IOException {
        return new ObjectInputStream(in) {
            protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                try {
                    return NdDefaultClassLoadingContext.classForName(context, desc.getName());
                } catch (ClassNotFoundException e) {
                    return super.resolveClass(desc); // primitive types
                }
            }
        };
    }

    /** The stream to deserialize Java content from; a JVM reads it as it is. */
    public static InputStream newInputStreamForJavaDeserialization(InputStream in) {
        return in;
    }

    public static DotNETSerializationSupport getDotNETSerializationSupport() throws NdDotNETSupportException {
        throw new NdDotNETSupportException(NO_DOTNET);
    }

    public static ProductInfo getDotNETProductInfo() throws NdDotNETSupportException {
        throw new NdDotNETSupportException(NO_DOTNET);
    }

    public static EnvironmentSupport getEnvironmentSupport() {
        return new EnvironmentSupport();
    }

    public static NdExceptionConverter getExceptionConverter() {
        return new NdExceptionConverter();
    }

    public static JavaReflectionSupport getJavaReflectionSupport() {
        return new JavaReflectionSupport();
    }

    public static ArrayReflector getArrayReflectorForElementType(Class elementType) {
        return new ArrayReflector();
    }

    public static NativeIOSupport getNativeIOSupport() {
        return new NativeIOSupport();
    }

    public static ThreadingSupport getThreadingSupport() {
        return new ThreadingSupport();
    }

    /** Whether the type (a Class) is an enumeration. */
    public static boolean isEnum(Object type) {
        return type instanceof Class && ((Class) type).isEnum();
    }

    /** .NET value types (structs) do not exist on a JVM. */
    public static boolean isNonJavaValueType(Object type) {
        return false;
    }

    public static boolean isExternalDotNETType(NdExternalJavaType type) {
        return false;
    }

    public static boolean isObjectAnArray(Object value) {
        return value != null && value.getClass().isArray();
    }

    /** The exception as a Java throwable; on a JVM it already is one. */
    public static Throwable makeJavaThrowable(RemoteException e) {
        return e;
    }

    /** .NET serialization of session state (only a .NET host has it). */
    public interface DotNETSerializationSupport {
        byte[] serializeToBytes(Object value, Object context) throws NdDotNETSupportException, IOException;

        byte[] serializeDotNet(Object value, Object context) throws NdDotNETSupportException, IOException;

        void deserializeDotNet(byte[] state, NdJavaStreamFactory streams) throws NdDotNETSupportException, IOException;

        Object deserializeWithStreamHandler(byte[] state, DotNetStreamHandler streams)
                throws NdDotNETSupportException, IOException;
    }

    /** The installed .NET management assemblies (only a .NET host has them). */
    public interface ProductInfo {
        String getMgmtBeanAssemblyName();

        String getMgmtEventsAssemblyName();
    }

    public static class EnvironmentSupport {
        public boolean isDotNETRuntime() {
            return false;
        }

        public boolean isVisualStudio2010() {
            return false;
        }

        /** Whether compiled projects must be read through a stream that needs no mark/reset; a JVM has mark. */
        public boolean isNonMarkStreamRequired() {
            return false;
        }

        public String getEnvironmentVariable(String name) {
            return System.getenv(name);
        }
    }

    public static class JavaReflectionSupport {
        public NdJavaMethodReflector getMethodReflector(Method method) {
            return new NdJavaMethodReflector(method);
        }
    }

    public static class ArrayReflector {
        public Object newInstance(Class elementType, int length) {
            return Array.newInstance(elementType, length);
        }
    }

    public static class NativeIOSupport {
        public void copyFile(String from, String to) throws IOException {
            Files.copy(Paths.get(from), Paths.get(to), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public static class ThreadingSupport {
        /** Destroys the group; IllegalThreadStateException while it still has threads. */
        public void destroyThreadGroup(ThreadGroup group) {
            group.destroy();
        }

        /** Asks every thread of the group to stop by interrupting it. */
        public void stopThreadGroup(ThreadGroup group) {
            group.interrupt();
        }
    }
}
