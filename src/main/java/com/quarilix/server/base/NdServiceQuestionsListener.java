/*
 * Listener with two callbacks: one for question events and one for unanswered-question events.
 */
package com.quarilix.server.base;

import java.util.EventListener;

/** The agent's questions listener.
  */
public interface NdServiceQuestionsListener extends EventListener {
  public void onServiceQuestionsEvent(NdServiceQuestionsEvent ndqe);
  public void onServiceUnansweredQuestionsEvent(NdServiceUnansweredQuestionsEvent ndque);
}
