/*
 * Lets rules scripts ask question groups, prompt for single values and print messages during a
 * service session. Each entry point first fetches the NdServiceExecContext stored as a script
 * context property, which fails with an evaluation exception outside the server. Questions are
 * packed into an NdServiceQuestionsEvent and handed to the client context's questions listener,
 * and the processed status the listener leaves on the event decides what follows. CONTINUE passes
 * the questions to the rules service agent, STOP asks the agent to exit, and under either status
 * an event with rules questions is registered as pending. promptValue wraps this flow for one
 * question and turns the answer into a value or an NdValueException.
 */
package com.quarilix.server.rules;

import com.quarilix.engines.rules.NdEnumeration;
import com.quarilix.engines.rules.NdEnumerationItem;
import com.quarilix.engines.rules.NdEvaluationException;
import com.quarilix.engines.rules.NdNamedItem;
import com.quarilix.engines.rules.NdObject;
import com.quarilix.engines.rules.NdScriptContext;
import com.quarilix.engines.rules.NdType;
import com.quarilix.engines.rules.RulesScriptSupport;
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
import com.quarilix.server.base.PrintListenerRouter;
import com.quarilix.util.NdSupportJavaClass;
import com.quarilix.util.NdValueException;

import java.util.Vector;

public class ServiceQuestionSupport extends RulesScriptSupport implements NdSupportJavaClass {

    /**
     * Builds a one-question event from the name, the type and an optional list of choices, then
     * returns whatever awaitAnswer produces. Without a questions listener it throws
     * NdValueException.UNAVAILABLE before building anything, which is the same signal an
     * unanswered prompt gives.
     */
    @Override public Object promptValue(String name, NdType type, Vector auxiliaryValues)
        throws NdValueException {
        NdServiceExecContext execContext = getExecContext();

        if (execContext == null) {
            throw newRuntimeException(
                NdStrings.formatOne("UnableToObtainExecutionContextInPrompt", name));
        }

        NdServiceClientContext clientContext = execContext.getServiceClientContext();
        NdServiceQuestionsListener listener = clientContext.getServiceQuestionsListener(execContext);

        if (listener == null) {
            throw NdValueException.UNAVAILABLE;
        }

        NdServiceQuestionAnswer[] answers = null;

        if (auxiliaryValues != null) {
            answers = createAnswers(auxiliaryValues);
        }

        NdServiceQuestion question = new NdServiceQuestion(
            new NdRulesServiceQuestionDescriptor(name, type), answers);
        NdServiceQuestion[] questions = new NdServiceQuestion[1];
        questions[0] = question;

        NdServiceQuestionsEvent questionsEvent = new NdServiceQuestionsEvent(
            execContext.getService().getServiceId(), execContext.getServiceSessionId(),
            clientContext.getClientContextId(), name, questions);

        return awaitAnswer(execContext, questionsEvent);
    }

    /**
     * Turns a question group and its default objects into an event and dispatches it. Nothing is
     * returned, since answers reach the rules service agent through processAnswers, and a null
     * group gives a null event reported as UnableToObtainQuestionsEventInAsk.
     */
    public void ask(NdSrlQuestionsGroup questionGroup, NdObject[] defaultObjects)
        throws NdValueException {
        NdServiceExecContext execContext = getExecContext();

        if (execContext == null) {
            throw newRuntimeException(
                NdStrings.formatOne("UnableToObtainExecutionContextInAsk",
                    questionGroup.getSrlName()));
        }

        NdServiceQuestionsEvent questionsEvent = buildQuestionsEvent(execContext, questionGroup,
                defaultObjects);

        if (questionsEvent == null) {
            throw newRuntimeException(NdStrings.formatOne("UnableToObtainQuestionsEventInAsk",
                    String.valueOf(questionGroup)));
        }

        dispatchQuestionsEvent(execContext, questionsEvent);
    }

    /**
     * Sends the message to the client print listener when it is listening and to the script
     * context's own print listeners when there are any. The event object is built only when at
     * least one of the two will receive it.
     */
    @Override public void print(String message) {
        NdServiceExecContext execContext = getExecContext();
        NdServiceSessionId sessionId = execContext.getServiceSessionId();
        NdServiceClientContext clientContext = execContext.getServiceClientContext();
        String clientContextId = clientContext.getClientContextId();
        NdServicePrintListener listener = clientContext.getServicePrintListener(execContext);

        boolean listening;

        // A router listener decides per session and client context, while any other non-null
        // listener counts as listening.
        if (listener instanceof PrintListenerRouter) {
            listening = ((PrintListenerRouter) listener).isListening(sessionId, clientContextId);
        } else {
            listening = (listener != null);
        }

        boolean notifyNdPrintListeners = getScriptContext().hasNdPrintListeners();

        if (listening || notifyNdPrintListeners) {
            NdServicePrintEvent printEvent = new NdServicePrintEvent(
                execContext.getService().getServiceId(), sessionId, clientContextId, message);

            if (listening) {
                listener.onServicePrintEvent(printEvent);
            }

            if (notifyNdPrintListeners) {
                getScriptContext().notifyNdPrintEvent(printEvent);
            }
        }
    }

    /**
     * Returns the value the script context holds under SCRIPT_SERVICE_AGENT_TAG.
     */
    public Object getServiceAgent() {
        return getScriptContext().getPropertyValue(NdRulesServiceAgent.SCRIPT_SERVICE_AGENT_TAG);
    }

    /**
     * Reachable only from subclasses and same-package code, and the parent script context goes to
     * the base support.
     */
    protected ServiceQuestionSupport(NdScriptContext parentContext) {
        super(parentContext);
    }

    /**
     * Copies the enumeration's items, in order, into a Vector so they can be passed to
     * createAnswers like any other choice list.
     */
    private Vector enumerationToVector(NdEnumeration enumeration) {
        NdEnumerationItem[] enumerationItems = enumeration.getEnumerationItems();
        int len = enumerationItems.length;
        Vector vector = new Vector(len);

        for (int i = 0; i < len; i++) {
            vector.addElement(enumerationItems[i]);
        }

        return vector;
    }

    /**
     * Builds one NdServiceQuestion per question that has a class property and skips the rest, and
     * skipped questions consume no default. Defaults are used in order, and once they run out the
     * last one is reused. With three questions and two defaults, the third question gets the
     * second default, because defaultCount reaches 2 and fails the bound check.
     */
    private NdServiceQuestionsEvent buildQuestionsEvent(NdServiceExecContext execContext,
        NdSrlQuestionsGroup questionGroup, NdObject[] defaultObjects) {

        if (questionGroup == null) {
            return null;
        }

        int defaultCount = 0;
        Vector questions = new Vector();

        NdSrlQuestion[] question = questionGroup.getSrlQuestion();

        if (question != null) {
            for (int i = 0; i < question.length; i++) {

                if (question[i].getSrlClassProperty() == null) {
                    continue;
                }

                NdRulesServiceQuestionDescriptor descriptor = new NdRulesServiceQuestionDescriptor(
                        question[i].getSrlQuestionPrompt(),
                        (defaultCount < defaultObjects.length) ? defaultObjects[defaultCount++]
                                                               : defaultObjects[defaultObjects.length -
                            1], question[i].getSrlClassProperty().getSrlProperty());

                NdServiceQuestionAnswer[] answers = null;
                Vector auxiliaryValues = question[i].getAuxiliaryValues();

                // An enumeration-typed question with no explicit choices takes its choices from
                // the enumeration type of the target property, looked up on the class of the rules
                // object.
                if ((auxiliaryValues == null) &&
                        "enumeration".equals(descriptor.getExpectedAnswerMetaType())) {
                    auxiliaryValues = enumerationToVector((NdEnumeration) (Object)
                            descriptor.getRulesServiceObject().getNdClass()
                                      .lookupProperty(descriptor.getRulesPropertyName()).getType());
                }

                if (auxiliaryValues != null) {
                    answers = createAnswers(auxiliaryValues);
                }

                questions.addElement(new NdServiceQuestion(descriptor, answers));
            }
        }

        // The event carries the group prompt, and its question array is empty when every question
        // was skipped.
        NdServiceQuestion[] argQuestions = new NdServiceQuestion[questions.size()];
        questions.copyInto(argQuestions);

        return new NdServiceQuestionsEvent(execContext.getService().getServiceId(),
            execContext.getServiceSessionId(),
            execContext.getServiceClientContext().getClientContextId(),
            questionGroup.getSrlQuestionPrompt(), argQuestions);
    }

    private NdServerRuntimeException newRuntimeException(String message) {
        return createRuntimeException(message, null);
    }

    /**
     * Builds a session-scoped exception from the current exec context and attaches the cause only
     * when one is given.
     */
    private NdServerRuntimeException createRuntimeException(String message, Throwable cause) {
        NdServiceExecContext execContext = getExecContext();
        NdServerRuntimeException exception;

        if (execContext != null) {
            exception = (cause == null)
                ? new NdServiceSessionRuntimeException(execContext, message)
                : new NdServiceSessionRuntimeException(execContext, message, cause);
        } else {
            exception = (cause == null) ? new NdServerRuntimeException(message)
                                        : new NdServerRuntimeException(message, cause);
        }

        return exception;
    }

    /**
     * Display name for a choice: the name of a rules object, named item or value exception, and
     * toString for anything else.
     */
    private String getItemName(Object item) {
        String name;

        if (item instanceof NdObject) {
            name = ((NdObject) item).getName();
        } else if (item instanceof NdNamedItem) {
            name = ((NdNamedItem) item).getName();
        } else if (item instanceof NdValueException) {
            name = ((NdValueException) item).getName();
        } else {
            name = item.toString();
        }

        return name;
    }

    /**
     * Pairs each value with its display name in list order, and a null list gives an empty array
     * instead of null.
     */
    private NdServiceQuestionAnswer[] createAnswers(Vector values) {
        NdServiceQuestionAnswer[] answers;

        if (values != null) {
            int answersLen = values.size();
            answers = new NdServiceQuestionAnswer[answersLen];

            for (int i = 0; i < answersLen; i++) {
                Object value = values.elementAt(i);
                String displayName = getItemName(value);
                answers[i] = new NdRulesServiceQuestionAnswer(value, displayName);
            }
        } else {
            answers = new NdServiceQuestionAnswer[0];
        }

        return answers;
    }

    /**
     * Adds the event to the client's pending list when there is one, and marks the exec context as
     * having pending questions either way.
     */
    private void addPendingQuestions(NdServiceExecContext context,
        NdServiceQuestionsEvent questionsEvent) {
        NdServicePendingQuestionsList pendingQuestionsList = context.getServiceClientContext()
                                                                    .getPendingQuestionsList(
                context);

        if (pendingQuestionsList != null) {
            pendingQuestionsList.addPendingQuestion(questionsEvent);
        }

        context.setPendingQuestions(true);
    }

    /**
     * Notifies the listener if there is one, then reads the processed status from the event
     * whether or not a listener ran.
     */
    private void dispatchQuestionsEvent(NdServiceExecContext execContext,
        NdServiceQuestionsEvent questionsEvent) throws NdValueException {
        NdServiceQuestionsListener listener = execContext.getServiceClientContext()
                                                         .getServiceQuestionsListener(execContext);

        if (listener != null) {
            listener.onServiceQuestionsEvent(questionsEvent);
        }

        switch (questionsEvent.getProcessedStatus()) {
        case NdServiceQuestionsEvent.CONTINUE: {
            NdServiceQuestion[] questions = questionsEvent.getQuestions();
            int len = questions.length;
            boolean rulesQuestionsFlag = false;

            for (int i = 0; i < len; i++) {
                // Every descriptor must be an NdRulesServiceQuestionDescriptor, or this cast
                // throws ClassCastException. For CONTINUE, only an unanswered rules question makes
                // the event pending.
                if (!questions[i].isAnswered() &&
                        (((NdRulesServiceQuestionDescriptor) questions[i].getDescriptor())
                        .getRulesServiceObject() != null)) {
                    rulesQuestionsFlag = true;

                    break;
                }
            }

            // Track rules-related pending questions
            if (rulesQuestionsFlag) {
                addPendingQuestions(execContext, questionsEvent);
            }

            // Questions go to the agent even when some remain unanswered and the event has been
            // made pending.
            getRulesServiceAgent(execContext).processAnswers(execContext, questions);

            break;
        }

        case NdServiceQuestionsEvent.STOP: {
            NdServiceQuestion[] questions = questionsEvent.getQuestions();
            boolean rulesQuestionsFlag = false;

            // For STOP the answered state is ignored. Any rules question makes the event
            // pending before the agent is asked to exit.
            for (NdServiceQuestion question : questions) {
                if (((NdRulesServiceQuestionDescriptor) question.getDescriptor())
                        .getRulesServiceObject() != null) {
                    rulesQuestionsFlag = true;

                    break;
                }
            }

            // Track rules-related pending questions
            if (rulesQuestionsFlag) {
                addPendingQuestions(execContext, questionsEvent);
            }

            // The exit request comes after pending registration, so the event is already recorded
            // by the time the agent stops.
            getRulesServiceAgent(execContext).requestExit();

            break;
        }

        // Any status other than CONTINUE or STOP is rejected with a session exception that shows
        // the numeric status.
        default:
            throw new NdServiceSessionRuntimeException(execContext,
                NdStrings.formatOne("UnsupportedProcessedStatus",
                    Integer.toString(questionsEvent.getProcessedStatus())));
        }
    }

    /**
     * Dispatches a single-question event and, under CONTINUE with an answered question, has the
     * rules agent convert the answer using the external type descriptor of the expected answer
     * type. The question count is checked first, so an event with more than one question is never
     * dispatched.
     */
    private Object awaitAnswer(NdServiceExecContext execContext,
        NdServiceQuestionsEvent questionsEvent) throws NdValueException {
        NdServiceQuestion[] questions = questionsEvent.getQuestions();

        if (questions.length != 1) {
            throw new IllegalArgumentException(
                NdStrings.formatOne("ErrorGroupShouldHaveOnlyOneQuestion",
                    Integer.toString(questions.length)));
        }

        dispatchQuestionsEvent(execContext, questionsEvent);

        switch (questionsEvent.getProcessedStatus()) {
        case NdServiceQuestionsEvent.CONTINUE: {
            if (questions[0].isAnswered()) {
                Object answer;

                try {
                    NdServiceQuestion question = questions[0];
                    NdRulesServiceQuestionDescriptor descriptor = (NdRulesServiceQuestionDescriptor) question.getDescriptor();
                    NdRulesServiceAgent rulesServiceAgent = getRulesServiceAgent(execContext);
                    answer = rulesServiceAgent.getServiceAnswer(execContext, question,
                            rulesServiceAgent.getSupportRulesAgent()
                                             .lookupType(descriptor.getExpectedAnswerType())
                                             .getExternalTypeDescriptor());
                } catch (NdIllegalReturnValueException exception) {
                    // Conversion failures, checked or unchecked, are rethrown as session runtime
                    // exceptions bound to this exec context.
                    throw new NdServiceSessionRuntimeException(execContext, exception);
                } catch (RuntimeException exception) {
                    throw new NdServiceSessionRuntimeException(execContext, exception);
                }

                // The agent may return a value exception as the answer itself, and it is thrown
                // here instead of being returned as an ordinary value.
                if (answer instanceof NdValueException) {
                    throw(NdValueException) answer;
                }

                return answer;
            }

            break;
        }

        case NdServiceQuestionsEvent.STOP:
            break;

        default:
            throw new NdServiceSessionRuntimeException(execContext,
                NdStrings.formatOne("UnsupportedProcessedStatus",
                    Integer.toString(questionsEvent.getProcessedStatus())));
        }

        // Reached for an unanswered question under CONTINUE and for STOP.
        throw NdValueException.UNAVAILABLE;
    }

    /**
     * The exec context's agent must be an NdRulesServiceAgent, or the cast throws
     * ClassCastException; processing answers, converting them and requesting exit all go through
     * it.
     */
    private NdRulesServiceAgent getRulesServiceAgent(NdServiceExecContext execContext) {
        return (NdRulesServiceAgent) execContext.getServiceAgent();
    }

    /**
     * Reads the exec context stored under SCRIPT_SERVICE_EXEC_CONTEXT_TAG. A missing context
     * raises an NdEvaluationException with the RunningOutsideServerEnv message, so callers never
     * receive null.
     */
    private NdServiceExecContext getExecContext() throws NdEvaluationException {
        NdServiceExecContext context = (NdServiceExecContext) getScriptContext().getPropertyValue(
                NdRulesServiceAgent.SCRIPT_SERVICE_EXEC_CONTEXT_TAG);

        if (context == null) {
            throw NdEvaluationException.create(getScriptContext(),
                NdStrings.getString("RunningOutsideServerEnv"));
        }

        return context;
    }
}
