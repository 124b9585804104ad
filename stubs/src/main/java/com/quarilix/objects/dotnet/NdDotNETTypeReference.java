/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.dotnet;

/** A reference to a type as "TypeName" or "TypeName, AssemblyName" (the assembly part is .NET only). */
public class NdDotNETTypeReference {
    public final String typeName;
    public final String assemblyName;

    private NdDotNETTypeReference(String typeName, String assemblyName) {
        this.typeName = typeName;
        this.assemblyName = assemblyName;
    }

    public static NdDotNETTypeReference parse(String reference) {
        int comma = reference.indexOf(',');
        return comma < 0 ? new NdDotNETTypeReference(reference.trim(), null)
                : new NdDotNETTypeReference(reference.substring(0, comma).trim(),
                        reference.substring(comma + 1).trim());
    }
}
