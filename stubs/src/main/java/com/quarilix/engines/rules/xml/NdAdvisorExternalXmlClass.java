/* Stand-in for the rule engine (not rebuilt here): an outside class bound to an XML schema type. */
package com.quarilix.engines.rules.xml;

import com.quarilix.objects.base.NdExternalClass;

public interface NdAdvisorExternalXmlClass extends NdExternalClass
{
    NdXmlClass getXmlClass();

    String getKey();

    String getElementName();

    /** The provider of the classes of the same schema. */
    NdAdvisorExternalXmlClassProvider getExternalPackage();
}
