/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.xml;

import com.quarilix.objects.base.NdSupportLibraries;

/** XML support: the JDK's XML APIs, always present. */
public class XmlSupportLibrary {
    /** Nothing to load: the JDK carries the XML APIs. */
    public static void preload(NdSupportLibraries libraries) {
    }
}
