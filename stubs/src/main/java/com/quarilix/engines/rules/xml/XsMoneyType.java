/* Stand-in for the rule engine (not rebuilt here): the XML schema type decimal (money). */
package com.quarilix.engines.rules.xml;

public class XsMoneyType extends XsType
{
    public XsMoneyType() { super((short) 8); }
}
