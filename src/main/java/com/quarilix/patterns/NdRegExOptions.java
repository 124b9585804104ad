package com.quarilix.patterns;

import java.util.regex.Pattern;

/**
 * Options of a regular expression.
 */
public class NdRegExOptions
{
    /**
     * @param multiline  ^ and $ also match at line breaks
     * @param ignoreCase letters match regardless of case
     */
    public NdRegExOptions(boolean multiline, boolean ignoreCase)
    {
        flags = (multiline ? Pattern.MULTILINE : 0) | (ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
    }

    int getFlags()
    {
        return flags;
    }

    private final int flags;
}
