/* Stand-in for the rule engine (not rebuilt here): the text lines of one source of a resource, with its id. */
package com.quarilix.engines.rules;

import java.io.Serializable;

public class NdResourceSource implements Serializable
{
    private final String[] lines;
    private final String id;

    public NdResourceSource(String[] lines, String id)
    {
        this.lines = lines;
        this.id = id;
    }

    public String[] getLines() { return lines; }

    public String getId() { return id; }

    /** Splits a text into its lines (\n, \r\n or \r). */
    public static String[] convertToStringList(String text) { return text.split("\r\n|\r|\n", -1); }
}
