/*
 * A service-questions listener whose two callbacks ignore every event, so registering it causes no
 * reaction to questions or unanswered questions.
 */
package com.quarilix.server.rules;

import com.quarilix.server.base.NdServiceQuestionsEvent;
import com.quarilix.server.base.NdServiceQuestionsListener;
import com.quarilix.server.base.NdServiceUnansweredQuestionsEvent;

class NoOpServiceQuestionsListener implements NdServiceQuestionsListener {

    @Override
    public void onServiceQuestionsEvent(NdServiceQuestionsEvent event) {
    // do nothing
    }


    @Override
    public void onServiceUnansweredQuestionsEvent(NdServiceUnansweredQuestionsEvent event) {
    // do nothing
    }
}
