/* Stand-in for the rules repository (not rebuilt here): a location, the path of an entry as its name components. */
package com.quarilix.repository.naming;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NdLocation implements java.io.Serializable
{
    private final String[] components;

    public NdLocation(String[] components)
    {
        this.components = components.clone();
    }

    public int getComponentLength()
    {
        return components.length;
    }

    public String getComponent(int index)
    {
        return components[index];
    }

    /** The location of the named entry inside this one. */
    public NdLocation append(String name)
    {
        String[] c = Arrays.copyOf(components, components.length + 1);
        c[components.length] = name;
        return new NdLocation(c);
    }

    /** The rest of this location below prefix, or null when prefix does not start it. */
    public NdLocation relativeTo(NdLocation prefix)
    {
        if (prefix.components.length > components.length
            || !Arrays.equals(prefix.components, Arrays.copyOf(components, prefix.components.length)))
            return null;
        return new NdLocation(Arrays.copyOfRange(components, prefix.components.length, components.length));
    }

    /** "/a/b", with a '/' or '\' inside a component escaped by '\'; NdLocationFactory reads it back. */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for (String c : components)
            sb.append('/').append(c.replace("\\", "\\\\").replace("/", "\\/"));
        return sb.length() == 0 ? "/" : sb.toString();
    }

    static NdLocation parse(String path, boolean escaped)
    {
        List<String> parts = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (int i = 0; i < path.length(); i++)
        {
            char ch = path.charAt(i);
            if (escaped && ch == '\\' && i + 1 < path.length())
                cur.append(path.charAt(++i));
            else if (ch == '/')
            {
                if (cur.length() > 0)
                    parts.add(cur.toString());
                cur.setLength(0);
            }
            else
                cur.append(ch);
        }
        if (cur.length() > 0)
            parts.add(cur.toString());
        return new NdLocation(parts.toArray(new String[0]));
    }
}
