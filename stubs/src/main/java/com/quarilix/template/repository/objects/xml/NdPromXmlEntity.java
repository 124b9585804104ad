/* Stand-in for the rules repository (not rebuilt here): named content kept as an XML text (deployment definitions). */
package com.quarilix.template.repository.objects.xml;

import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.objects.NdPromNamedContent;
import com.quarilix.template.repository.objects.NdPromTextContent;

public class NdPromXmlEntity implements NdPromNamedContent
{
    private final int type;
    private final int subType;
    private final NdContentSection xml = new NdContentSection();
    private NdPromTextContent name;
    private NdPromItem item;

    public NdPromXmlEntity(int type, int subType)
    {
        this.type = type;
        this.subType = subType;
    }

    public int getType()
    {
        return type;
    }

    public int getSubType()
    {
        return subType;
    }

    public NdContentSection getXmlContentSection()
    {
        return xml;
    }

    public NdPromTextContent getNameContent()
    {
        return name;
    }

    public void setNameContent(NdPromTextContent name)
    {
        this.name = name;
    }

    /** The item holding this entity, or null before it is put in one. */
    public NdPromItem getItem()
    {
        return item;
    }

    public void setItem(NdPromItem item)
    {
        this.item = item;
    }
}
