/* Stand-in for the rules repository (not rebuilt here): makes XML content. */
package com.quarilix.template.repository.objects.xml;

import com.quarilix.template.repository.NdPromProject;

public class NdPromXmlContentFactory
{
    /** An empty named XML entity of the type; the project gets it once an item holds it. */
    public static NdPromXmlEntity newXmlNamedEntityContent(NdPromProject project, int type, int subType)
    {
        return new NdPromXmlEntity(type, subType);
    }
}
