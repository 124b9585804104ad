package com.quarilix.patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A regular expression in java.util.regex syntax.
 */
public class NdRegularExpression
{
    /**
     * @param options null for the defaults (single line, case-sensitive)
     */
    public NdRegularExpression(String expression, NdRegExOptions options) throws NdRegExSyntaxException
    {
        try {
            pattern = Pattern.compile(expression, options == null ? 0 : options.getFlags());
        }
        catch (PatternSyntaxException e) {
            throw new NdRegExSyntaxException(e.getMessage(), e);
        }
    }

    /**
     * @return the first match found in text, or null if there is none.
     */
    public NdRegExMatch match(String text)
    {
        Matcher matcher = pattern.matcher(text);
        return matcher.find() ? new NdRegExMatch(matcher) : null;
    }

    /**
     * @return whether the whole text matches.
     */
    public boolean exactMatch(String text)
    {
        return pattern.matcher(text).matches();
    }

    /**
     * Replaces every match in text; $n in the replacement stands for the n-th group.
     */
    public String substitute(String text, String replacement)
    {
        return pattern.matcher(text).replaceAll(replacement);
    }

    private final Pattern pattern;
}
