/* Stand-in for the rule engine (not rebuilt here): the class (and constructor argument types) that builds a service's input or result object. */
package com.quarilix.engines.rules.interf;

import java.io.Serializable;

public class NdSrlObjectFactory implements Serializable
{
    private String srlClass;
    private String[] srlConstructorArgumentType;

    public String getSrlClass() { return srlClass; }

    public void setSrlClass(String srlClass) { this.srlClass = srlClass; }

    public String[] getSrlConstructorArgumentType() { return srlConstructorArgumentType; }

    public void setSrlConstructorArgumentType(String[] types) { this.srlConstructorArgumentType = types; }
}
