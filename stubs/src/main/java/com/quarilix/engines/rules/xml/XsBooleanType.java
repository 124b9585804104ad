/* Stand-in for the rule engine (not rebuilt here): the XML schema type boolean. */
package com.quarilix.engines.rules.xml;

public class XsBooleanType extends XsType
{
    public XsBooleanType() { super((short) 2); }
}
