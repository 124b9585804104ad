package com.quarilix.server.qdeployer;

import com.quarilix.objects.dotnet.NdImportedAssemblyInfo;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * Lists the assemblies a .NET deployment copies or references. The deployers load the
 * implementation (netonly.NdQDeployerDotNETAssemblyCopyImpl) by name, and only when .NET
 * support is enabled; it reads the modules an assembly imports from the assembly itself.
 */
public abstract class NdQDeployerDotNETAssemblyCopy {

    /**
     * Adds to the table, keyed by hint path, the modules that the given assembly imports
     * implicitly and that are not in the global assembly cache.
     */
    public abstract void getImportedModules(Hashtable impAssembliesNotInGAC, NdImportedAssemblyInfo assembly);

    /**
     * Sorts the names in place, so that generated lists come out in the same order every time.
     */
    public void sortStringArray(String[] names) {
        Arrays.sort(names);
    }

    /**
     * The full name (name, version, culture, key token) of the assembly stored under the key.
     */
    public String getImportAssemblyDetails(Hashtable assemblies, String key) {
        return ((NdImportedAssemblyInfo) assemblies.get(key)).getFullName();
    }

    /**
     * The hint path of the assembly stored under the key, as importGACList gives it.
     */
    public String getImportAssemblyName(Hashtable assemblies, String key) {
        return ((NdImportedAssemblyInfo) assemblies.get(key)).getHintPath();
    }
}
