/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.dotnet;

/** A resource that imports .NET assemblies. */
public interface NdAssemblyProvider {
    ImportedAssemblies getImportedAssemblyList();

    interface ImportedAssemblies {
        NdImportedAssemblyInfo[] getAllImports();
    }
}
