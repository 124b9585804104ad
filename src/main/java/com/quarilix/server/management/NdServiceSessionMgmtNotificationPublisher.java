/*
 * Declares the publishing side of session notifications: string constants giving each notification
 * type and its description, plus one send method per session event class. Every send method takes
 * the client context id together with the event, the same kind of id the session management bean
 * exposes.
 */
package com.quarilix.server.management;

import com.quarilix.server.base.NdServicePrintEvent;
import com.quarilix.server.base.NdServiceQuestionsEvent;
import com.quarilix.server.base.NdServiceSessionEvent;
import com.quarilix.server.base.NdServiceUnansweredQuestionsEvent;
import com.quarilix.server.base.NdServiceUserDefinedEvent;

public interface NdServiceSessionMgmtNotificationPublisher extends NdExceptionNotificationPublisher
{
  /**
   * Each TYPE constant has a DESC partner holding identical text, but they are separate constants,
   * so editing one leaves the other unchanged.
   */
  public static final String TYPE_SERVICE_SESSION
		= "Session Events";
            public static final String
	    DESC_SERVICE_SESSION = "Session Events";

    public static final String	TYPE_SESSION_PRINT = "Session Print Events";
    public static final String	DESC_SESSION_PRINT = "Session Print Events";

    public static final String	TYPE_SESSION_QUESTIONS = "Session Questions Events";
    public static final String	DESC_SESSION_QUESTIONS = "Session Questions Events";

    /**
     * Unanswered questions get a type string distinct from the plain questions type, and a send
     * method of their own below.
     */
    public static final String	TYPE_SESSION_QUESTIONS_UNANSWERED = "Session Question Unanswered Events";
    public static final String	DESC_SESSION_QUESTIONS_UNANSWERED = "Session Question Unanswered Events";

    public static final String	TYPE_SESSION_USER_DEFINED =
		"Session User Defined Events";
    public static final String	DESC_SESSION_USER_DEFINED =
		"Session User Defined Events";

    public abstract void sendSessionMgmtNotification( String clientContextId,
	    NdServiceSessionEvent ev );

    public abstract void sendPrintNotification( String clientContextId, NdServicePrintEvent ev );
    public abstract void sendQuestionNotification( String clientContextId, NdServiceQuestionsEvent ev );
    public abstract void sendUnAnsweredQuestionNotification( String clientContextId,
	    NdServiceUnansweredQuestionsEvent ev );
    public abstract void sendUserDefinedNotification( String clientContextId,
	    NdServiceUserDefinedEvent ev );
}
