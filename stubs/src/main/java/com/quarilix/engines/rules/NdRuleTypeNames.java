/* Stand-in for the rule engine (not rebuilt here): names of built-in types as rule projects write them. */
package com.quarilix.engines.rules;

public final class NdRuleTypeNames
{
    /** The return type of a functional that returns nothing. */
    public static final String VOID_TYPE_NAME = "void";

    private NdRuleTypeNames() { }
}
