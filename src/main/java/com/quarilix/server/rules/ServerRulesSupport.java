/*
 * Turns rule-engine prompt, ask and print requests into events for the service client's question
 * and print listeners. Each entry point first reads the service execution context stored as a
 * script property and fails when the rules run outside a server. A single prompt builds a
 * one-question event and goes through processSingleQuestionEvent, which calls
 * processQuestionsEvent and then reads back the converted answer through the service agent. A
 * question group becomes a multi-question event whose answers the agent applies through
 * processAnswers. When a listener leaves bound questions unanswered or asks to exit, the event is
 * stored in the client's pending-questions list and the exec context is flagged.
 */
package com.quarilix.server.rules;

import com.quarilix.engines.rules.NdEnumeration;
import com.quarilix.engines.rules.NdEnumerationItem;
import com.quarilix.engines.rules.NdEvaluationException;
import com.quarilix.engines.rules.NdNamedItem;
import com.quarilix.engines.rules.NdObject;
import com.quarilix.engines.rules.NdScriptContext;
import com.quarilix.engines.rules.NdType;
import com.quarilix.engines.rules.WjHUMDH;
import com.quarilix.engines.rules.interf.NdSrlQuestion;
import com.quarilix.engines.rules.interf.NdSrlQuestionsGroup;
import com.quarilix.objects.base.NdIllegalReturnValueException;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.base.NdServiceClientContext;
import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.base.NdServicePendingQuestionsList;
import com.quarilix.server.base.NdServicePrintEvent;
import com.quarilix.server.base.NdServicePrintListener;
import com.quarilix.server.base.NdServiceQuestion;
import com.quarilix.server.base.NdServiceQuestionAnswer;
import com.quarilix.server.base.NdServiceQuestionsEvent;
import com.quarilix.server.base.NdServiceQuestionsListener;
import com.quarilix.server.base.NdServiceSessionId;
import com.quarilix.server.base.NdServiceSessionRuntimeException;
import com.quarilix.server.base.SiPoVPE;
import com.quarilix.util.NdSupportJavaClass;
import com.quarilix.util.NdValueException;

import java.util.Vector;

/**
 * ServerRulesSupport class.<p>
 * 
 * Rule Engine execution support class implementation that is executing in
 * a context of a specific server implementation (such as BlazeService)
 * 
 */
public class ServerRulesSupport extends WjHUMDH implements NdSupportJavaClass {
  /**
   * Only passes the global script context to the superclass; ServerRulesSupportFactory creates
   * instances through WjHUNoM.
   */
  protected ServerRulesSupport(NdScriptContext globalScriptContext) {
    super(globalScriptContext);
  }

  /**
   * Asks the client one question and returns the answer converted to the expected type;
   * nominalAnswers, when given, become the allowed choices, each labelled through nameOf.
   */
  public Object WjHUMzD(String promptText, NdType expectedAnswerType, Vector nominalAnswers)
          throws NdValueException {
    NdServiceExecContext ndServiceExecContext = getExecContext();
    if (ndServiceExecContext == null) {
      throw createRuntimeException(NdStrings.format("UnableToObtainExecutionContextInPrompt", promptText));
    }
    NdServiceQuestionsListener ndServiceQuestionsListener = ndServiceExecContext.getServiceClientContext().getServiceQuestionsListener(ndServiceExecContext);
    // With no questions listener registered, the prompt yields the unavailable value instead of
    // building an event nobody would answer.
    if (ndServiceQuestionsListener == null) throw NdValueException.UNAVAILABLE;
    NdServiceQuestionAnswer[] answers = null;
    if (nominalAnswers != null) answers = createAnswers(nominalAnswers);
    NdServiceQuestion ndServiceQuestion = new NdServiceQuestion(new NdRulesServiceQuestionDescriptor(promptText,
            expectedAnswerType),
            answers);
    // The array must hold exactly one question, because processSingleQuestionEvent throws
    // IllegalArgumentException for any other length.
    NdServiceQuestion[] questions = new NdServiceQuestion[1];
    questions[0] = ndServiceQuestion;
    NdServiceQuestionsEvent questionsEvent = new NdServiceQuestionsEvent(ndServiceExecContext.getService().getServiceId(),
            ndServiceExecContext.getServiceSessionId(),
    ndServiceExecContext.getServiceClientContext().getClientContextId(),
            promptText,
            questions);
    return processSingleQuestionEvent(ndServiceExecContext, questionsEvent);
  }

  /**
   * Asks a whole question group; nothing is returned, since the agent writes the answers back
   * through processAnswers inside processQuestionsEvent.
   */
  public void WjHUMAE(NdSrlQuestionsGroup questionsGroup,
          NdObject[] ndQuestionsDstObjects) throws NdValueException {
    NdServiceExecContext ndServiceExecContext = getExecContext();
    if (ndServiceExecContext == null) {
      throw createRuntimeException(NdStrings.format("UnableToObtainExecutionContextInAsk", questionsGroup.getSrlName()));
    }
    // Each question that has a class property is bound to an entry of ndQuestionsDstObjects, as
    // createQuestionsEvent explains.
    NdServiceQuestionsEvent ndServiceQuestionsEvent = createQuestionsEvent(ndServiceExecContext, questionsGroup, ndQuestionsDstObjects);
    if (ndServiceQuestionsEvent == null) {
      throw createRuntimeException(NdStrings.format("UnableToObtainQuestionsEventInAsk", questionsGroup.getSrlName()));
    }
    processQuestionsEvent(ndServiceExecContext, ndServiceQuestionsEvent);
  }

  /**
   * There is no null check on the context here; getExecContext itself throws when the context
   * property is missing.
   */
  public void WjHUMBF(String txtMessage) {
    NdServiceExecContext ndServiceExecContext = getExecContext();
    NdServiceSessionId ndServiceSessionId = ndServiceExecContext.getServiceSessionId();
    NdServiceClientContext ndServiceClientContext = ndServiceExecContext.getServiceClientContext();
    String clientContextId = ndServiceClientContext.getClientContextId();
    boolean hasPrintListener = false;
    boolean hasNdPrintListener = false;
    NdServicePrintListener ndServicePrintListener = null;

    ndServicePrintListener = ndServiceClientContext.getServicePrintListener(ndServiceExecContext);
    // A SiPoVPE listener is asked through SiPNzcV, with the session and client ids, whether it
    // takes this message; any other non-null listener always receives it.
    if (ndServicePrintListener instanceof SiPoVPE) {
      hasPrintListener = ((SiPoVPE) ndServicePrintListener).SiPNzcV(ndServiceSessionId,
              clientContextId);
    } else if (ndServicePrintListener != null) {
      hasPrintListener = true;
    }

    // The script-side print listeners reached through WjHUMvW are checked separately from the
    // client listener.
    hasNdPrintListener = WjHUMvW().hasNdPrintListeners();

    // The event is built only when at least one side listens, and the same event object is sent to
    // both.
    if (hasPrintListener || hasNdPrintListener) {
      NdServicePrintEvent printEvent = new NdServicePrintEvent(ndServiceExecContext.getService().getServiceId(),
              ndServiceSessionId,
              clientContextId,
              txtMessage);
      if (hasPrintListener) ndServicePrintListener.onServicePrintEvent(printEvent);
      if (hasNdPrintListener) WjHUMvW().notifyNdPrintEvent(printEvent);
    }
  }

  /**
   * Returns the service agent stored under SCRIPT_SERVICE_AGENT_TAG, read from the same property
   * source as the exec context.
   */
  public Object WjHUMCG() {
    return WjHUMvW().getPropertyValue(NdRulesServiceAgent.SCRIPT_SERVICE_AGENT_TAG);
  }

  /**
   * Copies the enumeration items in order; an enumeration with three items gives a vector of size
   * three.
   */
  private Vector enumerationItemsToVector(NdEnumeration enumeration) {
    NdEnumerationItem[] items = enumeration.getEnumerationItems();
    int sz = items.length;
    Vector result = new Vector(sz);
    for (int i = 0; i < sz; i++) {
      result.addElement(items[i]);
    }
    return result;
  }

  /**
   * Only questions with a class property become service questions; the others are skipped.
   * Destination objects are used in order, one per kept question, and once they run out the last
   * one is reused: three property questions and two objects bind to objects 0, 1 and 1.
   */
  private NdServiceQuestionsEvent createQuestionsEvent(NdServiceExecContext ndServiceExecContext,
          NdSrlQuestionsGroup questionsGroup,
          NdObject[] ndQuestionsDstObjects) {
    // A null result makes WjHUMAE throw its UnableToObtainQuestionsEventInAsk exception.
    if (questionsGroup == null) {
      //Should not occur...
      return null;
    }
    int dstObjectIndex = 0;
    Vector questions = new Vector();
    NdSrlQuestion[] srlQuestions = questionsGroup.getSrlQuestion();
    if (srlQuestions != null) {
      for (int i = 0; i < srlQuestions.length; ++i) {
        if (srlQuestions[i].getSrlClassProperty() != null) {
          NdRulesServiceQuestionDescriptor ndServiceQuestionDescriptor = new NdRulesServiceQuestionDescriptor(srlQuestions[i].getSrlQuestionPrompt(),
                  (dstObjectIndex < ndQuestionsDstObjects.length) ?
                  ndQuestionsDstObjects[dstObjectIndex++] : ndQuestionsDstObjects[ndQuestionsDstObjects.length - 1],
                  srlQuestions[i].getSrlClassProperty().getSrlProperty());
          NdServiceQuestionAnswer[] allowedAnswers = null;
          Vector allowedAnswerValues = srlQuestions[i].getAuxiliaryValues();
          // When a question supplies no auxiliary values and its expected meta type is
          // enumeration, the allowed answers are the items of the property's enumeration type,
          // looked up on the bound object's class.
          if ((allowedAnswerValues == null) && (ndServiceQuestionDescriptor.getExpectedAnswerMetaType() == "enumeration")) {
            allowedAnswerValues = enumerationItemsToVector((NdEnumeration) ndServiceQuestionDescriptor.getRulesServiceObject().getNdClass().lookupProperty(ndServiceQuestionDescriptor.getRulesPropertyName()).getType());
          }
          if (allowedAnswerValues != null) allowedAnswers = createAnswers(allowedAnswerValues);
          questions.addElement(new NdServiceQuestion(ndServiceQuestionDescriptor, allowedAnswers));
        }
      }
    }
    // If every question was skipped, the array is empty, but the event is still built with the
    // group's prompt.
    NdServiceQuestion[] ndServiceQuestions = new NdServiceQuestion[questions.size()];
    questions.copyInto(ndServiceQuestions);
    return new NdServiceQuestionsEvent(ndServiceExecContext.getService().getServiceId(),
            ndServiceExecContext.getServiceSessionId(),
            ndServiceExecContext.getServiceClientContext().getClientContextId(),
            questionsGroup.getSrlQuestionPrompt(),
            ndServiceQuestions);
  }

  private NdServerRuntimeException createRuntimeException(String message) {
    return createRuntimeException(message, null);
  }

  /**
   * Builds a session-bound exception when getExecContext returns a context, otherwise a plain
   * server exception; the cause is attached only when it is non-null.
   */
  private NdServerRuntimeException createRuntimeException(String message, Throwable e) {
    NdServerRuntimeException result;
    NdServiceExecContext ndServiceExecContext = getExecContext();
    if (ndServiceExecContext != null) {
      if (e == null) {
        result = new NdServiceSessionRuntimeException(ndServiceExecContext,
                message);
      } else {
        result = new NdServiceSessionRuntimeException(ndServiceExecContext,
                message,
                e);
      }
    } else {
      if (e == null) {
        result = new NdServerRuntimeException(message);
      } else {
        result = new NdServerRuntimeException(message, e);
      }
    }
    return result;
  }

  /**
   * Gives the display label for an answer: rule objects, named items and value exceptions use
   * their getName, and any other value uses toString.
   */
  private String nameOf(Object object) {
    String result;
    if (object instanceof NdObject) result = ((NdObject) object).getName();
    else if (object instanceof NdNamedItem) result = ((NdNamedItem) object).getName();
    else if (object instanceof NdValueException) result = ((NdValueException) object).getName();
    else result = object.toString();
    return result;
  }

  /**
   * A null vector gives an empty array rather than null; each answer keeps its original value next
   * to its label.
   */
  private NdServiceQuestionAnswer[] createAnswers(Vector allowedAnswers) {
    NdServiceQuestionAnswer[] result;
    if (allowedAnswers != null) {
      int sz = allowedAnswers.size();
      result = new NdServiceQuestionAnswer[sz];
      for (int i = 0; i < sz; ++i) {
        Object answer = allowedAnswers.elementAt(i);
        String nameAnswer = nameOf(answer);
        result[i] = new NdRulesServiceQuestionAnswer(answer,
                nameAnswer);
      }
    } else {
      result = new NdServiceQuestionAnswer[0];
    }
    return result;
  }

  /**
   * The client may have no pending-questions list, but the exec context is flagged as having
   * pending questions either way.
   */
  private void addPendingQuestion(NdServiceExecContext ndServiceExecContext,
          NdServiceQuestionsEvent questionsEvent) {
    NdServicePendingQuestionsList ndServicePendingQuestionsList = ndServiceExecContext.getServiceClientContext().getPendingQuestionsList(ndServiceExecContext);
    if (ndServicePendingQuestionsList != null)
      ndServicePendingQuestionsList.addPendingQuestion(questionsEvent);
    ndServiceExecContext.setPendingQuestions(true);
  }

  /**
   * The listener is called synchronously and sets the processed status on the event: 0 means
   * answered, 1 means exit, and any other value throws. With no listener, the status the event
   * already holds decides the branch.
   */
  private void processQuestionsEvent(NdServiceExecContext ndServiceExecContext,
          NdServiceQuestionsEvent questionsEvent) throws NdValueException {
    NdServiceQuestionsListener ndServiceQuestionsListener = ndServiceExecContext.getServiceClientContext().getServiceQuestionsListener(ndServiceExecContext);
    if (ndServiceQuestionsListener != null) ndServiceQuestionsListener.onServiceQuestionsEvent(questionsEvent);
    switch (questionsEvent.getProcessedStatus()) {
      case 0: { // answered
        NdServiceQuestion[] ndServiceQuestions = questionsEvent.getQuestions();
        boolean questionsPossiblyCached = false;
        int sz = ndServiceQuestions.length;
        for (int i = 0; i < sz; ++i) {
          // Here only questions still unanswered and bound to a rules object cause the event to be
          // kept as pending.
          if (!ndServiceQuestions[i].isAnswered() &&
                  ((NdRulesServiceQuestionDescriptor) ndServiceQuestions[i].getDescriptor()).getRulesServiceObject() != null) {
            questionsPossiblyCached = true;
            break;
          }
        }
        if (questionsPossiblyCached) {
          addPendingQuestion(ndServiceExecContext, questionsEvent);
        }
        // The agent receives every question, answered or not.
        getAgent(ndServiceExecContext).processAnswers(ndServiceExecContext,
                ndServiceQuestions);
        break;
      }
      case 1: { // exit
        NdServiceQuestion[] ndServiceQuestions = questionsEvent.getQuestions();
        boolean questionsPossiblyCached = false;
        for (int i = 0; i < ndServiceQuestions.length; i++) {
          // On exit, any question bound to a rules object causes the event to be kept, whether or
          // not it was answered.
          if (((NdRulesServiceQuestionDescriptor) ndServiceQuestions[i].getDescriptor()).getRulesServiceObject() != null) {
            questionsPossiblyCached = true;
            break;
          }
        }
        if (questionsPossiblyCached) {
          addPendingQuestion(ndServiceExecContext, questionsEvent);
        }
        // Requests exit from the agent once the event is stored, so the pending questions can be
        // found later.
        getAgent(ndServiceExecContext).requestExit();
        break;
      }
      default:
        throw new NdServiceSessionRuntimeException(
                ndServiceExecContext,
                NdStrings.format("UnsupportedProcessedStatus",
                Integer.toString(questionsEvent.getProcessedStatus())));
    }
  }

  /**
   * Runs the shared event processing, then reads the single answer; an exit, or an answered status
   * with the question left unanswered, ends as the unavailable value.
   */
  private Object processSingleQuestionEvent(NdServiceExecContext ndServiceExecContext,
          NdServiceQuestionsEvent questionsEvent) throws NdValueException {
    NdServiceQuestion[] questions = questionsEvent.getQuestions();
    if (questions.length != 1) throw new IllegalArgumentException(NdStrings.format("ErrorGroupShouldHaveOnlyOneQuestion",
            Integer.toString(questions.length)));
    processQuestionsEvent(ndServiceExecContext, questionsEvent);
    switch (questionsEvent.getProcessedStatus()) {
      case 0: { // answered
        if (questions[0].isAnswered()) {
          Object result;
          try {
            NdServiceQuestion ndServiceQuestion = questions[0];
            NdRulesServiceQuestionDescriptor ndServiceQuestionDescriptor = (NdRulesServiceQuestionDescriptor) ndServiceQuestion.getDescriptor();
            NdRulesServiceAgent ndServiceAgent = getAgent(ndServiceExecContext);
            // The raw answer is converted to the external type descriptor of the expected answer
            // type, looked up through the agent's support rules agent.
            result = ndServiceAgent.getServiceAnswer(ndServiceExecContext,
                    ndServiceQuestion,
            ndServiceAgent.getSupportRulesAgent().lookupType(ndServiceQuestionDescriptor.getExpectedAnswerType())
                    .getExternalTypeDescriptor());
          } catch (NdIllegalReturnValueException e) {
            // Conversion failures and any runtime exception are wrapped in a session exception
            // tied to this exec context.
            throw new NdServiceSessionRuntimeException(ndServiceExecContext, e);
          } catch (java.lang.RuntimeException e) {
            throw new NdServiceSessionRuntimeException(ndServiceExecContext, e);
          }
          // A value exception returned as the answer is thrown rather than handed back as an
          // ordinary value.
          if (result instanceof NdValueException) throw (NdValueException) result;
          else return result;
        }
        // an unanswered question falls through to the unavailable value
      }
      case 1: { // exit
        throw NdValueException.UNAVAILABLE;
      }
      default: {
        throw new NdServiceSessionRuntimeException(
                ndServiceExecContext,
                NdStrings.format("UnsupportedProcessedStatus",
                Integer.toString(questionsEvent.getProcessedStatus())));
      }
    }
  }

  /**
   * Casts the exec context's service agent; a context holding another agent type throws
   * ClassCastException.
   */
  private NdRulesServiceAgent getAgent(NdServiceExecContext executionContext) {
    NdRulesServiceAgent agent = (NdRulesServiceAgent) executionContext.getServiceAgent();
    return agent;
  }

  /**
   * Reads the context from the SCRIPT_SERVICE_EXEC_CONTEXT_TAG property and throws
   * NdEvaluationException with the RunningOutsideServerEnv message when it is absent, so callers
   * never get null.
   */
  private NdServiceExecContext getExecContext() throws NdEvaluationException {
    NdServiceExecContext executionContext = (NdServiceExecContext) WjHUMvW().getPropertyValue(NdRulesServiceAgent.SCRIPT_SERVICE_EXEC_CONTEXT_TAG);
    if (executionContext == null) {
      throw NdEvaluationException.create(WjHUMvW(),
              NdStrings.get("RunningOutsideServerEnv"));
    }
    return executionContext;
  }
}
