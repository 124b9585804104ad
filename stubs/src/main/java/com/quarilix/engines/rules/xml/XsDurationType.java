/* Stand-in for the rule engine (not rebuilt here): the XML schema type duration. */
package com.quarilix.engines.rules.xml;

public class XsDurationType extends XsType
{
    public XsDurationType() { super((short) 7); }
}
