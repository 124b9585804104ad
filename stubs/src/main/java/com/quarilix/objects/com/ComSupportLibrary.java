/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.com;

import com.quarilix.objects.base.NdSupportLibraries;

import java.util.UUID;

/** COM support; only what needs no COM runtime works here (there is none on this JVM). */
public class ComSupportLibrary {
    /** Nothing can be loaded: there is no COM runtime on this JVM. */
    public static void preload(NdSupportLibraries libraries) {
    }

    /** A new random GUID, e.g. "3f2504e0-4f89-41d3-9a0c-0305e82c3301". */
    public static String newGuid() throws NdCOMSupportException {
        return UUID.randomUUID().toString();
    }
}
