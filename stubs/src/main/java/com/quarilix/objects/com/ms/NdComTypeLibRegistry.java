/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.com.ms;

/** The registry of COM type libraries (Windows registry, TypeLib key). */
public class NdComTypeLibRegistry {
    /** Unregisters the type library with that GUID; this machine has no Windows registry, so none is registered. */
    public void WjHzXrW(String guid) {
    }
}
