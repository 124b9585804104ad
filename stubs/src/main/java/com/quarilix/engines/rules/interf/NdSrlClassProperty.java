/* Stand-in for the rule engine (not rebuilt here): a class property that a question asks for. */
package com.quarilix.engines.rules.interf;

import java.io.Serializable;

public class NdSrlClassProperty implements Serializable
{
    private String srlProperty;

    /** Not kept: questions are answered by property name alone. */
    public void setSrlClass(String srlClass) { }

    public String getSrlProperty() { return srlProperty; }

    public void setSrlProperty(String srlProperty) { this.srlProperty = srlProperty; }
}
