/* Stand-in for the Microsoft VM's COM GUID (com.ms.com._Guid): a value holder for a GUID. */
package com.ms.com;

import java.util.UUID;

/** A GUID, built from its registry form "{xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx}". */
public final class _Guid
{
    private final UUID value;

    public _Guid(String guid)
    {
        value = UUID.fromString(guid.startsWith("{") && guid.endsWith("}") ? guid.substring(1, guid.length() - 1) : guid);
    }

    public String toString()
    {
        return "{" + value.toString().toUpperCase() + "}";
    }
}
