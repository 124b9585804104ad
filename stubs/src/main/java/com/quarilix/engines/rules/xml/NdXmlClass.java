/* Stand-in for the rule engine (not rebuilt here): the XML binding of a class: its element, type, schema and Java class names. */
package com.quarilix.engines.rules.xml;

public interface NdXmlClass
{
    String getClassName();

    String getAlternateClassName();

    String getNodeName();

    String getNodeTypeName();

    String getSchemaKey();

    String getNamespace();
}
