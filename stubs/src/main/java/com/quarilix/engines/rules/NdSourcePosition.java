/* Stand-in for the rule engine (not rebuilt here): where in a rule source a message points to. */
package com.quarilix.engines.rules;

import java.io.Serializable;

public class NdSourcePosition implements Serializable
{
    private final int line, begIndex, endIndex;

    public NdSourcePosition(int line, int begIndex, int endIndex)
    {
        this.line = line;
        this.begIndex = begIndex;
        this.endIndex = endIndex;
    }

    public int getLine() { return line; }

    public int getBegIndex() { return begIndex; }

    public int getEndIndex() { return endIndex; }
}
