/* Stand-in for the rules repository (not rebuilt here): one named attribute of a repository entry; a null value means unset. */
package com.quarilix.repository.base;

public class NdRepositoryEntryAttribute
{
    private final String id;
    private final String value;

    public NdRepositoryEntryAttribute(String id, String value)
    {
        this.id = id;
        this.value = value;
    }

    public String getAttbId()
    {
        return id;
    }

    public String getAttbValue()
    {
        return value;
    }
}
