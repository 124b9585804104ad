/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.java2;

import com.quarilix.objects.dotnet.NdDotNETTypeReference;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextProvider;

import java.io.InputStream;

/**
 * Loads classes and resources through a class loader; when built for a thread, the thread's
 * context class loader is tried after it.
 */
public class NdDefaultClassLoadingContext implements NdClassLoadingContext {
    private final ClassLoader loader;
    private final Thread thread;

    /** Loads through the loader of this class. */
    public NdDefaultClassLoadingContext() {
        this(NdDefaultClassLoadingContext.class.getClassLoader());
    }

    public NdDefaultClassLoadingContext(ClassLoader loader) {
        this(null, loader);
    }

    public NdDefaultClassLoadingContext(Thread thread, ClassLoader loader) {
        this.thread = thread;
        this.loader = loader;
    }

    public Class classForName(String name) throws ClassNotFoundException {
        try {
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            ClassLoader contextLoader = thread == null ? null : thread.getContextClassLoader();
            if (contextLoader == null || contextLoader == loader) {
                throw e;
            }
            return Class.forName(name, true, contextLoader);
        }
    }

    public InputStream getResourceAsStream(String name) {
        InputStream in = loader == null ? ClassLoader.getSystemResourceAsStream(name)
                : loader.getResourceAsStream(name);
        ClassLoader contextLoader = thread == null ? null : thread.getContextClassLoader();
        return in != null || contextLoader == null ? in : contextLoader.getResourceAsStream(name);
    }

    /**
     * Loads a class through a context: an NdClassLoadingContext, an NdClassLoadingContextProvider
     * (through its context) or null (the loader of this class).
     */
    public static Class classForName(Object context, String name) throws ClassNotFoundException {
        if (context instanceof NdClassLoadingContextProvider) {
            context = ((NdClassLoadingContextProvider) context).getClassLoadingContext();
        }
        return context == null ? new NdDefaultClassLoadingContext().classForName(name)
                : ((NdClassLoadingContext) context).classForName(name);
    }

    /** Loads the class a type reference ("Type, Assembly") names; only the type name counts on a JVM. */
    public static Class classForTypeReference(Object context, NdDotNETTypeReference reference)
            throws ClassNotFoundException {
        return classForName(context, reference.typeName);
    }
}
