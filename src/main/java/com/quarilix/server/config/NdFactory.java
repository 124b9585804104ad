package com.quarilix.server.config;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjConfigWriter;
import com.quarilix.dynobj.NdDynObjFactory;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.util.NdNotImplementedYetException;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;

/**
 * This class enables an {@link NdFactory} to be configured and written using reflection.
 */
public class NdFactory extends NdDynObjFactory implements NdConfigItem {

    /** Creates a new instance of this class. */
    public NdFactory() {
        super();
    }

    /**
     * Creates a new instance of this class.
     * @param iJavaName The name of the Java type containing the {@link #newInstance() create method}.
     */
    public NdFactory(final String iJavaName) {
        super(iJavaName);
    }

    /**
     * Creates a new instance of this class.
     * @param iJavaName The name of the Java type containing the {@link #newInstance() create method}.
     * @param iJavaMethodArg The arguments passed to the {@link #newInstance() create method} to configure factory products.
     */
    public NdFactory(final String iJavaName, final Object[] iJavaMethodArg) {
        super(iJavaName, iJavaMethodArg);
    }

    /**
     * Creates a new instance of this class.
     * @param iJavaName The name of the Java type containing the {@link #newInstance() create method}.
     * @param iJavaTypedMethodArg The arguments passed to the {@link #newInstance() create method} to configure factory products.
     */
    public NdFactory(final String iJavaName, final NdJavaTypedMethodArg[] iJavaTypedMethodArg) {
        // This constructor implicitly runs the superclass no-argument constructor. It then sets
        // the name and typed arguments through setters, leaving the untyped method arguments at
        // the superclass defaults.
        setJavaName(iJavaName);
        setJavaTypedMethodArg(iJavaTypedMethodArg);
    }

    /**
     * Creates a new instance of this class with Java method arguments copied from another instance.
     * @param iFactory The other factory.
     */
    public NdFactory(final NdFactory iFactory) {
        super(iFactory);
        // The typed-argument and option arrays are shared by reference, not copied. After
        // construction, an element set through either factory is seen by both.
        setJavaTypedMethodArg(iFactory.getJavaTypedMethodArg());
        setJavaOption(iFactory.getJavaOption());
    }

    /**
     * Returns a typed argument passed to the {@link #newInstance() create method} to configure factory products.
     * @param iIndex The zero-based argument index.
     * @return The typed argument passed to the {@link #newInstance() create method}.
     */
    public synchronized NdJavaTypedMethodArg getJavaTypedMethodArg(final int iIndex) {
        // The index must lie within the current array; otherwise ArrayIndexOutOfBoundsException is
        // thrown. If no array has been set, NullPointerException is thrown instead.
        return (javaTypedMethodArg[iIndex]);
    }

    /**
     * Sets a typed argument passed to the {@link #newInstance() create method} to configure factory products.
     * @param iIndex The zero-based argument index.
     * @param iJavaTypedMethodArg The typed argument passed to the {@link #newInstance() create method}.
     */
    public synchronized void setJavaTypedMethodArg(final int iIndex, final NdJavaTypedMethodArg iJavaTypedMethodArg) {
        // This replaces one element in place; the array's length is fixed, so it cannot add an
        // argument.
        javaTypedMethodArg[iIndex] = iJavaTypedMethodArg;
    }

    /**
     * Returns the array of typed arguments passed to the {@link #newInstance() create method} to configure factory products.
     * @return The array of typed arguments passed to the {@link #newInstance() create method}.
     */
    public synchronized NdJavaTypedMethodArg[] getJavaTypedMethodArg() {
        // This returns the internal array itself, so writing into it changes this factory's
        // arguments.
        return (javaTypedMethodArg);
    }

    /**
     * Sets the array of typed arguments passed to the {@link #newInstance() create method} to configure factory products.
     * @param iJavaTypedMethodArg The array of typed arguments passed to the {@link #newInstance() create method}.
     */
    public synchronized void setJavaTypedMethodArg(final NdJavaTypedMethodArg[] iJavaTypedMethodArg) {
        // The caller's array is stored without a copy; later changes by the caller are seen here.
        javaTypedMethodArg = iJavaTypedMethodArg;
    }

    /**
     * Returns a Java method option passed to the {@link #newInstance() create method} to configure factory products.
     * @param iIndex The zero-based argument index.
     * @return The option.
     */
    public synchronized Object getJavaOption(final int iIndex) {
        // Same bounds and null rules as the typed-argument accessor.
        return (javaOption[iIndex]);
    }

    /**
     * Sets a Java method option passed to the {@link #newInstance() create method} to configure factory products.
     * @param iIndex The zero-based argument index.
     * @param iJavaOption The option.
     */
    public synchronized void setJavaOption(final int iIndex, final Object iJavaOption) {
        javaOption[iIndex] = iJavaOption;
    }

    /**
     * Returns the array of Java method options passed to the {@link #newInstance() create method} to configure factory products.
     * @return The array of Java method options.
     */
    public synchronized Object[] getJavaOption() {
        // This returns the internal option array itself, not a copy.
        return (javaOption);
    }

    /**
     * Sets the array of Java method options passed to the {@link #newInstance() create method} to configure factory products.
     * @param iJavaOption The array of Java method options.
     */
    public synchronized void setJavaOption(final Object[] iJavaOption) {
        // The caller's array is stored without a copy.
        javaOption = iJavaOption;
    }

    /**
     * Prepares this dynamic object using an object.
     * @param iDynObjObject The dynamic object from which values are copied or transformed into this dynamic object.
     */
    public void readResource(final NdDynObjObject iDynObjObject) {
        try {
            // The loader's checked reflection and class-loading exceptions are rethrown as the
            // unchecked NdServerRuntimeException with the original as cause, so callers need no
            // throws clause.
            NdServerConfigLoader.getDefaultServerConfigLoader().readResource(this, iDynObjObject);
        }
        catch (final InvocationTargetException invocationTargetException) {
            throw (new NdServerRuntimeException(invocationTargetException));
        }
        catch (final IllegalAccessException illegalAccessException) {
            throw (new NdServerRuntimeException(illegalAccessException));
        }
        catch (final InstantiationException instantiationExecption) {
            throw (new NdServerRuntimeException(instantiationExecption));
        }
        catch (final IntrospectionException introspectionException) {
            throw (new NdServerRuntimeException(introspectionException));
        }
        catch (final ClassNotFoundException classNotFoundException) {
            throw (new NdServerRuntimeException(classNotFoundException));
        }
    }

    /**
     * Creates an object and populates it with values from this dynamic object.
     * @return The new dynamic object.
     */
    @Override
    public NdDynObjObject writeResource() {
        NdDynObjObject dynObjObject = null;

        try {
            // The writer's checked exceptions are wrapped the same way as in readResource. If the
            // writer throws, null is never returned.
            dynObjObject = NdServerConfigWriter.getDefaultServerConfigWriter().writeResource(this);
        }
        catch (final InvocationTargetException invocationTargetException) {
            throw (new NdServerRuntimeException(invocationTargetException));
        }
        catch (final IllegalAccessException illegalAccessException) {
            throw (new NdServerRuntimeException(illegalAccessException));
        }
        catch (final InstantiationException instantiationExecption) {
            throw (new NdServerRuntimeException(instantiationExecption));
        }
        catch (final IntrospectionException introspectionException) {
            throw (new NdServerRuntimeException(introspectionException));
        }
        catch (final ClassNotFoundException classNotFoundException) {
            throw (new NdServerRuntimeException(classNotFoundException));
        }

        return (dynObjObject);
    }

    /**
     * Prepares this dynamic object using an object.
     * @param iDynObjLoader The dynamic object loader used by this dynamic object.
     * @param iDynObjObject The dynamic object from which values are copied or transformed into this dynamic object.
     */
    public void readResource(final NdDynObjConfigLoader iDynObjLoader, final NdDynObjObject iDynObjObject) {
        throw (new NdNotImplementedYetException()); // TODO: to be implemented
    }

    /**
     * Creates an object and populates it with values from this dynamic object.
     * @param iDynObjWriter The dynamic object writer used to create writable dynamic objects associated with this dynamic object.
     * @return The new dynamic object.
     */
    public NdDynObjObject writeResource(final NdDynObjConfigWriter iDynObjWriter) {
        throw (new NdNotImplementedYetException()); // TODO: to be implemented
    }

    /**
     * Returns whether a property is used in configuration loaded from a resource.
     * @param iProperty The property name.
     * @return Whether the property is used in configuration loaded from a resource.
     */
    @Override
    public boolean useInConfig(final String iProperty) {
        return (super.useInConfig(iProperty));
    }

    /** The ordered array of typed arguments passed to the {@link #newInstance() create method}. */
    private NdJavaTypedMethodArg[] javaTypedMethodArg;

    /** The ordered array of Java method options passed to the {@link #newInstance() create method}. */
    private Object[] javaOption;
}
