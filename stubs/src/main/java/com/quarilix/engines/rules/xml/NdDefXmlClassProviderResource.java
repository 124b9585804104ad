/* Stand-in for the rule engine (not rebuilt here): a class provider resource whose sources are XML schemas, each keyed by its source id. */
package com.quarilix.engines.rules.xml;

import com.quarilix.engines.rules.NdDefClassProviderResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.NdResourceSource;

public class NdDefXmlClassProviderResource extends NdDefClassProviderResource
{
    /** The text of the schema with that key, or null. */
    public String getXmlSchemaContent(String key)
    {
        for (NdResourceSource s : getSources())
            if (s.getId().equals(key))
                return String.join("\n", s.getLines());
        return null;
    }

    /** The key of the schema whose target namespace is namespace and that declares name, or null; several such schemas are an error. */
    public String findXmlSchemaKey(String namespace, String name) throws NdResourceException
    {
        String key = null;
        for (NdResourceSource s : getSources()) {
            String text = String.join("\n", s.getLines());
            if (text.contains("targetNamespace=\"" + namespace + "\"") && text.contains("name=\"" + name + "\"")) {
                if (key != null)
                    throw new NdResourceException("both schemas " + key + " and " + s.getId() + " declare {" + namespace + "}" + name);
                key = s.getId();
            }
        }
        return key;
    }
}
