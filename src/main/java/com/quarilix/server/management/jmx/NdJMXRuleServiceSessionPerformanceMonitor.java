/*
 * Exposes a rule service session performance monitor over JMX by implementing its MBean interface
 * and forwarding every attribute read, attribute write and operation to the wrapped monitor bean.
 * The adapter keeps no state of its own. The monitor bean given to the constructor is handed to
 * the notification base class, and each call fetches it back through getMonitorBean and casts it.
 * Values seen through JMX are therefore whatever the bean holds at the moment of the call, and any
 * validation or side effects of a setter happen in the bean, not here. The publisher passed in is
 * the object that creates this adapter and emits its notifications.
 */
package com.quarilix.server.management.jmx;

import com.quarilix.server.management.NdMgmtBeanPublisher;
import com.quarilix.server.management.NdRuleServiceSessionPerformanceMonitorBean;

/**
 * JMX service session performance monitor implementation.
 */
public class NdJMXRuleServiceSessionPerformanceMonitor extends NdJMXNotificationMgmt
    implements NdJMXRuleServiceSessionPerformanceMonitorMBean {
    /**
     * Accepts only the performance monitor bean type, which is the type getMonitorBean later casts
     * the stored bean back to. The base class receives it widened to the generic management bean,
     * together with the publisher.
     */
    public NdJMXRuleServiceSessionPerformanceMonitor(NdRuleServiceSessionPerformanceMonitorBean aMgmtBean, NdMgmtBeanPublisher aPublisher) {
        super((com.quarilix.server.management.NdMgmtBean) aMgmtBean, aPublisher);
    }

    @Override
    public void delete() {
        // Exposed as a JMX operation. The deletion itself, and whatever it implies for this
        // adapter's registration, is handled entirely by the monitor bean.
        getMonitorBean().delete();
    }

    @Override
    public String getClientContextId() {
        return getMonitorBean().getClientContextId();
    }

    @Override
    public void setClientContextId(String aClientContextId) {
        getMonitorBean().setClientContextId(aClientContextId);
    }

    @Override
    public String getEntryPointId() {
        return getMonitorBean().getEntryPointId();
    }

    @Override
    public void setEntryPointId(String anEntryPointId) {
        getMonitorBean().setEntryPointId(anEntryPointId);
    }

    @Override
    public String getServiceMgmtBeanName() {
        return getMonitorBean().getServiceMgmtBeanName();
    }

    @Override
    public int getNotificationFrequency() {
        return getMonitorBean().getNotificationFrequency();
    }

    /**
     * The parameter is named as a frequency in seconds. No range check happens here, so zero or
     * negative values reach the bean unchanged.
     */
    @Override
    public void setNotificationFrequency(int aFrequencyInSeconds) {
        getMonitorBean().setNotificationFrequency(aFrequencyInSeconds);
    }

    @Override
    public int getMovingAverageSampleSize() {
        return getMonitorBean().getMovingAverageSampleSize();
    }

    /**
     * The sample size is also passed through unchecked, so any bound on it is left to the bean.
     */
    @Override
    public void setMovingAverageSampleSize(int aSize) {
        getMonitorBean().setMovingAverageSampleSize(aSize);
    }

    @Override
    public boolean isMovingAverageEnabled() {
        return getMonitorBean().isMovingAverageEnabled();
    }

    @Override
    public void setMovingAverageEnabled(boolean aFlag) {
        getMonitorBean().setMovingAverageEnabled(aFlag);
    }

    @Override
    public boolean isAverageEnabled() {
        return getMonitorBean().isAverageEnabled();
    }

    @Override
    public void setAverageEnabled(boolean aFlag) {
        getMonitorBean().setAverageEnabled(aFlag);
    }

    /**
     * A JMX operation that clears the average kept by the bean. Nothing is cached in this adapter,
     * so later reads see the reset at once.
     */
    @Override
    public void resetAverage() {
        getMonitorBean().resetAverage();
    }

    @Override
    public boolean isSingleSessionEnabled() {
        return getMonitorBean().isSingleSessionEnabled();
    }

    @Override
    public void setSingleSessionEnabled(boolean aFlag) {
        getMonitorBean().setSingleSessionEnabled(aFlag);
    }

    @Override
    public boolean isDetailedPerformanceInfoEnabled() {
        return getMonitorBean().isDetailedPerformanceInfoEnabled();
    }

    /**
     * The same flag is read by the matching publisher when it sends performance events. When the
     * flag is off, the publisher sends the notification without the event payload.
     */
    @Override
    public void setDetailedPerformanceInfoEnabled(boolean aFlag) {
        getMonitorBean().setDetailedPerformanceInfoEnabled(aFlag);
    }

    @Override
    public String getTimerClass() {
        return getMonitorBean().getTimerClass();
    }

    @Override
    public void setTimerClass(String aClassName) {
        getMonitorBean().setTimerClass(aClassName);
    }

    @Override
    public boolean isFunctionalItemPerformanceGatheringEnabled() {
        return getMonitorBean().isFunctionalItemPerformanceGatheringEnabled();
    }

    @Override
    public void setFunctionalItemPerformanceGatheringEnabled(boolean aFlag) {
        getMonitorBean().setFunctionalItemPerformanceGatheringEnabled(aFlag);
    }

    @Override
    public boolean isRulePerformanceGatheringEnabled() {
        return getMonitorBean().isRulePerformanceGatheringEnabled();
    }

    @Override
    public void setRulePerformanceGatheringEnabled(boolean aFlag) {
        getMonitorBean().setRulePerformanceGatheringEnabled(aFlag);
    }

    @Override
    public boolean isStatementPerformanceGatheringEnabled() {
        return getMonitorBean().isStatementPerformanceGatheringEnabled();
    }

    @Override
    public void setStatementPerformanceGatheringEnabled(boolean aFlag) {
        getMonitorBean().setStatementPerformanceGatheringEnabled(aFlag);
    }

    @Override
    public boolean isObjectPerformanceGatheringEnabled() {
        return getMonitorBean().isObjectPerformanceGatheringEnabled();
    }

    @Override
    public void setObjectPerformanceGatheringEnabled(boolean aFlag) {
        getMonitorBean().setObjectPerformanceGatheringEnabled(aFlag);
    }

    @Override
    public boolean isPropertyPerformanceGatheringEnabled() {
        return getMonitorBean().isPropertyPerformanceGatheringEnabled();
    }

    @Override
    public void setPropertyPerformanceGatheringEnabled(boolean aFlag) {
        getMonitorBean().setPropertyPerformanceGatheringEnabled(aFlag);
    }

    @Override
    public boolean isExternalAccessPerformanceGatheringEnabled() {
        return getMonitorBean().isExternalAccessPerformanceGatheringEnabled();
    }

    @Override
    public void setExternalAccessPerformanceGatheringEnabled(boolean aFlag) {
        getMonitorBean().setExternalAccessPerformanceGatheringEnabled(aFlag);
    }

    @Override
    public boolean isRuleflowPerformanceGatheringEnabled() {
        return getMonitorBean().isRuleflowPerformanceGatheringEnabled();
    }

    @Override
    public void setRuleflowPerformanceGatheringEnabled(boolean aFlag) {
        getMonitorBean().setRuleflowPerformanceGatheringEnabled(aFlag);
    }

    @Override
    public boolean isStaticSummaryIncluded() {
        return getMonitorBean().isStaticSummaryIncluded();
    }

    @Override
    public void setStaticSummaryIncluded(boolean aFlag) {
        getMonitorBean().setStaticSummaryIncluded(aFlag);
    }

    @Override
    public boolean isDynamicSummaryIncluded() {
        return getMonitorBean().isDynamicSummaryIncluded();
    }

    @Override
    public void setDynamicSummaryIncluded(boolean aFlag) {
        getMonitorBean().setDynamicSummaryIncluded(aFlag);
    }

    /**
     * A bulk operation over the per-category gathering flags above. Which of the functional item,
     * rule, statement, object, property, external access and ruleflow flags it changes is decided
     * by the bean.
     */
    @Override
    public void enablePerformanceGatheringOptions() {
        getMonitorBean().enablePerformanceGatheringOptions();
    }

    @Override
    public void disablePerformanceGatheringOptions() {
        getMonitorBean().disablePerformanceGatheringOptions();
    }

    /**
     * Recovers the typed bean from the base class. The cast depends on the base class returning
     * the bean given to the constructor, and every delegating method above goes through it.
     */
    private NdRuleServiceSessionPerformanceMonitorBean getMonitorBean() {
        return (NdRuleServiceSessionPerformanceMonitorBean) getNdMgmtBean();
    }
}
