/*
 * Base for monitors that turn events into log entries. Subclasses supply logger lookup, a level
 * for each event and the message text. logEvent checks the enabled flag, compares the event's
 * level with the optional threshold, and only then builds the message and writes it. setLoggerName
 * must run before any event is written, because it is the only place the logger is resolved. An
 * optional filter factory yields one event filter, created lazily, that subclasses consult through
 * isEventEnabled.
 */
package com.quarilix.server.logging;

import com.quarilix.dynobj.xml.NdConfigurationRuntimeException;
import com.quarilix.server.config.NdEventFilterFactory;
import com.quarilix.server.util.NdEventFilter;
import com.quarilix.util.logging.NdLogLevel;
import com.quarilix.util.logging.NdLogger;

import java.util.EventObject;

public abstract class NdLoggingMonitorBase {

  private NdLogger logger;

  /**
   * Search for and optionally resolve named logger to be used for this type of logging.
   * @param loggerName name of logger
   * @return the found logger; null if not found
   */
  protected abstract NdLogger getRegisteredLogger(String loggerName);

  /**
   * Returns a log level assigned to the event to be logged
   */
  protected abstract NdLogLevel getLogLevel(EventObject event);

  /**
   * Returns a log message based on the logged event
   */
  protected abstract String getLogMessage(EventObject event);

  /**
   * Looks up the logger for the current name; throws a configuration error when lookup by the
   * current name returns null.
   */
  private NdLogger resolveLogger() {
    NdLogger found = getRegisteredLogger(loggerName);
    if (found == null) {
      throw new NdConfigurationRuntimeException(NdStrings.formatArg("LOGGER_NOT_FOUND", loggerName));
    }
    return found;
  }

  private void writeLog(NdLogLevel logLevel, String eventMessage, Object logContext) {
    // logger is assigned only in setLoggerName, so writing before a name is set has no logger to
    // use.
    logger.log(logLevel, eventMessage, logContext);
  }

  protected static boolean isLogLevelEnabled(NdLogLevel logLevel, NdLogLevel loggerLogLevel) {
    // Enabled when logLevel's int value does not exceed loggerLogLevel's. This is the reverse
    // operand order of isLevelLoggable, which puts the threshold on the left.
    return logLevel.intValue() <= loggerLogLevel.intValue();
  }

  protected void logEvent(EventObject event) {
    logEvent(event, null);
  }

  private boolean isLevelLoggable(NdLogLevel logLevel) {
    boolean loggable = true;
    // With no threshold set, every level passes. Otherwise the event level's int value must be at
    // least the threshold's.
    if (this.logLevel != null) {
      loggable = this.logLevel.intValue() <= logLevel.intValue();
    }
    return loggable;
  }

  protected void logEvent(EventObject event, Object context) {
    // A disabled monitor returns before getLogLevel, so subclasses are not asked for a level or a
    // message.
    if (!enabled) return;

    NdLogLevel logLevel = getLogLevel(event);
    if (isLevelLoggable(logLevel)) {
      writeLog(logLevel, getLogMessage(event), context);
    }
  }

  private String loggerName;

  public String getLoggerName() {
    return this.loggerName;
  }

  public void setLoggerName(String loggerName) {
    this.loggerName = loggerName;
    // A name with no registered logger throws here after loggerName has already changed, so the
    // previous logger stays in use under the new name.
    logger = resolveLogger();
  }

  private NdLogLevel logLevel;

  public String getLogLevel() {
    String sLogLevel;
    // When unset, INFO's name is reported even though isLevelLoggable treats an unset threshold as
    // pass-all. When set, toString is used rather than getName.
    if (logLevel == null) {
      sLogLevel = NdLogLevel.INFO.getName();
    } else {
      sLogLevel = logLevel.toString();
    }
    return sLogLevel;
  }

  public void setLogLevel(String logLevelName) throws IllegalArgumentException {
    logLevel = NdLogLevel.parse(logLevelName);
  }

  protected NdLogLevel getParsedLogLevel() {
    // Calling this fills in an INFO threshold when none was set. From then on, isLevelLoggable
    // filters against INFO instead of passing every level.
    if (logLevel == null) logLevel = NdLogLevel.parse(getLogLevel());
    return this.logLevel;
  }

  private boolean enabled = true;

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean logging) {
    this.enabled = logging;
  }

  private NdEventFilterFactory eventFilterFactory;

  public NdEventFilterFactory getNdEventFilterFactory() {
    return eventFilterFactory;
  }

  public void setNdEventFilterFactory(NdEventFilterFactory eventFilterFactory) {
    this.eventFilterFactory = eventFilterFactory;
  }

  private NdEventFilter eventFilter;

  protected boolean isEventEnabled(EventObject event) {
    boolean loggable = true;
    // Without a filter, every event counts as enabled.
    if (getEventFilter() != null) {
      loggable = getEventFilter().isEventEnabled(event);
    }
    return loggable;
  }

  protected NdEventFilter getEventFilter() {
    // The filter is built once, on first use, and only if a factory is set. Replacing the factory
    // later does not replace a filter that already exists.
    if (eventFilter == null && eventFilterFactory != null) {
      eventFilter = eventFilterFactory.newEventFilter();
    }
    return eventFilter;
  }

  private String name;

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
