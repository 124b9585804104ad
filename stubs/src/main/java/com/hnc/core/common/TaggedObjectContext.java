/* Stand-in for the MBPA process platform's tagged object context (com.hnc.core.common.TaggedObjectContext): values by tag. */
package com.hnc.core.common;

import java.util.HashMap;
import java.util.Map;

public class TaggedObjectContext
{
    private final Map<String, Object> values = new HashMap<>();

    public void put(String tag, Object value)
    {
        values.put(tag, value);
    }

    public Object get(String tag)
    {
        return values.get(tag);
    }

    /** Releases the values held. */
    public void close()
    {
        values.clear();
    }
}
