package com.quarilix.server.logging;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceQuestion;
import com.quarilix.server.base.NdServiceQuestionAnswer;
import com.quarilix.server.base.NdServiceQuestionsEvent;
import com.quarilix.server.base.NdServiceQuestionsListener;
import com.quarilix.server.base.NdServiceUnansweredQuestionsEvent;
import com.quarilix.server.rules.NdRulesServiceQuestionDescriptor;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.logging.NdLogLevel;

import java.util.EventObject;

/**
 * A simple logger for logging of service-related questions events.
 *
 * @see com.quarilix.server.base.NdServiceQuestionsListener
 * @see NdLoggingMonitor
 * @see com.quarilix.server.logging
 */
public class NdServiceQuestionsLoggingMonitor extends NdServiceSessionLoggingMonitorBase
                                              implements NdServiceQuestionsListener
{
/**
 * Construct a new <code>NdServiceQuestionsLoggingMonitor</code>
 * attached to <code>server</code>.
 *
 * @param server the <code>NdServer</code> instance for filtering events
 * @param service <code>NdService</code> instance which owns this listener
 */
public NdServiceQuestionsLoggingMonitor(NdServer server,
                                        NdService service)
{
    super(server, service);
}


/**
 * Get the log level for the specified event -- in this implementation,
 * all events are logged at INFO level.
 *
 * @param event the event
 * @return the log level for the event
 */
protected NdLogLevel getLogLevel(EventObject event)
{
    return NdLogLevel.INFO;
}


/**
 * Get the log message for the specified event.
 *
 * @param event the event
 * @return the log message for the event
 */
protected String getLogMessage(EventObject event)
{
    // The header reuses getLogLevel, so the bracketed level name always matches the level the
    // event is logged at. The description then starts on its own line.
    StringBuffer msgBuffer = new StringBuffer(
     "[" + getLogLevel( event ).getName() + "] " ).append( lineSeparator );

    // Events of any other type produce only the header line and raise no error.
    if( event instanceof NdServiceQuestionsEvent )
    {
        msgBuffer.append( describeQuestionsEvent(
                                           (NdServiceQuestionsEvent) event ) );
    }
    else if( event instanceof NdServiceUnansweredQuestionsEvent )
    {
        msgBuffer.append( describeUnansweredQuestionsEvent(
                              (NdServiceUnansweredQuestionsEvent) event ) );
    }

    return msgBuffer.toString();
}


/**
 * Describe the service questions event.
 *
 * @param event the service questions event
 * @return string describing the service questions event
 */
private String describeQuestionsEvent(NdServiceQuestionsEvent event)
{
    StringBuffer strBuffer = new StringBuffer(
                                 "on service questions event:" ).append( lineSeparator );
    strBuffer.append( formatQuestions( event.getQuestions() ) );

    return strBuffer.toString();
}


/**
 * Describe the service unanswered questions event.
 *
 * @param event the service unanswered questions event
 * @return string describing the service unanswered questions event
 */
private String describeUnansweredQuestionsEvent( NdServiceUnansweredQuestionsEvent event)
{
    StringBuffer strBuffer = new StringBuffer(
                         "on service unanswered questions event:" ).append( lineSeparator );
    strBuffer.append( formatQuestions( event.getAnsweredQuestions() ) );

    return strBuffer.toString();
}


/**
 * Format the questions as a string.
 *
 * @param questions array of questions to format
 * @return string describing the questions array
 */
private String formatQuestions(NdServiceQuestion[] questions)
{
    StringBuffer strBuffer = new StringBuffer();

    // Each question adds a "Question[i]: prompt" line and an "Answer[i]: " line, indexed from
    // zero. An empty array adds nothing after the heading.
    for( int i = 0; i < questions.length; i++ )
    {
        // Every question's descriptor must be an NdRulesServiceQuestionDescriptor, or this cast
        // throws ClassCastException.
        String prompt = ((NdRulesServiceQuestionDescriptor) questions[i].getDescriptor()).getPrompt();

        strBuffer.append( NdStrings.formatArgs( "Question", null ) + "[" )
                 .append( i )
                 .append( "]: " )
                 .append( prompt )
                 .append( lineSeparator );

        strBuffer.append( NdStrings.formatArgs( "Answer", null ) + "[" )
                .append( i )
                .append( "]: " );

        // A null answer leaves nothing after the colon, so every question still gets both of its
        // lines.
        if( questions[i].getAnswer() != null )
        {
            String answerValueStr;

            // Structured answers are shown through their value string. Any other answer object
            // falls back to its toString().
            if( questions[i].getAnswer() instanceof NdServiceQuestionAnswer )
            {
                answerValueStr = ((NdServiceQuestionAnswer) questions[i].getAnswer()).getValueString();
            }
            else
            {
                answerValueStr = questions[i].getAnswer().toString();
            }

            strBuffer.append( answerValueStr );
        }

        strBuffer.append( lineSeparator );
    }

    return strBuffer.toString();
}


/**
 * Handle <code>NdServiceQuestionsEvent</code> occurrences.
 *
 * @param event event that occurred
 */
public void onServiceQuestionsEvent(NdServiceQuestionsEvent event)
{
    // Logged only when the inherited filter enables this event.
    if( isEventEnabled( event ) )
    {
        logEvent( event );
    }
}


/**
 * Handle <code>NdServiceUnansweredQuestionsEvent</code> occurrences.
 *
 * @param event event that occurred
 */
public void onServiceUnansweredQuestionsEvent(NdServiceUnansweredQuestionsEvent event)
{
    // Logged only when the inherited filter enables this event.
    if( isEventEnabled( event ) )
    {
        logEvent( event );
    }
}

    /**
     * Separator placed between every line of a message, read once per monitor instance.
     */
    private final String lineSeparator = NdSystemProperties.getLineSeparator();
}
