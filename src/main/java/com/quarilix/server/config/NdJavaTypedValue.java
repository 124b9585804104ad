package com.quarilix.server.config;

import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.server.base.NdServerRuntimeException;

import java.beans.IntrospectionException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

/**
 * This class encapsulates a typed value.
 */
public class NdJavaTypedValue implements NdConfigItem, NdJavaSignature, Serializable {

    /** Creates a new instance of this class. */
    public NdJavaTypedValue() {
        // The default is a String-typed value holding the empty string.
        this("Ljava.lang.String;", "");
    }

    /**
     * Creates a new instance of this class.
     * @param iJavaType The Java class name of the parameter.
     * @param iJavaValue The value of the parameter.
     */
    public NdJavaTypedValue(final String iJavaType, final String iJavaValue) {
        // Type and value are stored as strings, unconverted and unvalidated; the value is not
        // checked against the type.
        javaType = iJavaType;
        javaValue = iJavaValue;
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
     * Returns the value of the parameter.
     * @return The value of the parameter.
     */
    public String getJavaValue() {
        return javaValue;
    }

    /**
     * Sets the value of the parameter.
     * @param iJavaValue The value of the parameter.
     */
    public void setJavaValue(final String iJavaValue) {
        javaValue = iJavaValue;
    }

    /**
     * Returns the typed Java value; not implemented, so always {@code null}.
     * @return Always {@code null}.
     */
    public Object getTypedJavaValue() {
        return (null);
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
        // Every property, both type and value, takes part in configuration.
        return (true);
    }

    /** The Java type of the object referenced by the name, ie, {@code Ljava.lang.String;}. */
    private String javaType;

    /** The Java value of the object referenced by the name. */
    private String javaValue;
}
