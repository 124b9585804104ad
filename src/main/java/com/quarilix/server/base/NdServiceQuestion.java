package com.quarilix.server.base;

import java.io.Serializable;

/**
 * Represents a single question asked in the service.
 */
public class NdServiceQuestion implements Serializable {
  ////
  // Private Attributes.
  ////
  private Object descriptor;  // The descriptor of the question.
  private Object answer;  // The answer of the question.
  private NdServiceQuestionAnswer[] auxiliaryValues;  // The various auxiliary values for the answer user interface.
  /**
   * Kept apart from answer so that a null answer still counts as answered.
   */
  private boolean answered;  // Whether the question has been answered or not.

  public NdServiceQuestion(Object descriptor) {
    this(descriptor, null);
  }

  /**
   * Constructs an instance of this class.
   *
   * @param descriptor This is the descriptor of this question.  This value is application defined and different for
   * each application.
   * @param auxiliaryValues These are the various values associated with this question (which may be null to indicate
   * no auxiliary values).  The array is copied.
   */
  public NdServiceQuestion(Object descriptor, NdServiceQuestionAnswer[] auxiliaryValues) {
    ////
    // Define the descriptor that is unique to each question.
    ////
    this.descriptor = descriptor;

    //// Set the auxiliary values.
    if (auxiliaryValues != null) {
      // The caller's array is copied, so later changes to it do not alter the choices. A null
      // array becomes an empty one, so the other methods never see null.
      this.auxiliaryValues = new NdServiceQuestionAnswer[auxiliaryValues.length];

      System.arraycopy(auxiliaryValues, 0, this.auxiliaryValues, 0, auxiliaryValues.length);
    }
    else
      this.auxiliaryValues = new NdServiceQuestionAnswer[0];
  }

  /**
   * Returns the descriptor of the question.  The semantics of the return value are application defined.
   */
  public Object getDescriptor() {
    return descriptor;
  }

  /**
   * Returns the answer to this question, if it has been answered, or null if it hasn't been answered.
   */
  public Object getAnswer() {
    return answer;
  }

  /**
   * Sets the answer to this question.
   */
  public void setAnswer(Object answer) {
    // Any value counts, including null. Once isAnswered returns true, nothing here sets it back to
    // false.
    this.answer = answer;
    this.answered = true;
  }

  /**
   * Sets the answer to this question to NdServiceQuestionAnswer.UNKNOWN.  In other words, the question is answered
   * but the answer is "unknown".
   */
  public void setAnswerUNKNOWN() {
    setAnswer(NdServiceQuestionAnswer.UNKNOWN);
  }

  /**
   * Sets the answer to this question to NdServiceQuestionAnswer.UNAVAILABLE.  In other words, the question is answered
   * but any answer is "unavailable".
   */
  public void setAnswerUNAVAILABLE() {
    setAnswer(NdServiceQuestionAnswer.UNAVAILABLE);
  }

  /**
   * Sets the answer of this question to be the specified auxiliary value.
   *
   * @param offset The auxiliary value offset that this answer should be set to.
   * @throws ArrayIndexOutOfBoundsException if the offset is outside the auxiliary values passed
   * into this instance, if any.
   */
  public void setAnswerToAuxiliaryValue(int offset) {
    // Stores the NdServiceQuestionAnswer object itself, not its getValue(). Valid offsets run from
    // 0 to getAuxiliaryValues().length - 1.
    setAnswer(auxiliaryValues[offset]);
  }

  /**
   * Returns whether this question has been answered, or not.
   */
  public boolean isAnswered() {
    return answered;
  }

  /**
   * Returns the set of auxiliary values for this question (which may be zero length).
   */
  public NdServiceQuestionAnswer[] getAuxiliaryValues() {
    // Only the array is copied, not its elements. Callers may reorder the result, but the answer
    // objects are shared.
    NdServiceQuestionAnswer[] ret = new NdServiceQuestionAnswer[auxiliaryValues.length];

    System.arraycopy(auxiliaryValues, 0, ret, 0, auxiliaryValues.length);

    return ret;
  }

  /**
   * Returns an array of strings, each one corresponding to an auxiliary value.  Note that this can also be zero length.
   */
  public String[] getAuxiliaryValueStrings() {
    String[] ret = new String[auxiliaryValues.length];

    // Every element must be non-null, or this loop throws NullPointerException.
    for (int i=0; i < ret.length; ++i)
      ret[i] = auxiliaryValues[i].getValueString();

    return ret;
  }
}
