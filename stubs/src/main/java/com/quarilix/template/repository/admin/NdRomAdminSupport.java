/* Stand-in for the rules repository (not rebuilt here): administration helpers of the repository. */
package com.quarilix.template.repository.admin;

public class NdRomAdminSupport
{
    /** Compares dotted versions part by part as numbers ("1.10" after "1.9"); a missing part counts as 0. */
    public static int compareVersions(String v1, String v2)
    {
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++)
        {
            int c = Long.compare(part(a, i), part(b, i));
            if (c != 0)
                return c;
        }
        return 0;
    }

    private static long part(String[] parts, int i)
    {
        return i < parts.length && parts[i].trim().length() > 0 ? Long.parseLong(parts[i].trim()) : 0;
    }
}
