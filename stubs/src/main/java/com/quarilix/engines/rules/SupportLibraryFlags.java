/* Stand-in for the rule engine (not rebuilt here): how strongly each support library (COM, CORBA, Orbix, Orbix2000, EJB, Java2, XML) is requested. */
package com.quarilix.engines.rules;

import com.quarilix.objects.base.NdSupportLibraries;

import java.io.Serializable;

public class SupportLibraryFlags implements NdSupportLibraries, Serializable
{
    private final int com, corba, orbix, orbix2, ejb, java2, xml;

    public SupportLibraryFlags(int com, int corba, int orbix, int orbix2, int ejb, int java2, int xml)
    {
        this.com = com;
        this.corba = corba;
        this.orbix = orbix;
        this.orbix2 = orbix2;
        this.ejb = ejb;
        this.java2 = java2;
        this.xml = xml;
    }

    @Override
    public int getComEnabledRequest() { return com; }

    @Override
    public int getCorbaEnabledRequest() { return corba; }

    @Override
    public int getOrbixEnabledRequest() { return orbix; }

    @Override
    public int getOrbix2EnabledRequest() { return orbix2; }

    @Override
    public int getEJBEnabledRequest() { return ejb; }

    @Override
    public int getJava2EnabledRequest() { return java2; }

    @Override
    public int getXmlEnabledRequest() { return xml; }
}
