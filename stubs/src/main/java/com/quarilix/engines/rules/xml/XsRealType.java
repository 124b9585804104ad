/* Stand-in for the rule engine (not rebuilt here): the XML schema type double. */
package com.quarilix.engines.rules.xml;

public class XsRealType extends XsType
{
    public XsRealType() { super((short) 3); }
}
