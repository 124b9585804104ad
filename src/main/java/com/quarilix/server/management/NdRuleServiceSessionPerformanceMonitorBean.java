/*
 * Declares a management bean that controls performance monitoring of rule service sessions. It
 * sets how often results are reported, whether plain and moving averages are kept, which kinds of
 * rule engine activity are timed, and which summaries reports include. It can narrow monitoring to
 * a client context, an entry point or a single session, names the timer implementation by class
 * name, and refers to its service bean by name.
 */
package com.quarilix.server.management;

public interface NdRuleServiceSessionPerformanceMonitorBean {
    // props
    public int getNotificationFrequency();
    /**
     * The frequency is a plain int; this interface fixes no unit or range for it.
     */
    public void setNotificationFrequency(int frequency);

    public int getMovingAverageSampleSize();
    /**
     * This is the window size that goes with the moving average flag below.
     */
    public void setMovingAverageSampleSize(int size);

    public boolean isMovingAverageEnabled();
    public void setMovingAverageEnabled(boolean enabled);

    /**
     * The plain average flag is separate from the moving average; resetAverage is the operation
     * offered to restart it.
     */
    public boolean isAverageEnabled();
    public void setAverageEnabled(boolean enabled);

    // operations
    public void resetAverage();

    // other
    public boolean isSingleSessionEnabled();
    /**
     * Single-session mode sits beside the client context and entry point identifiers below as a
     * way to narrow what is monitored.
     */
    public void setSingleSessionEnabled(boolean enabled);

    /**
     * This is read only, with no setter here, so the linked service bean name cannot be changed
     * through this interface.
     */
    public String getServiceMgmtBeanName();

    public boolean isDetailedPerformanceInfoEnabled();
    /**
     * Detailed information is a separate switch from the per-category gathering flags below.
     */
    public void setDetailedPerformanceInfoEnabled(boolean enabled);

    public String getClientContextId();
    /**
     * These identifiers are plain strings; this interface does not say what null or empty means.
     */
    public void setClientContextId(String id);

    public String getEntryPointId();
    public void setEntryPointId(String id);

    public String getTimerClass();
    /**
     * The timer is given as a class name string, not a Class object, so it is resolved by name
     * elsewhere.
     */
    public void setTimerClass(String className);

    // performance gathering options
    public boolean isFunctionalItemPerformanceGatheringEnabled();
    /**
     * The gathering flags cover the same seven categories as the notification flags in
     * NdRuleServiceSessionMgmtBean, each with its own is and set pair.
     */
    public void setFunctionalItemPerformanceGatheringEnabled(boolean enable);

    public boolean isRulePerformanceGatheringEnabled();
    public void setRulePerformanceGatheringEnabled(boolean enable);
    
    public boolean isStatementPerformanceGatheringEnabled();
    public void setStatementPerformanceGatheringEnabled(boolean enable);

    public boolean isObjectPerformanceGatheringEnabled();
    public void setObjectPerformanceGatheringEnabled(boolean enable);

    public boolean isPropertyPerformanceGatheringEnabled();
    public void setPropertyPerformanceGatheringEnabled(boolean enable);

    public boolean isExternalAccessPerformanceGatheringEnabled();
    public void setExternalAccessPerformanceGatheringEnabled(boolean enable);

    public boolean isRuleflowPerformanceGatheringEnabled();
    public void setRuleflowPerformanceGatheringEnabled(boolean enable);

    // performance summary notification options
    public boolean isStaticSummaryIncluded();
    /**
     * The static and dynamic summary flags choose what performance notifications include,
     * separately from what is gathered.
     */
    public void setStaticSummaryIncluded(boolean enabled);

    public boolean isDynamicSummaryIncluded();
    public void setDynamicSummaryIncluded(boolean enabled);

    /**
     * Bulk counterparts to the gathering setters above.
     */
    public void enablePerformanceGatheringOptions();
    public void disablePerformanceGatheringOptions();

    /**
     * Declares no checked exception.
     */
    public void delete();
}
