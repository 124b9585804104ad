/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.com.ms;

import com.ms.com.IUnknown;
import com.ms.com.Variant;
import com.ms.com._Guid;
import com.quarilix.objects.com.NdCOMSupportException;

/** Variant handling of the COM support. */
public class VariantConverter {
    /** The variant as a COM client gets it; variants here already hold plain Java values, so it comes back as is. */
    public static Variant convert(Variant variant) {
        return variant;
    }

    /** Creating a COM object needs a COM runtime, which this JVM has not. */
    public static IUnknown createInstance(_Guid classId) throws NdCOMSupportException {
        throw new NdCOMSupportException("No COM runtime to create " + classId + " in");
    }
}
