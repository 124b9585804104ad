/* Stand-in for the rule engine (not rebuilt here): descriptor of an XML schema type, by its name. */
package com.quarilix.engines.rules.xml;

import com.quarilix.objects.base.NdExternalTypeDescriptor;

public class NdAdvisorExternalXmlTypeDescriptor extends NdExternalTypeDescriptor
{
    private final String xmlTypeName;

    public NdAdvisorExternalXmlTypeDescriptor(String xmlTypeName) { this.xmlTypeName = xmlTypeName; }

    public String getXmlTypeName() { return xmlTypeName; }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof NdAdvisorExternalXmlTypeDescriptor && ((NdAdvisorExternalXmlTypeDescriptor) o).xmlTypeName.equals(xmlTypeName);
    }

    @Override
    public int hashCode() { return xmlTypeName.hashCode(); }

    @Override
    public String toString() { return xmlTypeName; }
}
