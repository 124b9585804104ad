/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.dotnet;

/** The parts of a .NET assembly name "Name, Version=1.0.0.0, Culture=neutral, PublicKeyToken=...". */
public class NdAssemblyNameInfo {
    public String name;
    public String version;
    public String culture;
    public String publicKeyToken;

    public static NdAssemblyNameInfo parse(String fullName) {
        NdAssemblyNameInfo info = new NdAssemblyNameInfo();
        String[] parts = fullName.split(",");
        info.name = parts[0].trim();
        for (int i = 1; i < parts.length; i++) {
            String[] pair = parts[i].split("=", 2);
            String key = pair[0].trim();
            String value = pair.length > 1 ? pair[1].trim() : null;
            if (key.equalsIgnoreCase("Version")) {
                info.version = value;
            } else if (key.equalsIgnoreCase("Culture")) {
                info.culture = value;
            } else if (key.equalsIgnoreCase("PublicKeyToken")) {
                info.publicKeyToken = value;
            }
        }
        return info;
    }

    /** The full name from its parts; null parts are left out. */
    public static String buildFullName(String name, String version, String culture, String publicKeyToken) {
        StringBuilder s = new StringBuilder(name);
        if (version != null) {
            s.append(", Version=").append(version);
        }
        if (culture != null) {
            s.append(", Culture=").append(culture);
        }
        if (publicKeyToken != null) {
            s.append(", PublicKeyToken=").append(publicKeyToken);
        }
        return s.toString();
    }
}
