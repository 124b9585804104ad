/* Stand-in for the rule engine (not rebuilt here): one question of a questions group. */
package com.quarilix.engines.rules.interf;

import java.io.Serializable;
import java.util.Vector;

public class NdSrlQuestion implements Serializable
{
    private String srlQuestionPrompt;
    private NdSrlClassProperty srlClassProperty;

    public String getSrlQuestionPrompt() { return srlQuestionPrompt; }

    public void setSrlQuestionPrompt(String prompt) { this.srlQuestionPrompt = prompt; }

    public NdSrlClassProperty getSrlClassProperty() { return srlClassProperty; }

    public void setSrlClassProperty(NdSrlClassProperty property) { this.srlClassProperty = property; }

    /** The values offered as answers: none are configured, so any value of the property's type is allowed. */
    public Vector getAuxiliaryValues() { return null; }
}
