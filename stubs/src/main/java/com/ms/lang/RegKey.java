/* Stand-in for the Microsoft VM's registry access (com.ms.lang.RegKey): this machine has no Windows registry, so only root keys open. */
package com.ms.lang;

public class RegKey
{
    private final String path;

    private RegKey(String path)
    {
        this.path = path;
    }

    /** Opens a subkey; no subkey exists here, so this fails the way Windows does for a missing key. */
    public RegKey(RegKey parent, String subKey, int access)
    {
        throw new RegKeyException("Registry key not found: " + parent.path + "\\" + subKey);
    }

    public static RegKey getRootKey(int root)
    {
        return new RegKey("root" + root);
    }

    /** The named value of this key, or def when it is not set; root keys hold no values here. */
    public String getStringValue(String name, String def)
    {
        return def;
    }

    public void close()
    {
    }
}
