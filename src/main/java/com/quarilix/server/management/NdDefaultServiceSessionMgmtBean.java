package com.quarilix.server.management;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServicePrintEvent;
import com.quarilix.server.base.NdServicePrintListener;
import com.quarilix.server.base.NdServiceQuestion;
import com.quarilix.server.base.NdServiceQuestionAnswer;
import com.quarilix.server.base.NdServiceQuestionsEvent;
import com.quarilix.server.base.NdServiceQuestionsListener;
import com.quarilix.server.base.NdServiceSessionEvent;
import com.quarilix.server.base.NdServiceSessionListener;
import com.quarilix.server.base.NdServiceUnansweredQuestionsEvent;
import com.quarilix.server.base.NdServiceUserDefinedEvent;
import com.quarilix.server.base.NdServiceUserDefinedEventListener;
import com.quarilix.server.config.NdEventFilterFactory;
import com.quarilix.server.local.NdLocalService;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;
import com.quarilix.server.management.config.NdServiceSessionMgmtBeanConfig;
import com.quarilix.server.rules.NdRulesServiceQuestionDescriptor;
import com.quarilix.server.util.NdEventFilter;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.util.NdSystemProperties;

import java.util.EventObject;

/**
 * Management bean for the sessions of an NdService. <p>
 * An NdDefaultServiceSessionMgmtBean listens to session, question, print
 * and user-defined events of the service and publishes them as
 * management notifications.
 * </p>
 */
public class NdDefaultServiceSessionMgmtBean extends NdNotificationMgmtBeanBase implements
    NdServiceSessionMgmtBean, NdServiceSessionMgmtBeanConfig, NdServiceSessionListener, NdServiceQuestionsListener, NdServicePrintListener, NdServiceUserDefinedEventListener
  {
  /**
   * SPACE and EMPTY join the service name and the optional client context id in getBeanName().
   */
  static final String                SPACE            = " ";

  static final String                EMPTY            = "";

  /**
   * Resolved once when the class loads. A released session stores this text as its state, not the
   * released message.
   */
  static final String                sessionInactiveState = NdStrings.getString("TYPE_SESSION_INACTIVE");

  private String                     clientContextId;

  private String                     sessionId;

  private String                     sessionState;

  /** Rule Service that this Management Bean is connected to */
  private NdService                  service;

  /**
   * Create a new Service Session Management Bean
   * @param server NdServer that contains the service.
   * @param pService the NdService.
   * @param factory an NdMgmtBeanPublisherFactory for notifications.
   */
  public NdDefaultServiceSessionMgmtBean( NdServer server, NdService pService, NdMgmtBeanPublisherFactory factory )
    {
    // Passes a null client context id, so getBeanName() returns just the service name.
    this( server, pService, factory, null );
    }

  /**
   * Create a new Service Session Management Bean
   * @param server NdServer that contains the service.
   * @param pService the NdService.
   * @param factory an NdMgmtBeanPublisherFactory for notifications.
   * @param pClientContextId the context identifier of the client user, or null;
   */
  public NdDefaultServiceSessionMgmtBean( NdServer server, NdService pService, NdMgmtBeanPublisherFactory factory, String pClientContextId )
    {
    super( server, factory );

    clientContextId = pClientContextId;
    
    service = pService;
    }

  /**
   * Get the Bean Name of the Service Bean with the client context id
   * if present.
   * @return the target bean name.
   */
  @Override
  public String getBeanName()
    {
    // For a service named Loan and a context id c1 the name is "Loan c1"; with a null context id
    // it is "Loan".
    StringBuffer buffer = new StringBuffer();

    buffer.append( service.getServiceId().getServiceName() );
    buffer.append( clientContextId != null ? SPACE + clientContextId : EMPTY );

    return buffer.toString();
    }

  @Override
  protected void sendExceptionNotification( String info, NdExceptionEvent event )
    {
    // Exceptions go through the session publisher. getSessionPublisher() casts, so the factory
    // must produce an NdServiceSessionMgmtNotificationPublisher.
    getSessionPublisher().sendExceptionNotification( info, event );
    }
    
  // NdServiceSessionListener implementation

  /**
   * When NdServer sends an NdServiceSessionEvent, it calls this method.
   * Publishes a session notification and updates the session state, if
   * notifications are emitted, session notifications are enabled and the
   * session filter accepts the event.
   *
   * @param event the NdServiceSessionEvent received from the NdServer. 
   */
  @Override
  public void onSessionEvent( NdServiceSessionEvent event )
    {
    // The master switch is checked before the per-kind flag and the filter. It is false by
    // default, so a new bean publishes nothing until it is enabled.
    if ( !emitEnabledNotifications )
      return;
    
    // sessionState changes only inside this block, so it reflects only events that were also
    // published. Rejected or disabled events leave it as it was.
    if ( isSessionNotificationEnabled() && isSessionEventAccepted( (EventObject) event ) )
      {
      String info = NdStrings.getString("TYPE_SESSION_NONE");
      // Any type other than the four session types is still published with the
      // TYPE_SESSION_NONE text and leaves sessionState unchanged.
      switch ( event.getType() )
        {
        case NdServiceSessionEvent.TYPE_SESSION_CREATED: info = NdStrings.getString("TYPE_SESSION_CREATED");  sessionState = info; break;
        case NdServiceSessionEvent.TYPE_SESSION_RELEASED: info = NdStrings.getString("TYPE_SESSION_RELEASED"); sessionState = sessionInactiveState; break;
        case NdServiceSessionEvent.TYPE_SESSION_SUSPENDED: info = NdStrings.getString("TYPE_SESSION_SUSPENDED"); sessionState = info; break;
        case NdServiceSessionEvent.TYPE_SESSION_EXECUTING: info = NdStrings.getString("TYPE_SESSION_EXECUTING"); sessionState = info; break;
        default: break;
        }
      String msg = NdStrings.formatWithTwoArgs("SESSION_STATUS", event.getServiceSessionId().getIdentifierString(), info );

      getSessionPublisher().sendSessionMgmtNotification( msg, event );
      }
    }




  /**
   * When NdServer sends an NdServiceQuestionsEvent, it calls this method.
   * Publishes a question notification listing the questions and their
   * answers, if notifications are emitted, question notifications are
   * enabled and the question filter accepts the event.
   *
   * @param event the NdServiceQuestionsEvent received from the NdServer. 
   */
  @Override
  public void onServiceQuestionsEvent( NdServiceQuestionsEvent event )
    {
    if ( !emitEnabledNotifications )
      return;
      
    // Checks run in the same order as in the other handlers: master switch, then kind flag, then
    // filter.
    if ( isQuestionNotificationEnabled() && isQuestionEventAccepted( event ) )
      {
      String           prompt;
      StringBuffer     buffer    = new StringBuffer();
      NdServiceQuestion[]         questions = event.getQuestions();
      String           lineSeparator = NdSystemProperties.getLineSeparator();

      // Questions are numbered from zero, so the first prompt is formatted with index "0". An
      // empty array publishes an empty text.
      for ( int i = 0; i < questions.length; i++ )
        {
        // Every descriptor must be an NdRulesServiceQuestionDescriptor; any other type throws
        // ClassCastException.
        prompt = ((NdRulesServiceQuestionDescriptor)questions[i].getDescriptor()).getPrompt();
        buffer.append( NdStrings.formatWithTwoArgs("Question", String.valueOf(i), prompt) ).append( lineSeparator );
        
        // This stays null for an unanswered question, and the Answer line is then formatted with a
        // null argument.
        String answer = null;
        if ( questions[i].getAnswer() != null )
          {
          // Typed answers give their value string; any other answer object falls back to
          // toString().
          if ( questions[i].getAnswer() instanceof NdServiceQuestionAnswer )
            answer = ((NdServiceQuestionAnswer)questions[i].getAnswer()).getValueString();
          else
            answer = questions[i].getAnswer().toString();
          }
        buffer.append( NdStrings.formatWithTwoArgs("Answer", String.valueOf(i), answer) ).append( lineSeparator );
        }
      getSessionPublisher().sendQuestionNotification( buffer.toString(), event );
      }
    }

  /**
   * When NdServer sends an NdServiceUnansweredQuestionsEvent, it calls this method.
   *
   * @param event the NdServiceUnansweredQuestionsEvent received from the NdServer. 
   */
  @Override
  public void onServiceUnansweredQuestionsEvent( NdServiceUnansweredQuestionsEvent event )
    {
    if ( !emitEnabledNotifications )
      return;
      
    if ( isQuestionNotificationEnabled() && isQuestionEventAccepted( event ) )
      {
      String           prompt;
      StringBuffer     buffer    = new StringBuffer();
      // Reads the answered questions of the event. The descriptor cast has the same requirement as
      // in onServiceQuestionsEvent().
      NdServiceQuestion[]         questions = event.getAnsweredQuestions();
      String           lineSeparator = NdSystemProperties.getLineSeparator();

      for ( int i = 0; i < questions.length; i++ )
        {
        prompt = ((NdRulesServiceQuestionDescriptor)questions[i].getDescriptor()).getPrompt();
        buffer.append( NdStrings.formatWithTwoArgs("Question", String.valueOf(i), prompt) ).append( lineSeparator );
        }
      getSessionPublisher().sendUnAnsweredQuestionNotification( buffer.toString(), event );
      }
    }

  /**
   * When NdServer sends a NdServicePrintEvent, it calls this method.
   * Publishes a print notification, if notifications are emitted, print
   * notifications are enabled and the print filter accepts the event.
   *
   * @param event the NdServicePrintEvent received from the NdServer. 
   */
  @Override
  public void onServicePrintEvent( NdServicePrintEvent event )
    {
    if ( !emitEnabledNotifications )
      return;
      
    if ( isPrintNotificationEnabled() && isPrintEventAccepted( event ) )
      {
      getSessionPublisher().sendPrintNotification( event.getMessage(), event );
      }
    }

  /**
   * When NdServer sends a NdServiceUserDefinedEvent, it calls this method.
   * Publishes a user-defined notification, if notifications are emitted,
   * user-defined notifications are enabled and the user-defined filter
   * accepts the event.
   *
   * @param event the NdServiceUserDefinedEvent received from the NdServer. 
   */
  @Override
  public void onServiceUserDefinedEvent( NdServiceUserDefinedEvent event )
    {
    if ( !emitEnabledNotifications )
      return;
      
    if ( isUserDefinedNotificationEnabled() && isUserDefinedEventAccepted( event ) )
      {
      // Starts from this bean's name. Each following part is appended, with a leading space, only
      // when present.
      StringBuffer buffer   = new StringBuffer( getBeanName() );
      String       evtType  = event.getEventType();

      // Type and message are skipped when null or empty; user data is skipped only when null.
      if ( evtType != null && evtType.length() != 0 )
        buffer.append(SPACE).append( NdStrings.formatWithArg("USER_DEFINED_EVENT_TYPE",evtType) );

      String message = event.getMessage();
      if ( message != null && message.length() != 0 )
        buffer.append(SPACE).append( NdStrings.formatWithArg("USER_DEFINED_EVENT_MSG",message) );

      Object userData = event.getUserData();
      if ( userData != null )
        buffer.append(SPACE).append( NdStrings.formatWithArg("USER_DEFINED_EVENT_DATA",userData) );

      // The notification text is the composed description built above.
      getSessionPublisher().sendUserDefinedNotification( buffer.toString(), event );
      }
    }

  @Override
  public String getClientContextId()
    {
    return clientContextId;
    }

  @Override
  public String getSessionId()
    {
    return sessionId;
    }
    
  /**
   * Package-private: sessionId can only be set from within this package and is null until then.
   */
  void setSessionId( String pSessionId )
    {
    sessionId = pSessionId;
    }
  
  @Override
  public String getSessionState()
    {
    return sessionState;
    }
    
    /**
     * Works only for local services. The service must be an NdLocalService whose management bean
     * is an NdDefaultServiceMgmtBean; otherwise a ClassCastException is thrown.
     */
    @Override
    public void delete()
      {
      ((NdDefaultServiceMgmtBean)((NdLocalService)service).getServiceMgmtBean()).deleteSessionMgmtBean( this );
		}

	@Override
	public String getServiceMgmtBeanName()
      {
		// Uses the same casts as delete(). It requires an NdLocalService whose service management
		// bean is an NdMgmtBean.
		return ((NdMgmtBean)((NdLocalService)service).getServiceMgmtBean()).getFullName();
      }
  
  @Override
  public boolean getEmitEnabledNotifications()
    {
    return emitEnabledNotifications;
    }
  
  @Override
  public void setEmitEnabledNotifications( boolean flag )
    {
    emitEnabledNotifications = flag;
    }
  
  @Override
  public boolean isSessionNotificationEnabled()
    {
    return sessionNotificationEnabled;
    }

  @Override
  public void setSessionNotificationEnabled( boolean enable )
    {
    sessionNotificationEnabled = enable;
    }

  @Override
  public boolean isPrintNotificationEnabled()
    {
    return printNotificationEnabled;
    }
    
  @Override
  public void setPrintNotificationEnabled( boolean enable )
    {
    printNotificationEnabled = enable;
    }
  
  @Override
  public boolean isQuestionNotificationEnabled()
    {
    return questionNotificationEnabled;
    }

  @Override
  public void setQuestionNotificationEnabled( boolean enable )
    {
    questionNotificationEnabled = enable;
    }
  
  @Override
  public boolean isUserDefinedNotificationEnabled()
    {
    return userDefinedNotificationEnabled;
    }

  @Override
  public void setUserDefinedNotificationEnabled( boolean enable )
    {
    userDefinedNotificationEnabled = enable;
    }



  /**
   * Get the Notification Publisher for Rule Service Session Information.
   */
  private NdServiceSessionMgmtNotificationPublisher getSessionPublisher()
    {
    return (NdServiceSessionMgmtNotificationPublisher) getPublisher();
    }


  /**
   * The filter is built from the factory on first use and then cached. With no factory, every
   * event is accepted.
   */
  protected boolean isSessionEventAccepted( EventObject evt )
    {
    boolean accepted = true;
    
    if ( sessionEventFilter == null && sessionNotificationFilterFactory != null )
      sessionEventFilter = sessionNotificationFilterFactory.newEventFilter();

    if ( sessionEventFilter != null )
      {
      accepted = sessionEventFilter.isEventEnabled( evt );
      }
    return accepted;
    }
    
  /**
   * Uses the same lazy, cached filter scheme as isSessionEventAccepted(), for print events.
   */
  protected boolean isPrintEventAccepted( EventObject evt )
    {
    boolean accepted = true;

    if ( printEventFilter == null && printNotificationFilterFactory != null )
      printEventFilter = printNotificationFilterFactory.newEventFilter();

    if ( printEventFilter != null )
      {
      accepted = printEventFilter.isEventEnabled( evt );
      }
    return accepted;
    }

  /**
   * Uses the same scheme for question events, including unanswered-question events.
   */
  protected boolean isQuestionEventAccepted( EventObject evt )
    {
    boolean accepted = true;

    if ( questionEventFilter == null && questionNotificationFilterFactory != null )
      questionEventFilter = questionNotificationFilterFactory.newEventFilter();

    if ( questionEventFilter != null )
      {
      accepted = questionEventFilter.isEventEnabled( evt );
      }
    return accepted;
    }
    
  /**
   * Uses the same scheme for user-defined events.
   */
  protected boolean isUserDefinedEventAccepted( EventObject evt )
    {
    boolean accepted = true;
    
    if ( userDefinedEventFilter == null && userDefinedNotificationFilterFactory != null )
      userDefinedEventFilter = userDefinedNotificationFilterFactory.newEventFilter();

    if ( userDefinedEventFilter != null )
      {
      accepted = userDefinedEventFilter.isEventEnabled( evt );
      }
    return accepted;
    }
    
  @Override
  public NdEventFilterFactory getSessionNotificationFilterFactory()
    {
    return sessionNotificationFilterFactory;
    }

  @Override
  public void setSessionNotificationFilterFactory( NdEventFilterFactory f )
    {
    // Only the factory is replaced. A filter already built from the previous factory stays cached
    // and keeps deciding acceptance.
    sessionNotificationFilterFactory = f;
    }
  
  @Override
  public NdEventFilterFactory getPrintNotificationFilterFactory()
    {
    return printNotificationFilterFactory;
    }

  @Override
  public void setPrintNotificationFilterFactory( NdEventFilterFactory f )
    {
    printNotificationFilterFactory = f;
    }

  @Override
  public NdEventFilterFactory getQuestionNotificationFilterFactory()
    {
    return questionNotificationFilterFactory;
    }

  @Override
  public void setQuestionNotificationFilterFactory( NdEventFilterFactory f )
    {
    questionNotificationFilterFactory = f;
    }

  @Override
  public NdEventFilterFactory getUserDefinedNotificationFilterFactory()
    {
    return userDefinedNotificationFilterFactory;
    }

  @Override
  public void setUserDefinedNotificationFilterFactory( NdEventFilterFactory f )
    {
    userDefinedNotificationFilterFactory = f;
    }

  public boolean isToBeDisposed()
      {
      return toBeDisposed;
      }

      public void setToBeDisposed(boolean toBeDisposed)
      {
      this.toBeDisposed = toBeDisposed;
      }

      /**
       * Returns the service.
       * @return NdService
       */
      protected NdService getService()
      {
          return service;
      }


      /**
       * Master switch for every handler that checks it; false until
       * setEmitEnabledNotifications(true). The per-kind flags below default to true.
       */
      private boolean emitEnabledNotifications = false;

  private boolean                    sessionNotificationEnabled      = true;

  private boolean                    printNotificationEnabled        = true;

  private boolean                    userDefinedNotificationEnabled  = true;

  private boolean                    questionNotificationEnabled     = true;

  private NdEventFilterFactory sessionNotificationFilterFactory;

  private NdEventFilterFactory printNotificationFilterFactory;

  private NdEventFilterFactory questionNotificationFilterFactory;

  private NdEventFilterFactory userDefinedNotificationFilterFactory;


  /**
   * The is...EventAccepted methods create these lazily from the factories above; they are never
   * cleared here.
   */
  private NdEventFilter sessionEventFilter;

  private NdEventFilter printEventFilter;

  private NdEventFilter questionEventFilter;

  private NdEventFilter userDefinedEventFilter;
  
  /**
   * Only stored and returned here; this class does not act on it.
   */
  private boolean toBeDisposed = false;

  }
