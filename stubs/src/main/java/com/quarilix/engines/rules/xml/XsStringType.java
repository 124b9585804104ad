/* Stand-in for the rule engine (not rebuilt here): the XML schema type string. */
package com.quarilix.engines.rules.xml;

public class XsStringType extends XsType
{
    public XsStringType() { super((short) 1); }
}
