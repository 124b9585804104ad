/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.java;

import com.quarilix.objects.base.NdDesignExternalClassProvider;

import java.util.Enumeration;
import java.util.Vector;

/** Provides a fixed set of Java classes as external classes. */
public class NdExternalJavaClassProvider implements NdDesignExternalClassProvider {
    private final Class[] classes;

    public NdExternalJavaClassProvider(Class... classes) {
        this.classes = classes.clone();
    }

    /** One NdExternalJavaClass per class, in the order given. */
    public Enumeration getExternalClasses() {
        Vector result = new Vector();
        for (Class c : classes) {
            result.add(new NdExternalJavaClass(c));
        }
        return result.elements();
    }
}
