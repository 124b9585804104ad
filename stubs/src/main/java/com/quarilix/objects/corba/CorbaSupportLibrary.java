/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.corba;

import com.quarilix.objects.base.NdSupportLibraries;

/** CORBA support: not part of the JVMs this runs on (removed in Java 11), so a project asking for it gets none. */
public class CorbaSupportLibrary {
    /** Nothing can be loaded: there is no CORBA in this runtime. */
    public static void preload(NdSupportLibraries libraries) {
    }
}
