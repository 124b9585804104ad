/* Stand-in for the rules repository (not rebuilt here): one content type of the schema; it also makes items holding content of its type. */
package com.quarilix.template.repository;

import com.quarilix.template.repository.objects.xml.NdPromXmlEntity;

public class NdRomSchemaElement
{
    private final int type;
    private final int subType;

    public NdRomSchemaElement(int type, int subType)
    {
        this.type = type;
        this.subType = subType;
    }

    public NdRomSchemaElement getItemFactory()
    {
        return this;
    }

    /** A new item of the project's directory holding the entity; it lives in memory (project files are read-only). */
    public NdPromItem newItem(NdPromXmlEntity entity, NdPromProject project) throws NdRomException
    {
        if (entity.getType() != type || entity.getSubType() != subType)
            throw new NdRomException("content " + entity.getType() + "/" + entity.getSubType() + " is not of type " + type + "/" + subType);
        String name = "item " + (project.getAllDirectories()[0].getEntries().length + 1);
        NdPromItem item = new NdPromItem(project, project.getDirectoryLocation().append(name), name, entity);
        entity.setItem(item);
        project.addItem(item);
        return item;
    }
}
