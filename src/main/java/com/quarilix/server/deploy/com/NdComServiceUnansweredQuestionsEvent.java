package com.quarilix.server.deploy.com;

import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.base.NdServiceQuestion;
import com.quarilix.server.base.NdServiceSessionId;
import com.quarilix.server.base.NdServiceUnansweredQuestionsEvent;
import com.ms.com._Guid;

/**
 * COM wrapper for an NdServiceUnansweredQuestionsEvent.
 */
public class NdComServiceUnansweredQuestionsEvent extends NdComEventObject {
    public static final _Guid clsid =
           new _Guid("{E228D162-1E65-47c8-9C64-FC44AE7B7634}");

    /**
     * Despite the name, this returns the wrapped event.
     */
    private NdServiceUnansweredQuestionsEvent getSession() {
        return (NdServiceUnansweredQuestionsEvent)super.getJavaImplementation();
    }

    /**
     * Return the service id of the service that raised this event.
     */
    public NdServiceId getServiceId() {
         return (NdServiceId)getComWrapperFactory().wrapAs(getSession().getServiceId(), NdServiceId.class);
    }

    /**
     * Return the id of the service session that raised this event.
     */
    public NdServiceSessionId getServiceSessionId() {
         return (NdServiceSessionId)getComWrapperFactory().wrapAs(
                      getSession().getServiceSessionId(), NdServiceSessionId.class);
    }

    /**
     * Return the client context id.
     */
    public String getClientContextId() {
        return getSession().getClientContextId();
    }

    /**
     * Pass the answered questions to the wrapped event.
     * @param answeredQuestions the questions which have been answered.
     */
    public void setAnsweredQuestions(NdComServiceQuestion[] answeredQuestions) {
        // A null array throws NullPointerException, and so does a null element; an empty array
        // passes an empty answer list.
        int n = answeredQuestions.length;
        NdServiceQuestion[] answers2 = new NdServiceQuestion[n];
        for (int i = 0; i < n; ++i) {
            // Each COM question is unwrapped to its Java question, keeping the same order.
            answers2[i] = answeredQuestions[i].getServiceQuestion();
        }
        getSession().setAnsweredQuestions(answers2);
    }

    /**
     * Return all currently answered questions.
     */
    public NdComServiceQuestion[] getAnsweredQuestions() {
        // Each question is wrapped through the NdServiceQuestion registration into a new array;
        // null elements stay null.
        NdServiceQuestion[] questions = getSession().getAnsweredQuestions();
        int n = questions.length;
        NdComServiceQuestion[] questions2 = new NdComServiceQuestion[n];
        for (int i = 0; i < n; ++i) {
            questions2[i] = (NdComServiceQuestion)getComWrapperFactory().wrapAs(questions[i], NdServiceQuestion.class);
        }
        return questions2;
    }
}
