/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** Which support libraries a compiled project asks for (non-zero = requested). */
public interface NdSupportLibraries {
    int getComEnabledRequest();

    int getCorbaEnabledRequest();

    int getOrbixEnabledRequest();

    int getOrbix2EnabledRequest();

    int getEJBEnabledRequest();

    int getJava2EnabledRequest();

    int getXmlEnabledRequest();
}
