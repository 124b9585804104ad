/* Stand-in for the rule engine (not rebuilt here): the XML schema type dateTime. */
package com.quarilix.engines.rules.xml;

public class XsTimestampType extends XsType
{
    public XsTimestampType() { super((short) 6); }
}
