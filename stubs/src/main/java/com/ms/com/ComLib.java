/* Stand-in for the Microsoft VM's COM library (com.ms.com.ComLib). */
package com.ms.com;

public class ComLib
{
    /** Releases a COM reference. The stand-in objects are plain Java objects, freed by the collector, so nothing is counted. */
    public static void release(Object comObject)
    {
    }
}
