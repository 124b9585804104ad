/* Stand-in for the rule engine (not rebuilt here): a functional (name, argument and return types) named in a service configuration. */
package com.quarilix.engines.rules.interf;

import java.io.Serializable;

public class NdSrlFunctional implements Serializable
{
    private String srlName;
    private String srlReturnType;
    private String[] srlArgumentType;

    public String getSrlName() { return srlName; }

    public void setSrlName(String srlName) { this.srlName = srlName; }

    public String getSrlReturnType() { return srlReturnType; }

    public void setSrlReturnType(String srlReturnType) { this.srlReturnType = srlReturnType; }

    public String[] getSrlArgumentType() { return srlArgumentType; }

    public void setSrlArgumentType(String[] srlArgumentType) { this.srlArgumentType = srlArgumentType; }

    /** "(a, b)" for the argument types a and b; "()" for none. */
    public static String createArgsSignatureString(String[] argTypes)
    {
        return "(" + (argTypes == null ? "" : String.join(", ", argTypes)) + ")";
    }

    /** "name(a, b)". */
    public String getSignatureString() { return srlName + createArgsSignatureString(srlArgumentType); }
}
