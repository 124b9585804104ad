package com.quarilix.server.deploy.com;

/**
 * Implemented by the COM objects that wrap a Java implementation object.
 */
public interface NdComWrapper {

    /**
     * Connect the <code>COMWrapper</code> with a Java implementation.
     * @param javaImplementation Object that implements the Java class corresponding to the COM proxy
     * @param wrapperFactory     This ComWrapperFactory is used to wrap COM objects associated with Java objects within javaImplementation.
     */
    void connect(Object javaImplementation, ComWrapperFactory wrapperFactory);

    /**
     * The factory calls this through COM dispatch to get the Java-side wrapper of a newly created
     * COM object.
     */
    NdComWrapper getComWrapper();

    Object getJavaImplementation();

    boolean isInstanceOf(String className) throws ClassNotFoundException;

    NdComWrapper castTo(String className) throws ClassNotFoundException, ClassCastException;

    String getClassName();

    /**
     * Redeclared so that COM clients also see toString.
     */
    @Override
    String toString();
}
