/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.java6;

import com.quarilix.codegen.JavaSourceCompiler;
import com.quarilix.codegen.NdJavaCompilationException;

/** Defaults for compiling Java source on Java 6 and later: the JDK's own compiler. */
public class JavaCompilerDefaults {
    /** Select order 0: the JDK's system compiler (javax.tools). */
    private static final int DEFAULT_SELECT_ORDER = 0;

    private static final NdXmlSerializationSupport XML_SERIALIZATION = new NdXmlSerializationSupport();

    public static int getDefaultSelectOrder() {
        return DEFAULT_SELECT_ORDER;
    }

    public static int defaultCompilerSelectOrder() {
        return DEFAULT_SELECT_ORDER;
    }

    /** A source compiler; fails on a JRE without the JDK's system compiler. */
    public static JavaSourceCompiler createCompiler() throws NdJavaCompilationException {
        return new JavaSourceCompiler();
    }

    /** The XML writer of the Java 6 support (callers of other builds ask for it as getInstance). */
    public static NdXmlSerializationSupport getInstance() {
        return XML_SERIALIZATION;
    }

    public static NdXmlSerializationSupport getXmlSerializationSupport() {
        return XML_SERIALIZATION;
    }
}
