/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.dotnet;

/** A .NET assembly a rule project imports: where it is found and whether it came in implicitly. */
public class NdImportedAssemblyInfo {
    private final NdAssemblyNameInfo name;
    private final String hintPath;
    private final boolean inGAC;
    private final boolean implicitImport;

    public NdImportedAssemblyInfo(String fullName, String hintPath, boolean inGAC, boolean implicitImport) {
        this.name = NdAssemblyNameInfo.parse(fullName);
        this.hintPath = hintPath;
        this.inGAC = inGAC;
        this.implicitImport = implicitImport;
    }

    public String getFullName() {
        return NdAssemblyNameInfo.buildFullName(name.name, name.version, name.culture, name.publicKeyToken);
    }

    public String getName() {
        return name.name;
    }

    public String getPublicKeyToken() {
        return name.publicKeyToken;
    }

    public String getHintPath() {
        return hintPath;
    }

    public boolean isInGAC() {
        return inGAC;
    }

    public boolean isImplicitImport() {
        return implicitImport;
    }
}
