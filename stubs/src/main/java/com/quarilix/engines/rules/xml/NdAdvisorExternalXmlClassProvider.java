/* Stand-in for the rule engine (not rebuilt here): provides the classes bound to XML schema types. */
package com.quarilix.engines.rules.xml;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassProvider;
import com.quarilix.objects.base.NdExternalTypeDescriptor;

public interface NdAdvisorExternalXmlClassProvider extends NdExternalClassProvider
{
    NdExternalClass findExternalClass(String name);

    NdExternalClass findExternalClassForImplementation(NdExternalTypeDescriptor descriptor);
}
