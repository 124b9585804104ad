/* Stand-in for the rules repository (not rebuilt here): the schema of the repository object model: content types by type and subtype code. */
package com.quarilix.template.repository;

public class NdRomSchemaManager
{
    /** The element for a type and subtype; the stand-in has one schema version, so the version numbers are not used. */
    public NdRomSchemaElement lookupSchemaElement(int type, int subType, int majorVersion, int minorVersion)
    {
        return new NdRomSchemaElement(type, subType);
    }
}
