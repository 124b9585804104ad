/* Stand-in for the rules repository (not rebuilt here): builds locations from "/"-separated paths. */
package com.quarilix.repository.naming;

public class NdLocationFactory
{
    /** Splits a plain path at '/'; empty components are dropped. */
    public static NdLocation createLocation(String path)
    {
        return NdLocation.parse(path, false);
    }

    /** With escaped, a '\' takes the next character literally, as NdLocation.toString writes it. */
    public static NdLocation createLocation(String path, boolean escaped)
    {
        return NdLocation.parse(path, escaped);
    }
}
