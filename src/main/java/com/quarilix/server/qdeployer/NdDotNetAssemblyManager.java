package com.quarilix.server.qdeployer;

import com.quarilix.engines.rules.NdClassProviderResource;
import com.quarilix.engines.rules.NdResource;
import com.quarilix.objects.dotnet.NdAssemblyProvider;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdImportedAssemblyInfo;
import com.quarilix.server.base.NdServerException;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Uses explicitly imported and implicitly imported assembly information from the rule set resources to categorize
 * assemblies in various GAC lists and other lists, and copies the assemblies not in the GAC to a deployment directory.
 */
public class NdDotNetAssemblyManager {
    private NdQDeployerDotNETAssemblyCopy assemblyCopyObject = null; //cached instance

    //  keys is the String full name of an imported assembly in GAC
    private Hashtable importedAssembliesInGAC;
    //  keys is the String full name of an explicitly imported assembly
    private Hashtable explicitImportedAssemblies;
    //  keys is the String shortname of an imported assembly in GAC
    private Hashtable explicitImportedAssembliesInGAC;
    //  keys is the String hint path of an imported module
    private Hashtable importedAssembliesNotInGAC;

    //Hashtables for copying imported assemblies to deployment directory
    //  keys is the String path of an imported module
    private Hashtable impAssembliesCopied = new Hashtable();
    //  keys is the String path of an imported module
    private Hashtable impAssembliesNotCopied = new Hashtable();

    /**
     * Creates an instance.
     */
    public NdDotNetAssemblyManager() {
        this.importedAssembliesInGAC = new Hashtable();
        this.explicitImportedAssembliesInGAC = new Hashtable();
        this.explicitImportedAssemblies = new Hashtable();
        this.importedAssembliesNotInGAC = new Hashtable();
    }

    /**
     * Retrieves the mapping of assemblies in the GAC.
     *
     * @return A hashtable mapping assemblies in the GAC with the key as the NdImportedAssemblyInfo's full name
     *         and the value as the assembly instance.
     */
    public Hashtable getImportedAssembliesInGAC() {
        return this.importedAssembliesInGAC;
    }

    /**
     * Returns the explicit imported assemblies
     *
     * @return A hashtable mapping imported assemblies with the key as the NdImportedAssemblyInfo's full name
     *         and the value as the assembly instance.
     */
    public Hashtable getExplicitImportedAssemblies() {
        return this.explicitImportedAssemblies;
    }

    /**
     * Returns explicit imported assemblies in the GAC
     *
     * @return A hashtable mapping imported assemblies with the key as the imported assembly name and the value
     *         as the assembly instance.
     */
    public Hashtable getExplicitImportedAssembliesInGAC() {
        return this.explicitImportedAssembliesInGAC;
    }

    /**
     * Retrieves the mapping of assemblies not in the GAC.
     *
     * @return A hashtable that represents the imported assemblies not in the GAC with the key as the NdImportedAssemblyInfo's hint path.
     */
    public Hashtable getImportedAssembliesNotInGAC() {
        return this.importedAssembliesNotInGAC;
    }

    /**
     * Loads the imported assemblies table with imported assembly information (modules imported implicitly by explicitly
     * imported assemblies).
     *
     * @param resources The resources to load the tables with.
     */
    public void loadImportedAssemblyTables(NdResource[] resources) {
        //Check to see if an assembly copy object is retrievable. If it is not, this entire code should not run.
        NdBaseObject.advAssert(getAssemblyCopyObject() != null);

        for (int ct = 0; ct < resources.length; ct++) {
            if ((resources[ct] instanceof NdClassProviderResource) &&
                    (resources[ct] instanceof NdAssemblyProvider)) {
                NdImportedAssemblyInfo[] assemblies = ((NdAssemblyProvider) resources[ct]).getImportedAssemblyList().getAllImports();
                for (int j = 0; j < assemblies.length; j++) {
                    if (!assemblies[j].isImplicitImport())
                        this.explicitImportedAssemblies.put(assemblies[j].getFullName(), assemblies[j]);
                    if (assemblies[j].isInGAC()) {
                        importedAssembliesInGAC.put(assemblies[j].getFullName(), assemblies[j]);
                        if (!assemblies[j].isImplicitImport())
                            this.explicitImportedAssembliesInGAC.put(assemblies[j].getName(), assemblies[j]);
                    } else {
                        String name = assemblies[j].getName();
                        String token = assemblies[j].getPublicKeyToken();
                        if (name.equals("mscorlib")
                                && token.equals("b77a5c561934e089")) { //implicitly imported system mscorlib assembly
                            importedAssembliesInGAC.put(assemblies[j].getFullName(), assemblies[j]);
                        } else {
                            importedAssembliesNotInGAC.put(assemblies[j].getHintPath(), assemblies[j]);
                            getAssemblyCopyObject().getImportedModules(getImpAssembliesNotInGAC(), assemblies[j]);
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns the NdQDeployerDotNETAssemblyCopy object associated with
     * this instance of the NdDotNetAssemblyManager.  Only creates the instance
     * if .NET is enabled otherwise returns null.
     *
     * @return The NdQDeployerDotNETAssemblyCopy object associated with the NdDotNetAssemblyManager.
     */
    public NdQDeployerDotNETAssemblyCopy getAssemblyCopyObject() {
        if (NdDotNETLib.isDotNETSupportEnabled() && assemblyCopyObject == null) {
            try {
                Class assmConfigImplClass = Class.forName("com.quarilix.server.qdeployer.netonly.NdQDeployerDotNETAssemblyCopyImpl");
                assemblyCopyObject = (NdQDeployerDotNETAssemblyCopy) assmConfigImplClass.newInstance();
            } catch (ClassNotFoundException e) {
                throw new NdWrappedRuntimeException(e);
            } catch (InstantiationException e) {
                throw new NdWrappedRuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        return assemblyCopyObject;
    }

    /**
     * Retrieves the collection of imported assemblies which were copied to the
     * deployment location
     *
     * @return A hashtable representing the collection of imported assemblies which were copied to the
     *         deployment location.
     */
    public Hashtable getImpAssembliesCopied() {
        return impAssembliesCopied;
    }

    /**
     * Returns the collection of imported assemblies which were not copied to the
     * deployment location.
     *
     * @return A hashtable representing the collection of imported assemblies which were not copied to the
     *         deployment location
     */
    public Hashtable getImpAssembliesNotCopied() {
        return this.impAssembliesNotCopied;
    }

    /**
     * Returns the mapping of imported assemblies in the GAC.
     *
     * @return A hashtable representing the GAC.
     */
    public Hashtable getImpAssembliesInGAC() {
        return importedAssembliesInGAC;
    }

    /**
     * Returns the mapping of imported assemblies not existing in the GAC.
     *
     * @return A hashtable representing the collection of imported assemblies not in the GAC.
     */
    public Hashtable getImpAssembliesNotInGAC() {
        return importedAssembliesNotInGAC;
    }


    /**
     * Copies all of the imported modules that are not in the GAC to the target directory
     *
     * @param deploymentDir The target directory.
     */
    public void copyImportedAssembliesToDeploymentDirectory(String deploymentDir) {
        //For each imported module not in the GAC,
        //  we copy it to the deployment location.
        //  Modules that are copied go to impAssembliesCopied,
        //  modules that cannot be copied go to impAssembliesNotCopied.
        String key;
        String value;
        String fileName;

        Hashtable impAssembliesNotInGAC = getImpAssembliesNotInGAC();
        Enumeration impModuleEnum = impAssembliesNotInGAC.keys();

        while (impModuleEnum.hasMoreElements()) {
            key = (String) impModuleEnum.nextElement();

            fileName = key;
            int index = key.lastIndexOf('\\');

            if (index != -1)
                fileName = key.substring(index + 1);

            value = deploymentDir + '\\' + fileName;//with absolute path

            try {
                if (!key.toLowerCase().equals(value.toLowerCase())) {
                    copyImportedAssembliesToDestinationDir(key, value);
                }
                impAssembliesCopied.put(key, impAssembliesNotInGAC.get(key));
            } catch (NdServerException ex) {
                impAssembliesNotCopied.put(key, impAssembliesNotInGAC.get(key));
            }
        }
    }

    /**
     * Copies imported assemblies to the destination directory.
     *
     * @param src  The source target.
     * @param dest The destination target.
     * @throws NdServerException if the file does not exist or the file cannot be created.
     */
    protected void copyImportedAssembliesToDestinationDir(String src, String dest) throws NdServerException {
        File srcFile = new File(src);
        if (!srcFile.exists()) {
            throw new NdServerException(NdStrings.formatWithArg("FileDoesNotExist", src));
        }

        try {
            NdIOUtil.copyFile(src, dest);
        } catch (IOException ioEx) {
            throw new NdServerException(
                    NdStrings.formatWithArg("CannotCreateFile", dest),
                    ioEx);
        } catch (RuntimeException e) {
            throw new NdServerException(
                    NdStrings.formatWithArg("ErrorWhileCreatingFile", dest),
                    e);
        }
    }
}
