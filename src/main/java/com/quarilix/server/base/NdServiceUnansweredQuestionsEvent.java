package com.quarilix.server.base;

import java.util.EventObject;

/**
 * <code>NdServiceUnansweredQuestionsEvent</code> is an event class which describes a service agent involved in a service with questions that have not been answered.
 * <p>
 */
public class NdServiceUnansweredQuestionsEvent extends EventObject {

    private NdServiceId serviceId;
    private NdServiceSessionId serviceSessionId;
    private String clientContextId;

    /**
     * Transient, so it is not serialized and reads back as null after deserialization. It is set
     * only through setAnsweredQuestions, which checks each entry.
     */
    transient private NdServiceQuestion[] answeredQuestions;

    public NdServiceUnansweredQuestionsEvent(NdServiceId serviceId, NdServiceSessionId serviceSessionId, String clientContextId) {
        // The service id is also the EventObject source, so getSource() returns this same id.
        super(serviceId);
        this.serviceId = serviceId;
        this.serviceSessionId = serviceSessionId;
        this.clientContextId = clientContextId;
    }

    public NdServiceId getServiceId() {
        return serviceId;
    }

    /**
     * Returns the NdServiceSessionId of the session in which the event occurred.
     *
     * @return the NdServiceSessionId of the session in which the event occurred.
     */
    public NdServiceSessionId getServiceSessionId() {
        return serviceSessionId;
    }

    /**
     * Returns the clientContextId of the session in which the event occurred.
     *
     * @return the clientContextId of the session in which the event occurred.
     */
    public String getClientContextId() {
        return clientContextId;
    }

    public NdServiceQuestion[] getAnsweredQuestions() {
        return answeredQuestions;
    }

    /**
     * If any entry is unanswered, the whole array is rejected with that entry's index and nothing
     * is stored. An empty array is accepted. A null array or a null element fails with
     * NullPointerException before the field changes. The array is kept as given.
     */
    public void setAnsweredQuestions(NdServiceQuestion[] answeredQuestions) {
        int N = answeredQuestions.length;
        for (int i = 0; i < N; i++) {
            if (!answeredQuestions[i].isAnswered()) {
                throw new RuntimeException(NdStrings.formatOne("ErrorQuestionNotAnswered", Integer.toString(i)));
            }
        }
        this.answeredQuestions = answeredQuestions;
    }

}
