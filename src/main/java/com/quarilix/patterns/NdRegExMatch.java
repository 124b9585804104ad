package com.quarilix.patterns;

import java.util.regex.MatchResult;

/**
 * The text a regular expression matched, and the text of its capturing groups.
 */
public class NdRegExMatch
{
    NdRegExMatch(MatchResult result)
    {
        match = result.group();
        submatches = new String[result.groupCount()];
        for (int i = 0; i < submatches.length; i++)
            submatches[i] = result.group(i + 1);
    }

    public String getMatch()
    {
        return match;
    }

    /**
     * @return the text of each capturing group, in order (null for a group that took no part).
     */
    public String[] getSubmatch()
    {
        return submatches.clone();
    }

    /**
     * @return the text of the capturing group at index (0 for the first group).
     */
    public String getSubmatch(int index)
    {
        return submatches[index];
    }

    private final String match;
    private final String[] submatches;
}
