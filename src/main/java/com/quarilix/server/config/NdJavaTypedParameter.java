package com.quarilix.server.config;

import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.server.base.NdServerRuntimeException;

import java.beans.IntrospectionException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

/**
 * This class encapsulates a typed parameter.
 */
public class NdJavaTypedParameter implements NdConfigItem, NdJavaSignature, Serializable {

    /** Creates a new instance of this class. */
    public NdJavaTypedParameter() {
        // The default describes a String parameter, written as the type descriptor string used by
        // this class, with the name "default".
        this("Ljava.lang.String;", "default");
    }

    /**
     * Creates a new instance of this class.
     * @param iJavaType The Java class name of the parameter.
     * @param iJavaName The name of the parameter.
     */
    public NdJavaTypedParameter(final String iJavaType, final String iJavaName) {
        // No validation is done: type and name are stored as given, including null.
        javaType = iJavaType;
        javaName = iJavaName;
    }

    /**
     * Returns the Java type of parameter.
     * @return The Java type of parameter.
     */
    public String getJavaType() {
        return javaType;
    }

    /**
     * Sets the Java type of parameter.
     * @param iJavaType The Java type of parameter.
     */
    public void setJavaType(final String iJavaType) {
        javaType = iJavaType;
    }

    /**
     * Returns the name of the parameter.
     * @return The name of the parameter.
     */
    public String getJavaName() {
        return javaName;
    }

    /**
     * Sets the name of the parameter.
     * @param iJavaName The name of the parameter.
     */
    public void setJavaName(final String iJavaName) {
        javaName = iJavaName;
    }

    /**
     * Prepares this dynamic object using an object.
     * @param iDynObjObject The dynamic object from which values are copied or transformed into this dynamic object.
     */
    public void readResource(final NdDynObjObject iDynObjObject) {
        try {
            // The loader's checked exceptions are rethrown unchecked, with the original as cause.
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
            // The writer's checked exceptions are wrapped the same way as when reading.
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
     * Returns whether a property is used in configuration loaded from a resource.
     * @param iProperty The property name.
     * @return Whether the property is used in configuration loaded from a resource.
     */
    public boolean useInConfig(final String iProperty) {
        // Every property takes part in configuration; unlike NdFactory, nothing is left to a
        // superclass to filter.
        return (true);
    }

    /** The Java type of parameter. */
    private String javaType;

    /** The name of the parameter. */
    private String javaName;
}
