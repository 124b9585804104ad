/* Stand-in for the template engine (not rebuilt here): checks type names of the rule language. */
package com.quarilix.template.engine;

public class TypeNameValidator
{
    private static final java.util.List<String> BUILT_IN = java.util.Arrays.asList("integer", "real", "string", "boolean");

    /** The built-in types of the project file format. */
    public static boolean isBuiltInTypeName(String name)
    {
        return BUILT_IN.contains(name);
    }
}
