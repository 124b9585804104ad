/* Stand-in for the rule engine (not rebuilt here): how strongly each support library (COM, CORBA, Orbix, Orbix2000, EJB, Java2, XML) is requested. */
package com.quarilix.engines.rules;

import com.quarilix.objects.base.NdSupportLibraries;

import java.io.Serializable;

public class SupportLibraryFlags implements NdSupportLibraries, Serializable
{
    private final int ejb;

    /** Only the EJB request is read (by NdEJBLib); the other requests change nothing in the stand-in. */
    public SupportLibraryFlags(int com, int corba, int orbix, int orbix2, int ejb, int java2, int xml) { this.ejb = ejb; }

    @Override
    public int getEJBEnabledRequest() { return ejb; }
}
