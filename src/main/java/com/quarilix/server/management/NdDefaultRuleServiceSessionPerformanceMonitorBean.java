/*
 * Collects performance events from rule script contexts for one service and publishes them as
 * management notifications: the raw event, a moving summary over the last few events, and an
 * overall running summary. Each incoming event is pushed into a fixed window of recent events
 * under the object's monitor, merged into whichever summaries are enabled, and counted so that
 * notifications go out only on every notificationFrequency-th event, after the monitor is
 * released. Gathering options live in a performance gathering config read lazily from the service
 * or created here, and every change to them resets both summaries and is handed to the service. A
 * nested filter decides by client context and entry point which sessions are gathered at all.
 */
package com.quarilix.server.management;

import com.quarilix.engines.perf.NdPerformanceItemAccumulator;
import com.quarilix.engines.rules.perf.NdMovingPerformanceItemAccumulator;
import com.quarilix.engines.rules.perf.NdOverallPerformanceItemAccumulator;
import com.quarilix.engines.rules.perf.NdScriptContextPerformanceEvent;
import com.quarilix.engines.rules.perf.NdScriptContextPerformanceListener;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceManagerEvent;
import com.quarilix.server.base.NdServiceManagerListener;
import com.quarilix.server.base.NdServiceSessionInitializationInfo;
import com.quarilix.server.base.NdServiceSessionPerformanceGatheringFilter;
import com.quarilix.server.deploy.NdStatelessServiceSessionInitializationInfo;
import com.quarilix.server.local.NdLocalService;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;
import com.quarilix.server.rules.NdRulesServiceConfig;
import com.quarilix.server.rules.NdRulesServicePerformanceGatheringConfig;

public class NdDefaultRuleServiceSessionPerformanceMonitorBean extends NdMgmtBeanBase implements NdRuleServiceSessionPerformanceMonitorBean, NdScriptContextPerformanceListener, NdServiceManagerListener {
  private final NdService service;
  private final String serviceMgmtBeanName;
  private final ClientEntryPointFilter sessionFilter;
  private boolean movingAverageEnabled;
  private boolean averageEnabled;
  private boolean singleSessionEnabled;
  private int notificationFrequency;
  /**
   * Counts events since the last notification and goes back to 0 each time a notification is due.
   */
  private int sampleCount;
  private int movingAverageSampleSize;
  /**
   * Cleared and set again by service reset events; isEnabled requires it to be true.
   */
  private boolean active = true;
  private NdMovingPerformanceItemAccumulator movingAccumulator;
  private NdOverallPerformanceItemAccumulator overallAccumulator;
  private NdScriptContextPerformanceEvent movingSummaryEvent;
  private NdScriptContextPerformanceEvent overallSummaryEvent;
  /**
   * Window of the most recent events with the newest in the last slot; it has
   * movingAverageSampleSize + 1 slots while the moving average is on and a single slot otherwise,
   * and resetAccumulators reallocates it empty.
   */
  private NdScriptContextPerformanceEvent recentEvents[];
  /**
   * Cached from the service config on first use; being transient it is null again after
   * deserialization and getGatheringConfig reloads it lazily.
   */
  private transient NdRulesServicePerformanceGatheringConfig gatheringConfig;
  private boolean detailedPerformanceInfoEnabled;

  public NdDefaultRuleServiceSessionPerformanceMonitorBean(NdServer server,
                                                           NdService service,
                                                           NdMgmtBeanPublisherFactory publisherFactory,
                                                           String serviceMgmtBeanName,
                                                           String clientContextId) {
    this(server, service, publisherFactory, serviceMgmtBeanName, clientContextId, null);
  }

  public NdDefaultRuleServiceSessionPerformanceMonitorBean(NdServer server, NdService service, NdMgmtBeanPublisherFactory publisherFactory,
      String serviceMgmtBeanName, String clientContextId, String entryPointId) {
    super(server, publisherFactory);
    this.service = service;
    this.serviceMgmtBeanName = serviceMgmtBeanName;
    this.sessionFilter = new ClientEntryPointFilter(clientContextId, entryPointId);
    this.movingAverageEnabled = true;
    this.notificationFrequency = 2;
    this.movingAverageSampleSize = 4;
    // Besides enabling functional item gathering, this call loads or creates the gathering config
    // and runs applyGatheringConfig, which first allocates recentEvents and the moving
    // accumulator, so events can only be accepted after it runs.
    setFunctionalItemPerformanceGatheringEnabled(true);
    // With the moving average on, isEnabled is true here, but updateMonitoring finds the config
    // already present and creates nothing.
    setActive(true);
  }

  /**
   * Only events for this bean's own service count. SERVICE_RESET_REQUESTED stops monitoring.
   * SERVICE_RESET restarts it with empty accumulators, discarding whatever was collected before.
   */
  public void onServiceManagerEvent(NdServiceManagerEvent event) {
    if (service.getServiceId().equals(event.getServiceId())) {
      if (event.getType() == NdServiceManagerEvent.SERVICE_RESET_REQUESTED) {
        synchronized (this) {
          active = false;
        }
      } else if (event.getType() == NdServiceManagerEvent.SERVICE_RESET) {
        synchronized (this) {
          active = true;
          // Both resets run inside one lock so a concurrent event cannot see a new window paired
          // with an old summary.
          resetAccumulators();
          resetAverage();
        }
      }
    }
  }

  // Merges the recent events into the given summary; without a summary yet, the latest event becomes it.
  private NdScriptContextPerformanceEvent mergeEvents(final NdScriptContextPerformanceEvent event, final NdPerformanceItemAccumulator accumulator) {
    NdScriptContextPerformanceEvent ret = null;
    if (event == null) {
      ret = recentEvents[recentEvents.length - 1];
    } else {
      // The accumulator merges the previous summary with the whole window array, which still has
      // null slots until the window fills; the dynamic summary is merged separately and attached
      // to the result.
      ret = (NdScriptContextPerformanceEvent) accumulator.mergeTrees(event, recentEvents);
      ret.setPerformanceDynamicSummary(accumulator.mergeDynamicPerformanceSummaries(event, recentEvents));
    }
    return ret;
  }

  public void onScriptContextPerformanceEvent(final NdScriptContextPerformanceEvent event) {
    boolean sendMovingNotification = false;
    boolean sendNotification = false;
    NdScriptContextPerformanceEvent movingSummary = null;
    NdScriptContextPerformanceEvent overallSummary = null;
    synchronized (this) {
      // The window shifts left only when a moving accumulator exists; with the moving average off
      // the array has one slot and the new event simply overwrites it.
      if (movingAccumulator != null) System.arraycopy(recentEvents, 1, recentEvents, 0, recentEvents.length - 1);
      recentEvents[recentEvents.length - 1] = event;
      if (averageEnabled) {
        overallSummaryEvent = mergeEvents(overallSummaryEvent, overallAccumulator);
      }
      if (movingAverageEnabled) {
        movingSummaryEvent = mergeEvents(movingSummaryEvent, movingAccumulator);
        // Trace with sample size 4: the window has 5 slots and each event enters at index 4, so
        // after e1..e4 it reads [null, e1, e2, e3, e4] and slot 1 is first non-null, meaning a
        // moving notification needs a full window. With sample size 1 slot 1 holds the newest
        // event, so this is always true.
        sendMovingNotification = recentEvents[1] != null;
      }
      ++sampleCount;
      // With the default frequency 2, events 1 to 4 give counts 1, 0 (notify), 1, 0 (notify);
      // setNotificationFrequency keeps the divisor at least 1 so the modulo never divides by zero.
      if (sampleCount % notificationFrequency == 0) {
        sendNotification = true;
        sampleCount = 0;
        if (movingAverageEnabled && sendMovingNotification) {
          movingSummary = movingSummaryEvent;
        }
        if (averageEnabled) {
          overallSummary = overallSummaryEvent;
        }
      }
    }
    // Publishing happens after the monitor is released, using the flags and summaries captured inside it.
    if (sendNotification) {
      // This flag is read outside the lock; when set, the raw event is published before any
      // summary.
      if (singleSessionEnabled) {
        sendNotification(event);
      }
      if (movingSummary != null) {
        sendNotification(movingSummary);
      }
      if (overallSummary != null) {
        sendNotification(overallSummary);
      }
    }
  }

  private void sendNotification(NdScriptContextPerformanceEvent event) {
    // The event's toString serves as the notification message, with the event itself attached.
    getNotificationPublisher().sendPerformanceStatisticsNotification(event.toString(), event);
  }

  private NdRuleServiceSessionPerformanceNotificationPublisher getNotificationPublisher() {
    // Assumes the publisher held by the base class is a session performance publisher; any other
    // type fails with ClassCastException.
    return (NdRuleServiceSessionPerformanceNotificationPublisher) getPublisher();
  }

  public String getBeanName() {
    // Built from the ServicePerformanceMonitorFor resource text with the service id description as
    // its argument.
    return NdStrings.formatWithArg("ServicePerformanceMonitorFor", service.getServiceId().getDescription());
  }

  public boolean isEnabled() {
    // True only while active and at least one of the three outputs (raw event, moving summary,
    // overall summary) is on.
    return isActive() && (isSingleSessionEnabled() || isMovingAverageEnabled() || isAverageEnabled());
  }

  /**
   * Removal is delegated to the owning service's management bean; the service must be a local
   * service whose management bean is the default implementation, or the casts fail.
   */
  public void delete() {
    ((NdDefaultServiceMgmtBean) ((NdLocalService) service).getServiceMgmtBean()).deleteSessionPerformanceMonitorBean(this);
  }

  public String getClientContextId() {
    return sessionFilter.getClientContextId();
  }

  /**
   * Changes the live filter returned by getFilter, so later sessions are matched against the new
   * value.
   */
  public void setClientContextId(String clientContextId) {
    sessionFilter.setClientContextId(clientContextId);
  }

  public String getEntryPointId() {
    return sessionFilter.getEntryPointId();
  }

  public void setEntryPointId(String entryPointId) {
    sessionFilter.setEntryPointId(entryPointId);
  }

  public String getServiceMgmtBeanName() {
    return serviceMgmtBeanName;
  }

  public int getNotificationFrequency() {
    return notificationFrequency;
  }

  public void setNotificationFrequency(int value) {
    // Values below 1 become 1, which makes every event trigger a notification.
    if (value < 1) {
      value = 1;
    }
    notificationFrequency = value;
  }

  /**
   * Rebuilds the window and moving accumulator to match the sample size and enabled flag and drops
   * the moving summary, so the moving average restarts from the next event; the overall summary is
   * untouched.
   */
  private void resetAccumulators() {
    synchronized (this) {
      if (movingAverageEnabled) {
        recentEvents = new NdScriptContextPerformanceEvent[movingAverageSampleSize + 1];
        movingAccumulator = new NdMovingPerformanceItemAccumulator(movingAverageSampleSize);
      } else {
        recentEvents = new NdScriptContextPerformanceEvent[1];
        movingAccumulator = null;
      }
      movingSummaryEvent = null;
    }
  }

  public int getMovingAverageSampleSize() {
    return movingAverageSampleSize;
  }

  public void setMovingAverageSampleSize(int movingAverageSampleSize) {
    // Clamped to at least 1, giving a two-slot window; only an actual change reallocates the
    // window and discards the events collected so far.
    if (movingAverageSampleSize < 1) {
      movingAverageSampleSize = 1;
    }
    if (this.movingAverageSampleSize != movingAverageSampleSize) {
      this.movingAverageSampleSize = movingAverageSampleSize;
      resetAccumulators();
    }
  }

  public boolean isMovingAverageEnabled() {
    return movingAverageEnabled;
  }

  public void setMovingAverageEnabled(boolean enabled) {
    // An unchanged value does nothing, so collected data survives a redundant set;
    // updateMonitoring runs after the lock is released.
    if (movingAverageEnabled != enabled) {
      synchronized (this) {
        movingAverageEnabled = enabled;
        resetAccumulators();
      }
      // Turning an output on may need a gathering config, which updateMonitoring loads or creates.
      updateMonitoring();
    }
  }

  public void resetAverage() {
    synchronized (this) {
      // The overall accumulator exists only while the average is enabled; clearing the summary
      // makes the next event start the overall summary afresh.
      if (averageEnabled) {
        overallAccumulator = new NdOverallPerformanceItemAccumulator();
      } else {
        overallAccumulator = null;
      }
      overallSummaryEvent = null;
    }
  }

  public boolean isAverageEnabled() {
    return averageEnabled;
  }

  public void setAverageEnabled(boolean averageEnabled) {
    if (this.averageEnabled != averageEnabled) {
      synchronized (this) {
        this.averageEnabled = averageEnabled;
        resetAverage();
      }
      updateMonitoring();
    }
  }

  public boolean isSingleSessionEnabled() {
    return singleSessionEnabled;
  }

  public void setSingleSessionEnabled(boolean enabled) {
    // No reset is done here because the raw event mode keeps no accumulator.
    if (singleSessionEnabled != enabled) {
      singleSessionEnabled = enabled;
      updateMonitoring();
    }
  }

  public boolean isDetailedPerformanceInfoEnabled() {
    return detailedPerformanceInfoEnabled;
  }

  public void setDetailedPerformanceInfoEnabled(boolean detailedPerformanceInfoEnabled) {
    this.detailedPerformanceInfoEnabled = detailedPerformanceInfoEnabled;
  }

  private boolean isActive() {
    return active;
  }

  private void setActive(boolean active) {
    this.active = active;
    updateMonitoring();
  }

  private void updateMonitoring() {
    // A config is created only when monitoring is enabled and the service has none either; an
    // existing service config is reused as is.
    if (isEnabled()) {
      if (getGatheringConfig() == null) {
        createGatheringConfig();
      }
    }
  }

  public String getTimerClass() {
    // null means the service had no gathering config and none has been created yet.
    return (getGatheringConfig() == null) ? null : getGatheringConfig().getTimerClass();
  }

  public void setTimerClass(String timerClass) {
    // Every option setter follows this order: make sure a config exists, change the one option,
    // then applyGatheringConfig, which resets both summaries and hands the config to the service.
    // When the config is created here it is applied once inside createGatheringConfig and again
    // after the change.
    if (getGatheringConfig() == null) {
      createGatheringConfig();
    }
    gatheringConfig.setTimerClass(timerClass);
    applyGatheringConfig();
  }

  public boolean isFunctionalItemPerformanceGatheringEnabled() {
    // Each option getter reports false when no config exists, without creating one.
    return (getGatheringConfig() == null) ? false : getGatheringConfig().isFunctionalItemPerformanceGatheringEnabled();
  }

  public void setFunctionalItemPerformanceGatheringEnabled(boolean value) {
    if (getGatheringConfig() == null) {
      createGatheringConfig();
    }
    gatheringConfig.setFunctionalItemPerformanceGatheringEnabled(value);
    applyGatheringConfig();
  }

  public boolean isRulePerformanceGatheringEnabled() {
    return (getGatheringConfig() == null) ? false : getGatheringConfig().isRulePerformanceGatheringEnabled();
  }

  public void setRulePerformanceGatheringEnabled(boolean value) {
    if (getGatheringConfig() == null) {
      createGatheringConfig();
    }
    gatheringConfig.setRulePerformanceGatheringEnabled(value);
    applyGatheringConfig();
  }

  public boolean isStatementPerformanceGatheringEnabled() {
    return (getGatheringConfig() == null) ? false : getGatheringConfig().isStatementPerformanceGatheringEnabled();
  }

  public void setStatementPerformanceGatheringEnabled(boolean value) {
    if (getGatheringConfig() == null) {
      createGatheringConfig();
    }
    gatheringConfig.setStatementPerformanceGatheringEnabled(value);
    applyGatheringConfig();
  }

  public boolean isObjectPerformanceGatheringEnabled() {
    return (getGatheringConfig() == null) ? false : getGatheringConfig().isObjectPerformanceGatheringEnabled();
  }

  public void setObjectPerformanceGatheringEnabled(boolean value) {
    if (getGatheringConfig() == null) {
      createGatheringConfig();
    }
    gatheringConfig.setObjectPerformanceGatheringEnabled(value);
    applyGatheringConfig();
  }

  public boolean isPropertyPerformanceGatheringEnabled() {
    return (getGatheringConfig() == null) ? false : getGatheringConfig().isPropertyPerformanceGatheringEnabled();
  }

  public void setPropertyPerformanceGatheringEnabled(boolean value) {
    if (getGatheringConfig() == null) {
      createGatheringConfig();
    }
    gatheringConfig.setPropertyPerformanceGatheringEnabled(value);
    applyGatheringConfig();
  }

  public boolean isExternalAccessPerformanceGatheringEnabled() {
    return (getGatheringConfig() == null) ? false : getGatheringConfig().isExternalAccessPerformanceGatheringEnabled();
  }

  public void setExternalAccessPerformanceGatheringEnabled(boolean value) {
    if (getGatheringConfig() == null) {
      createGatheringConfig();
    }
    gatheringConfig.setExternalAccessPerformanceGatheringEnabled(value);
    applyGatheringConfig();
  }

  public boolean isRuleflowPerformanceGatheringEnabled() {
    return (getGatheringConfig() == null) ? false : getGatheringConfig().isRuleflowPerformanceGatheringEnabled();
  }

  public void setRuleflowPerformanceGatheringEnabled(boolean value) {
    if (getGatheringConfig() == null) {
      createGatheringConfig();
    }
    gatheringConfig.setRuleflowPerformanceGatheringEnabled(value);
    applyGatheringConfig();
  }

  public boolean isStaticSummaryIncluded() {
    return (getGatheringConfig() == null) ? false : getGatheringConfig().isStaticSummaryIncluded();
  }

  public void setStaticSummaryIncluded(boolean value) {
    if (getGatheringConfig() == null) {
      createGatheringConfig();
    }
    gatheringConfig.setStaticSummaryIncluded(value);
    applyGatheringConfig();
  }

  public boolean isDynamicSummaryIncluded() {
    return (getGatheringConfig() == null) ? false : getGatheringConfig().isDynamicSummaryIncluded();
  }

  public void setDynamicSummaryIncluded(boolean value) {
    if (getGatheringConfig() == null) {
      createGatheringConfig();
    }
    gatheringConfig.setDynamicSummaryIncluded(value);
    applyGatheringConfig();
  }

  public void enablePerformanceGatheringOptions() {
    if (getGatheringConfig() == null) {
      createGatheringConfig();
    }
    // Sets all nine options, both summary flags included; disablePerformanceGatheringOptions does
    // the same with false.
    setAllGatheringOptions(true);
    applyGatheringConfig();
  }

  public void disablePerformanceGatheringOptions() {
    if (getGatheringConfig() == null) {
      createGatheringConfig();
    }
    setAllGatheringOptions(false);
    applyGatheringConfig();
  }

  private NdRulesServicePerformanceGatheringConfig getGatheringConfig() {
    if (gatheringConfig == null) {
      // Loaded only while the field is null; the casts require a local service whose config is a
      // rules service config.
      gatheringConfig = ((NdRulesServiceConfig) ((NdLocalService) service).getConfig()).getRulesServicePerformanceGatheringConfig();
    }
    return gatheringConfig;
  }

  private NdRulesServicePerformanceGatheringConfig createGatheringConfig() {
    // A new config starts with both summary flags on and the other options at the config's own
    // defaults; it replaces any cached config and is applied at once.
    gatheringConfig = new NdRulesServicePerformanceGatheringConfig();
    gatheringConfig.setDynamicSummaryIncluded(true);
    gatheringConfig.setStaticSummaryIncluded(true);
    applyGatheringConfig();
    return gatheringConfig;
  }

  private void setAllGatheringOptions(final boolean enabled) {
    gatheringConfig.setDynamicSummaryIncluded(enabled);
    gatheringConfig.setExternalAccessPerformanceGatheringEnabled(enabled);
    gatheringConfig.setFunctionalItemPerformanceGatheringEnabled(enabled);
    gatheringConfig.setObjectPerformanceGatheringEnabled(enabled);
    gatheringConfig.setPropertyPerformanceGatheringEnabled(enabled);
    gatheringConfig.setRuleflowPerformanceGatheringEnabled(enabled);
    gatheringConfig.setRulePerformanceGatheringEnabled(enabled);
    gatheringConfig.setStatementPerformanceGatheringEnabled(enabled);
    gatheringConfig.setStaticSummaryIncluded(enabled);
  }

  private void applyGatheringConfig() {
    // Summaries collected under the previous options are discarded before the service receives the
    // config.
    resetAccumulators();
    resetAverage();
    ((NdLocalService) service).setRulesServicePerformanceGatheringConfig(gatheringConfig);
  }

  public NdServiceSessionPerformanceGatheringFilter getFilter() {
    // The live filter is returned, so this bean's context and entry point setters take effect
    // through it.
    return sessionFilter;
  }

  /**
   * Selects sessions for gathering by client context id and, for stateless sessions only, by entry
   * point id; a null field on the filter matches anything.
   */
  private static final class ClientEntryPointFilter implements NdServiceSessionPerformanceGatheringFilter {
    private String clientContextId;
    private String entryPointId;

    ClientEntryPointFilter(final String clientContextId, final String entryPointId) {
      this.clientContextId = clientContextId;
      this.entryPointId = entryPointId;
    }

    public boolean isPerformanceGatheringRequested(NdServiceSessionInitializationInfo info) {
      // A null client context id accepts every session; otherwise the session's id must be
      // non-null and equal.
      boolean ret = clientContextId == null;
      if (!ret) {
        final String id = info.getClientContextId();
        ret = id != null && id.equals(clientContextId);
      }
      if (ret) {
        // Entry points are compared only for stateless session info. Example: filter (ctxA, e1)
        // accepts a stateless session ctxA/e1, rejects ctxA/e2, and accepts a non-stateless
        // session with ctxA whatever its entry point.
        if (info instanceof NdStatelessServiceSessionInitializationInfo) {
          final String entryId = ((NdStatelessServiceSessionInitializationInfo) info).getEntryPointId();
          ret = entryPointId == null || entryPointId.equals(entryId);
        }
      }
      return ret;
    }

    String getClientContextId() {
      return clientContextId;
    }

    void setClientContextId(final String value) {
      this.clientContextId = value;
    }

    String getEntryPointId() {
      return entryPointId;
    }

    void setEntryPointId(final String value) {
      this.entryPointId = value;
    }
  }
}
