/* Stand-in for the rule engine (not rebuilt here): an XML schema built-in type, by type code. */
package com.quarilix.engines.rules.xml;

public class XsType
{
    private final short code;

    public XsType(short code) { this.code = code; }

    /** As getXsdTypeName. */
    public String getXsTypeName() { return getXsdTypeName(); }

    /** The XML schema name of the type, or null for codes without one (such as -1, void). */
    public String getXsdTypeName()
    {
        switch (code) {
        case 1: return "string";
        case 2: return "boolean";
        case 3: return "double";
        case 4: return "time";
        case 5: return "date";
        case 6: return "dateTime";
        case 7: return "duration";
        case 8: return "decimal";
        case 35: return "long";
        default: return null;
        }
    }
}
