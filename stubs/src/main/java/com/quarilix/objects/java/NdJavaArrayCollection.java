/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.java;

import java.io.Serializable;

/** The native collection of an indexed collection held in a Java array. */
public class NdJavaArrayCollection implements Serializable {
    private final Object javaArray;

    public NdJavaArrayCollection(Object javaArray) {
        this.javaArray = javaArray;
    }

    public Object getJavaArray() {
        return javaArray;
    }
}
