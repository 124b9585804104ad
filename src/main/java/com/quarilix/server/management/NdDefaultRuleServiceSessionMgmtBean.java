package com.quarilix.server.management;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceAgentEvent;
import com.quarilix.server.base.NdServiceAgentListener;
import com.quarilix.server.config.NdEventFilterFactory;
import com.quarilix.server.local.NdLocalService;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;
import com.quarilix.server.management.config.NdRuleServiceSessionMgmtBeanConfig;
import com.quarilix.server.rules.NdRulesServiceAgentEvent;
import com.quarilix.server.util.NdEventFilter;

import java.util.EventObject;

/**
 * agent that observes a rules service session and publishes notifications.
 *
 * @see NdLocalService
 *
 * */


public class NdDefaultRuleServiceSessionMgmtBean
                            extends NdDefaultServiceSessionMgmtBean
                            implements NdRuleServiceSessionMgmtBean,
                                          NdServiceAgentListener,
                                           NdRuleServiceSessionMgmtBeanConfig {


  // ------------------------------- Variables --------------------------------

  private boolean functionalItemNotificationEnabled =true;

  /**
   * This one flag controls both rule notifications (codes 0 to 3) and ruleset notifications (codes
   * 16 to 19).
   */
  private boolean ruleNotificationEnabled =true;

  /**
   * This category and the next three start disabled, unlike functional item, rule and ruleflow.
   */
  private boolean statementExecutionNotificationEnabled =false;

  private boolean objectNotificationEnabled =false;

  private boolean propertyNotificationEnabled =false;

  private boolean externalAccessNotificationEnabled =false;

  private boolean ruleflowNotificationEnabled =true;

  /**
   * This defaults to true, so end codes are dropped from the start even for categories that are
   * enabled. enableAllRuleNotifications does not change this flag.
   */
  private boolean inhibitEndNotification = true;

  /**
   * A null factory means no filtering, so every event of that category that passes its flag is
   * published.
   */
  private NdEventFilterFactory functionalNotificationFilterFactory;
  private NdEventFilterFactory ruleNotificationFilterFactory;
  private NdEventFilterFactory statementNotificationFilterFactory;
  private NdEventFilterFactory objectNotificationFilterFactory;
  private NdEventFilterFactory propertyNotificationFilterFactory;
  private NdEventFilterFactory externalAccessNotificationFilterFactory;
  private NdEventFilterFactory ruleflowNotificationFilterFactory;

  /* created lazily from the filter factories */
  private NdEventFilter functionalEventFilter;
  private NdEventFilter ruleEventFilter;
  private NdEventFilter statementEventFilter;
  private NdEventFilter objectEventFilter;
  private NdEventFilter propertyEventFilter;
  private NdEventFilter externalAccessEventFilter;
  private NdEventFilter ruleflowEventFilter;


  // ---------------------------- Public Constructors -------------------------


  /**
   * constructor without a bean name.
   * @param server the server being managed.
   * @param service the service to be managed.
   * @param mbPublisherFactory the factory for managed bean publishers.
   *
   */

  public NdDefaultRuleServiceSessionMgmtBean ( NdServer server,
                                              NdService service,
                                              NdMgmtBeanPublisherFactory mbPublisherFactory )
  {
    // A null bean name is passed on to the superclass constructor.
    this (  server, service, mbPublisherFactory, null );
    
  }

  /**
   * constructor.
   * @param server the server being managed.
   * @param service the managed service.
   * @param mbPublisherFactory the factory for managed bean publishers.
   * @param mbName the bean name.
   *
   */

  public NdDefaultRuleServiceSessionMgmtBean (  NdServer server,
                                               NdService service,
                                               NdMgmtBeanPublisherFactory mbPublisherFactory,
                                               String mbName )
  {
    super ( server, service, mbPublisherFactory, mbName );
  }


  // ----------------------------- Public Methods -----------------------------

  /** implement interface NdServiceAgentListener.
   *
   *@param event the event being published.
   *
   */
        
  @Override
  public void onServiceAgentEvent ( NdServiceAgentEvent event )
  {

    // The master switch is tested before the cast below. While it is off, events of any type
    // return here without being inspected.
    if (!getEmitEnabledNotifications()) {
      return;
    }

    // Precondition: every event delivered to this listener must be an NdRulesServiceAgentEvent, or
    // this cast throws ClassCastException.
    NdRulesServiceAgentEvent rsEvent = (NdRulesServiceAgentEvent) event;

    // the end events (3, 10, 15, 19, 24) are dropped while end notifications are inhibited
    switch (rsEvent.getEventCode ()) {
      // Each inhibited end code sits directly above the cases it joins. When inhibiting is off it
      // falls through into the same flag, filter and publisher call as its group, so moving it
      // below the group would send it to a different branch.
      case 3:
        if (inhibitEndNotification) {
          return;
        }
        // fall through
      case 0:
      case 1:
      case 2:
        // Codes 0 to 3 and 16 to 19 share the rule flag and the rule filter but use different
        // publisher calls. One filter therefore decides both rule and ruleset notifications.
        if (ruleNotificationEnabled && isRuleEventAccepted(rsEvent)) {
          rulePublisher ().sendRuleNotification(rsEvent.getUnlocalizedEventCodeString(), rsEvent);
        }
        return;

      case 10:
        if (inhibitEndNotification) {
          return;
        }
        // fall through
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
        // The flag is tested first, and the short-circuit stops a disabled category from ever
        // building or calling its filter.
        if (objectNotificationEnabled && isObjectEventAccepted(rsEvent)) {
          rulePublisher().sendObjectNotification(rsEvent.getUnlocalizedEventCodeString(), rsEvent);
        }
        return;

      // Property codes 11 to 13 have no end code, so inhibitEndNotification never affects them.
      case 11:
      case 12:
      case 13:
        if (propertyNotificationEnabled && isPropertyEventAccepted(rsEvent)) {
          rulePublisher().sendPropertyNotification(rsEvent.getUnlocalizedEventCodeString(), rsEvent);
        }
        return;

      case 15:
        if (inhibitEndNotification) {
          return;
        }
        // fall through
      case 14:
        // Functional item events are only code 14 and its end code 15.
        if (functionalItemNotificationEnabled && isFunctionalEventAccepted(rsEvent)) {
          rulePublisher().sendFunctionalItemNotification(rsEvent.getUnlocalizedEventCodeString(), rsEvent);
        }
        return;

      case 19:
        if (inhibitEndNotification) {
          return;
        }
        // fall through
      case 16:
      case 17:
      case 18:
        if (ruleNotificationEnabled && isRuleEventAccepted(rsEvent)) {
          rulePublisher().sendRulesetNotification(rsEvent.getUnlocalizedEventCodeString(), rsEvent);
        }
        return;

      // External access codes 20 to 22 have no end code and pass whatever inhibitEndNotification
      // is set to.
      case 20:
      case 21:
      case 22:
        if (externalAccessNotificationEnabled && isExternalAccessEventAccepted(rsEvent)) {
          rulePublisher().sendExternalAccessNotification(rsEvent.getUnlocalizedEventCodeString(), rsEvent);
        }
        return;

      case 24:
        if (inhibitEndNotification) {
          return;
        }
        // fall through
      case 23:
        // Statement events are only code 23 and its end code 24, and this category starts
        // disabled.
        if (statementExecutionNotificationEnabled && isStatementEventAccepted(rsEvent)) {
          rulePublisher().sendStatementNotification(rsEvent.getUnlocalizedEventCodeString(), rsEvent);
        }
        return;

      // All twelve ruleflow codes share one flag, one filter and one publisher call, and none of
      // them is held back by inhibitEndNotification.
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
        if (ruleflowNotificationEnabled && isRuleflowEventAccepted(rsEvent)) {
          rulePublisher().sendRuleflowNotification(rsEvent.getUnlocalizedEventCodeString(), rsEvent);
        }
        return;

      // Codes outside 0 to 36 are ignored without error.
      default:
        return;
    }

  }

  /**
   * The publisher supplied through the factory must be an
   * NdRuleServiceSessionMgmtNotificationPublisher, or every send below throws ClassCastException.
   */
  private NdRuleServiceSessionMgmtNotificationPublisher rulePublisher() {
    return ( NdRuleServiceSessionMgmtNotificationPublisher )getPublisher (  );
  }

  /**
   *delete the agent.
   */

  @Override
  public void delete ( )
  {
    ( (NdDefaultServiceMgmtBean) ((NdLocalService)getService (  ))
                                       .getServiceMgmtBean()
                                       ).deleteRuleSessionMgmtBean ( this );
  }


  // ------------------------------- Bean properties -------------------------

  /**
     * whether agent emits functional item notifications.
     */

    @Override
    public boolean isFunctionalItemNotificationEnabled ( )
    {
        return functionalItemNotificationEnabled;
    }

    /**
     * whether agent emits functional item notifications.
     */

    @Override
    public void setFunctionalItemNotificationEnabled ( boolean functionalItemNotificationEnabled )
    {
        this.functionalItemNotificationEnabled = functionalItemNotificationEnabled;
    }



  /**
   * whether agent emits rule and ruleset notifications.
   */
    @Override
    public boolean isRuleNotificationEnabled ( )
    {
        return ruleNotificationEnabled;
    }

    /**
     * whether agent emits rule and ruleset notifications.
     */

    @Override
    public void setRuleNotificationEnabled ( boolean ruleNotificationEnabled )
    {
        this.ruleNotificationEnabled = ruleNotificationEnabled;
    }



  /**
   * whether agent emits statement notifications.
   */
    @Override
    public boolean isStatementExecutionNotificationEnabled ( )
    {
        return statementExecutionNotificationEnabled;
    }

    /**
     * whether agent emits statement notifications.
     */

    @Override
    public void setStatementExecutionNotificationEnabled ( boolean statementExecutionNotificationEnabled )
    {
        this.statementExecutionNotificationEnabled = statementExecutionNotificationEnabled;
    }



  /**
   * whether agent emits object notifications.
   */

    @Override
    public boolean isObjectNotificationEnabled ( )
    {
        return objectNotificationEnabled;
    }

    /**
     * whether agent emits object notifications.
     */

    @Override
    public void setObjectNotificationEnabled ( boolean objectNotificationEnabled )
    {
        this.objectNotificationEnabled = objectNotificationEnabled;
    }



  /**
   * whether agent emits property notifications.
   */

    @Override
    public boolean isPropertyNotificationEnabled ( )
    {
        return propertyNotificationEnabled;
    }

    /**
     * whether agent emits property notifications.
     */

    @Override
    public void setPropertyNotificationEnabled ( boolean propertyNotificationEnabled )
    {
        this.propertyNotificationEnabled = propertyNotificationEnabled;
    }



  /**
   * whether agent emits external access notifications.
     */

    @Override
    public boolean isExternalAccessNotificationEnabled ( )
    {
        return externalAccessNotificationEnabled;
    }

    /**
     * whether agent emits external access notifications.
     */

    @Override
    public void setExternalAccessNotificationEnabled ( boolean externalAccessNotificationEnabled )
    {
        this.externalAccessNotificationEnabled = externalAccessNotificationEnabled;
    }



  /**
   * whether agent emits ruleflow notifications.
     */

    @Override
    public boolean isRuleflowNotificationEnabled ( )
    {
        return ruleflowNotificationEnabled;
    }

    /**
     * whether agent emits ruleflow notifications.
     */

    @Override
    public void setRuleflowNotificationEnabled ( boolean ruleflowNotificationEnabled )
    {
        this.ruleflowNotificationEnabled = ruleflowNotificationEnabled;
    }



  /**
   * whether notifications about the end of a notifiable item should be ignored.
     */

    @Override
    public boolean getInhibitEndNotification ( )
    {
        return inhibitEndNotification;
    }

    /**
     * Setting false lets each end code fall through to its category's start-event handling, still
     * subject to that category's flag and filter.
     */
    @Override
    public void setInhibitEndNotification ( boolean inhibitEndNotification )
    {
        this.inhibitEndNotification = inhibitEndNotification;
    }


  // ----------------------- Other Public Methods -----------------------------

  /**
   * enable all rule notifications.
     */

    @Override
    public void enableAllRuleNotifications ()
  {
    // This turns on all seven categories but leaves inhibitEndNotification as it is, so end codes
    // stay dropped unless it is cleared separately.
    this.setFunctionalItemNotificationEnabled( true );
    this.setRuleNotificationEnabled( true );
    this.setStatementExecutionNotificationEnabled( true );
    this.setObjectNotificationEnabled( true );
    this.setPropertyNotificationEnabled( true );
    this.setExternalAccessNotificationEnabled ( true );
    this.setRuleflowNotificationEnabled( true );
  }

    /**
         * disable all rule notifications.
         */

    @Override
    public void disableAllRuleNotifications()
  {
    // This clears every category flag but leaves the master switch, the end-code setting and any
    // cached filters as they are.
    this.setFunctionalItemNotificationEnabled( false );
    this.setRuleNotificationEnabled( false );
    this.setStatementExecutionNotificationEnabled( false );
    this.setObjectNotificationEnabled( false );
    this.setPropertyNotificationEnabled( false );
      this.setExternalAccessNotificationEnabled( false );
    this.setRuleflowNotificationEnabled( false );
  }

  /**
   * is the notification accepted for publication? 
   * @param rsEvent the managed notification.
   */
  protected boolean isFunctionalEventAccepted ( EventObject rsEvent )
  {
    boolean accepted = true;    
    // The filter is built once, on the first check that gets here, and then kept for every later
    // event. With no factory nothing is built and every event in this category is accepted.
    if ( null == functionalEventFilter &&
          null !=  functionalNotificationFilterFactory ) {
      functionalEventFilter = functionalNotificationFilterFactory.newEventFilter();
    }

    if ( null != functionalEventFilter ) {
        accepted = functionalEventFilter.isEventEnabled( rsEvent );
    }
    return accepted;
  }

  /**
   * is the notification accepted for publication? 
   * @param rsEvent the managed notification.
   */
  protected boolean isRuleEventAccepted ( EventObject rsEvent )
  {
    // This follows the same build-once rule as the functional filter. Its result also decides
    // ruleset codes 16 to 19.
    boolean accepted = true;
                
                if ( null == ruleEventFilter &&
                         null !=  ruleNotificationFilterFactory ) {
      ruleEventFilter = ruleNotificationFilterFactory.newEventFilter();
    }

                if ( null != ruleEventFilter ) {
        accepted = ruleEventFilter.isEventEnabled( rsEvent );
    }
    return accepted;
  }

  /**
   * is the notification accepted for publication? 
   * @param rsEvent the managed notification.
   */
  protected boolean isStatementEventAccepted ( EventObject rsEvent )
  {
    boolean accepted = true;
                
                if ( null == statementEventFilter && null != statementNotificationFilterFactory ) {
      statementEventFilter = statementNotificationFilterFactory.newEventFilter();
    }

                if ( null != statementEventFilter ) {
        accepted = statementEventFilter.isEventEnabled( rsEvent );
    }
    return accepted;
  }


  /**
   * is the notification accepted for publication? 
   * @param rsEvent the managed notification.
   */
  protected boolean isObjectEventAccepted ( EventObject rsEvent )
  {
    boolean accepted = true;    
    if ( null == objectEventFilter && null != objectNotificationFilterFactory ) {
      objectEventFilter = objectNotificationFilterFactory.newEventFilter();
    }

    if ( null != objectEventFilter ) {
        accepted = objectEventFilter.isEventEnabled( rsEvent );
    }
    return accepted;
  }

  /**
   * is the notification accepted for publication? 
   * @param rsEvent the managed notification.
   */
  protected boolean isPropertyEventAccepted ( EventObject rsEvent )
  {
    boolean accepted = true;    
    if ( null == propertyEventFilter && null != propertyNotificationFilterFactory ) {
      propertyEventFilter = propertyNotificationFilterFactory.newEventFilter();
    }

    if ( null != propertyEventFilter ) {
        accepted = propertyEventFilter.isEventEnabled( rsEvent );
    }
    return accepted;
  }


  /**
   * is the notification accepted for publication? 
   * @param rsEvent the managed notification.
   */
  protected boolean isExternalAccessEventAccepted ( EventObject rsEvent )
  {
    boolean accepted = true;    
    if ( null == externalAccessEventFilter && null != externalAccessNotificationFilterFactory ) {
      externalAccessEventFilter = externalAccessNotificationFilterFactory.newEventFilter();
    }

    if ( null != externalAccessEventFilter ) {
        accepted = externalAccessEventFilter.isEventEnabled( rsEvent );
    }
    return accepted;
  }

  /**
   * is the notification accepted for publication? 
   * @param rsEvent the managed notification.
   */
  protected boolean isRuleflowEventAccepted ( EventObject rsEvent )
  {
    boolean accepted = true;    
    if ( null == ruleflowEventFilter && null != ruleflowNotificationFilterFactory ) {
      ruleflowEventFilter = ruleflowNotificationFilterFactory.newEventFilter();
    }

    if ( null != ruleflowEventFilter ) {
        accepted = ruleflowEventFilter.isEventEnabled( rsEvent );
    }
    return accepted;
  }

  // ------------------- Event filter factories --------

  /**
    * @return NdEventFilterFactory configuration for functional item events.
    */
    @Override
    public NdEventFilterFactory getFunctionalNotificationFilterFactory () {
      return functionalNotificationFilterFactory;
    }

   /**
    * @param functionalNotificationFilterFactory configuration for functional item events.
    */
    @Override
    public void setFunctionalNotificationFilterFactory (NdEventFilterFactory functionalNotificationFilterFactory) {
      // This only takes effect if no functional filter has been built yet, because an already
      // cached filter is never replaced. The same holds for every factory setter below.
      this.functionalNotificationFilterFactory = functionalNotificationFilterFactory;
    }


   /**
    * @return NdEventFilterFactory configuration for rule and ruleset events.
    */
    @Override
    public NdEventFilterFactory getRuleNotificationFilterFactory () {
      return ruleNotificationFilterFactory;
    }

   /**
    * @param ruleNotificationFilterFactory configuration for rule and ruleset events.
    */
    @Override
    public void setRuleNotificationFilterFactory (NdEventFilterFactory ruleNotificationFilterFactory) {
      this.ruleNotificationFilterFactory = ruleNotificationFilterFactory;
    }


   /**
    * @return NdEventFilterFactory configuration for statement execution events.
    */
    @Override
    public NdEventFilterFactory getStatementNotificationFilterFactory () {
      return statementNotificationFilterFactory;
    }

   /**
    * @param statementNotificationFilterFactory configuration for statement execution events.
    */
    @Override
    public void setStatementNotificationFilterFactory (NdEventFilterFactory statementNotificationFilterFactory) {
      this.statementNotificationFilterFactory = statementNotificationFilterFactory;
    }


   /**
    * @return NdEventFilterFactory configuration for object events.
    */
    @Override
    public NdEventFilterFactory getObjectNotificationFilterFactory () {
      return objectNotificationFilterFactory;
    }

   /**
    * @param objectNotificationFilterFactory configuration for object events.
    */
    @Override
    public void setObjectNotificationFilterFactory (NdEventFilterFactory objectNotificationFilterFactory) {
      this.objectNotificationFilterFactory = objectNotificationFilterFactory;
    }


   /**
    * @return NdEventFilterFactory configuration for property events.
    */
    @Override
    public NdEventFilterFactory getPropertyNotificationFilterFactory () {
      return propertyNotificationFilterFactory;
    }

   /**
    * @param propertyNotificationFilterFactory configuration for property events.
    */
    @Override
    public void setPropertyNotificationFilterFactory (NdEventFilterFactory propertyNotificationFilterFactory) {
      this.propertyNotificationFilterFactory = propertyNotificationFilterFactory;
    }


   /**
    * @return NdEventFilterFactory configuration for external access events.
    */
    @Override
    public NdEventFilterFactory getExternalAccessNotificationFilterFactory () {
      return externalAccessNotificationFilterFactory;
    }

   /**
    * @param externalAccessNotificationFilterFactory configuration for external access events.
    */
    @Override
    public void setExternalAccessNotificationFilterFactory (NdEventFilterFactory externalAccessNotificationFilterFactory) {
      this.externalAccessNotificationFilterFactory = externalAccessNotificationFilterFactory;
    }


   /**
    * @return NdEventFilterFactory configuration for ruleflow events.
    */
    @Override
    public NdEventFilterFactory getRuleflowNotificationFilterFactory () {
      return ruleflowNotificationFilterFactory;
    }

   /**
    * @param ruleflowNotificationFilterFactory  configuration for ruleflow events.
    */
    @Override
    public void setRuleflowNotificationFilterFactory (NdEventFilterFactory ruleflowNotificationFilterFactory) {
      this.ruleflowNotificationFilterFactory = ruleflowNotificationFilterFactory;
    }

}
