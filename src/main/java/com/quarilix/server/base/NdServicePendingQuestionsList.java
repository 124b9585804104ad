/*
 * Collects the question events raised for a service in arrival order and separately holds the
 * answered events set by the caller; clear empties both for reuse.
 */
package com.quarilix.server.base;

import java.util.Vector;

public class NdServicePendingQuestionsList {
  private Vector pendingQuestions;  // Vector[NdServiceQuestionsEvent].
  private NdServiceQuestionsEvent[] answeredQuestions;  // The answered questions.

  public NdServicePendingQuestionsList() {
    pendingQuestions = new Vector();
  }

  public void addPendingQuestion(NdServiceQuestionsEvent q) {
    pendingQuestions.addElement(q);
  }

  public NdServiceQuestionsEvent[] getPendingQuestions() {
    // Returns a fresh array copy, so later additions don't change it; an empty list gives a
    // zero-length array.
    NdServiceQuestionsEvent[] pending = new NdServiceQuestionsEvent[pendingQuestions.size()];

    pendingQuestions.copyInto(pending);

    return pending;
  }

  public NdServiceQuestionsEvent[] getAnsweredQuestions() {
    // Null until set, and again after clear.
    return answeredQuestions;
  }

  public void setAnsweredQuestions(NdServiceQuestionsEvent[] answered) {
    answeredQuestions = answered;
  }

  public void clear() {
    pendingQuestions.removeAllElements();
    answeredQuestions = null;
  }
}
