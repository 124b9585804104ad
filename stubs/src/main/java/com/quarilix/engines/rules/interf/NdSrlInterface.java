/* Stand-in for the rule engine (not rebuilt here): the questions groups a project declares. */
package com.quarilix.engines.rules.interf;

import java.io.Serializable;

public class NdSrlInterface implements Serializable
{
    private final NdSrlQuestionsGroup[] srlQuestionsGroup;

    public NdSrlInterface(NdSrlQuestionsGroup[] groups) { this.srlQuestionsGroup = groups; }

    public NdSrlQuestionsGroup[] getSrlQuestionsGroup() { return srlQuestionsGroup; }
}
