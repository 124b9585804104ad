/* Stand-in for the rule engine (not rebuilt here): a compilation message about a place in the rule source. */
package com.quarilix.engines.rules;

public class NdRulebaseCompilationMessage extends NdCompilationMessage
{
    private final NdSourcePosition position;

    public NdRulebaseCompilationMessage(int severity, String text, NdSourcePosition position)
    {
        super(severity, text);
        this.position = position;
    }

    public NdSourcePosition getSourcePosition() { return position; }
}
