/*
 * Logs rules service agent events by numeric event code. onServiceAgentEvent applies three gates
 * in order: the inherited event filter, a category flag chosen by the code, and an optional switch
 * that suppresses certain codes. getLogLevel maps each code to a level, and those level groups do
 * not match the category groups. Codes -1 and 37 are always enabled at INFO. Codes outside -1 to
 * 37 are never enabled and get a null level.
 */
package com.quarilix.server.logging;

import com.quarilix.server.base.NdMonitoredServiceAgent;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceAgentEvent;
import com.quarilix.server.base.NdServiceAgentListener;
import com.quarilix.server.rules.NdRulesServiceAgentEvent;
import com.quarilix.util.logging.NdLogLevel;

import java.util.EventObject;

public class NdRulesServiceAgentLoggingMonitor extends NdServiceSessionLoggingMonitorBase
  implements NdServiceAgentListener {

  public NdRulesServiceAgentLoggingMonitor(NdServer server, NdService service) {
    super(server, service);
  }

  protected NdLogLevel getLogLevel(EventObject event) {
    NdLogLevel logLevel = null;
    // Example: code 27 falls under the ruleflow flag with 25, yet it logs at FINER while 25 logs
    // at FINE. Each code -1 to 37 has a level here, and any other code yields null.
    switch (((NdRulesServiceAgentEvent) event).getEventCode()) {
      case -1:
      case 37:
        logLevel = NdLogLevel.INFO;
        break;

      case 0:
      case 1:
      case 2:
      case 3:
        logLevel = NdLogLevel.FINER;
        break;

      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
        logLevel = NdLogLevel.FINEST;
        break;

      case 11:
      case 12:
      case 13:
        logLevel = NdLogLevel.FINEST;
        break;

      case 14:
      case 15:
        logLevel = NdLogLevel.FINE;
        break;

      case 16:
      case 17:
      case 18:
      case 19:
        logLevel = NdLogLevel.FINER;
        break;

      case 20:
      case 21:
      case 22:
        logLevel = NdLogLevel.FINEST;
        break;

      case 23:
      case 24:
        logLevel = NdLogLevel.FINEST;
        break;

      case 25:
      case 26:
      case 29:
      case 30:
      case 35:
      case 36:
        logLevel = NdLogLevel.FINE;
        break;

      case 27:
      case 28:
      case 34:
        logLevel = NdLogLevel.FINER;
        break;

      case 31:
      case 32:
      case 33:
        logLevel = NdLogLevel.FINEST;
        break;

      default:
        break;
    }
    return logLevel;
  }

  protected String getLogMessage(EventObject event) {
    // The level is looked up again here and must be non-null. onServiceAgentEvent enables only
    // codes that getLogLevel maps.
    StringBuffer sb = new StringBuffer("[" + getLogLevel(event).getName() + "] ");
    sb.append(((NdRulesServiceAgentEvent) event).getMessage());
    return sb.toString();
  }

  public void onServiceAgentEvent(NdServiceAgentEvent event) {
    // Events the filter rejects return before the cast to NdRulesServiceAgentEvent.
    if (!isEventEnabled(event)) {
      return;
    }

    // enabled starts false, so codes outside -1 to 37 fall to default and are never logged.
    boolean enabled = false;
    NdRulesServiceAgentEvent rseaEvent = (NdRulesServiceAgentEvent) event;
    switch (rseaEvent.getEventCode()) {
      case -1:
      case 37:
        enabled = true;
        break;

      case 0:
      case 1:
      case 2:
      case 3:
      // Codes 16 to 19 share the rule flag with 0 to 3 and also log at FINER.
      case 16:
      case 17:
      case 18:
      case 19:
        if (ruleEventLoggingEnabled) {
          enabled = true;
        }
        break;

      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
        if (objectEventLoggingEnabled) {
          enabled = true;
        }
        break;

      case 11:
      case 12:
      case 13:
        // Example: code 12 is logged only while propertyEventLoggingEnabled is true, and at
        // FINEST.
        if (propertyEventLoggingEnabled) {
          enabled = true;
        }
        break;

      case 14:
      case 15:
        if (functionalItemEventLoggingEnabled) {
          enabled = true;
        }
        break;

      case 20:
      case 21:
      case 22:
        if (externalAccessEventLoggingEnabled) {
          enabled = true;
        }
        break;

      case 23:
      case 24:
        if (statementExecutionLoggingEnabled) {
          enabled = true;
        }
        break;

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
        if (ruleflowEventLoggingEnabled) {
          enabled = true;
        }
        break;

      default:
        break;
    }

    // This check runs after the category decision and can only turn logging off. Codes 3, 10, 15,
    // 19 and 24 are the highest codes of their groups. Example: code 24 with statement logging on
    // and this flag on is not logged, while 13, 22 and 36 are unaffected.
    if (inhibitEndEventLogging) {
      switch (rseaEvent.getEventCode()) {
        case 3:
        case 10:
        case 15:
        case 19:
        case 24:
          enabled = false;
          break;
        default:
          break;
      }
    }

    if (enabled) {
      // The base then checks the monitor's enabled flag and level threshold before writing.
      logEvent(rseaEvent);
    }
  }

  /**
   * The category flags default to true and suppression defaults to false, so by default every code
   * from -1 to 37 reaches logEvent.
   */
  private boolean functionalItemEventLoggingEnabled = true;
  private boolean ruleEventLoggingEnabled = true;
  private boolean statementExecutionLoggingEnabled = true;
  private boolean objectEventLoggingEnabled = true;
  private boolean propertyEventLoggingEnabled = true;
  private boolean externalAccessEventLoggingEnabled = true;
  private boolean ruleflowEventLoggingEnabled = true;
  private boolean inhibitEndEventLogging = false;

  public boolean isFunctionalItemEventLoggingEnabled() {
    return functionalItemEventLoggingEnabled;
  }

  public void setFunctionalItemEventLoggingEnabled(boolean enabled) {
    this.functionalItemEventLoggingEnabled = enabled;
  }

  public boolean isRuleEventLoggingEnabled() {
    return ruleEventLoggingEnabled;
  }

  public void setRuleEventLoggingEnabled(boolean enabled) {
    this.ruleEventLoggingEnabled = enabled;
  }

  public boolean isStatementExecutionLoggingEnabled() {
    return statementExecutionLoggingEnabled;
  }

  public void setStatementExecutionLoggingEnabled(boolean enabled) {
    this.statementExecutionLoggingEnabled = enabled;
  }

  public boolean isObjectEventLoggingEnabled() {
    return objectEventLoggingEnabled;
  }

  public void setObjectEventLoggingEnabled(boolean enabled) {
    this.objectEventLoggingEnabled = enabled;
  }

  public boolean isPropertyEventLoggingEnabled() {
    return propertyEventLoggingEnabled;
  }

  public void setPropertyEventLoggingEnabled(boolean enabled) {
    this.propertyEventLoggingEnabled = enabled;
  }

  public boolean isExternalAccessEventLoggingEnabled() {
    return externalAccessEventLoggingEnabled;
  }

  public void setExternalAccessEventLoggingEnabled(boolean enabled) {
    this.externalAccessEventLoggingEnabled = enabled;
  }

  public boolean isRuleflowEventLoggingEnabled() {
    return ruleflowEventLoggingEnabled;
  }

  public void setRuleflowEventLoggingEnabled(boolean enabled) {
    this.ruleflowEventLoggingEnabled = enabled;
  }

  public boolean isInhibitEndEventLogging() {
    return inhibitEndEventLogging;
  }

  public void setInhibitEndEventLogging(boolean enabled) {
    this.inhibitEndEventLogging = enabled;
  }

  NdMonitoredServiceAgent monitoredAgent;
}
