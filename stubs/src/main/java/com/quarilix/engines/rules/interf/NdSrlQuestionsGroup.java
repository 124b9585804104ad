/* Stand-in for the rule engine (not rebuilt here): a named group of questions asked together. */
package com.quarilix.engines.rules.interf;

import java.io.Serializable;

public class NdSrlQuestionsGroup implements Serializable, Cloneable
{
    private String srlName;
    private String srlQuestionPrompt;
    private NdSrlQuestion[] srlQuestion;

    public String getSrlName() { return srlName; }

    public void setSrlName(String srlName) { this.srlName = srlName; }

    public String getSrlQuestionPrompt() { return srlQuestionPrompt; }

    public void setSrlQuestionPrompt(String prompt) { this.srlQuestionPrompt = prompt; }

    public NdSrlQuestion[] getSrlQuestion() { return srlQuestion; }

    public void setSrlQuestion(NdSrlQuestion[] questions) { this.srlQuestion = questions; }

    /** A copy with its own question array. */
    @Override
    public Object clone()
    {
        try {
            NdSrlQuestionsGroup copy = (NdSrlQuestionsGroup) super.clone();
            if (srlQuestion != null)
                copy.srlQuestion = srlQuestion.clone();
            return copy;
        }
        catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
