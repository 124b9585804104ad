/* Stand-in for the Microsoft VM's Kernel32 binding (com.ms.win32.Kernel32): answers from this JVM's os.version. */
package com.ms.win32;

public class Kernel32
{
    /** Like Windows' GetVersion: major version in the low byte, minor in the next. */
    public int GetVersion()
    {
        String[] v = System.getProperty("os.version", "0.0").split("[^0-9]+");
        int major = v.length > 0 && !v[0].isEmpty() ? Integer.parseInt(v[0]) : 0;
        int minor = v.length > 1 ? Integer.parseInt(v[1]) : 0;
        return (minor & 0xFF) << 8 | (major & 0xFF);
    }
}
