/*
 * Publishes JMX notifications for a rule service session performance monitor bean and builds the
 * JMX adapter that exposes the bean. The constructor hands the bean to the notification base
 * class, then creates the adapter with this publisher, so the two refer to each other from the
 * start. Performance events arrive through sendPerformanceStatisticsNotification and leave as a
 * single notification type, which getNotificationInfo advertises to JMX clients.
 */
package com.quarilix.server.management.jmx;

import com.quarilix.engines.rules.perf.NdScriptContextPerformanceEvent;
import com.quarilix.server.management.NdRuleServiceSessionPerformanceMonitorBean;
import com.quarilix.server.management.NdRuleServiceSessionPerformanceNotificationPublisher;

import javax.management.MBeanNotificationInfo;
import javax.management.Notification;

/**
 * JMX service session performance monitor notifications publisher implementation.
 */
public class NdJMXRuleServiceSessionPerformanceMonitorBeanPublisher extends NdJMXMgmtBeanNotificationPublisher
    implements NdRuleServiceSessionPerformanceNotificationPublisher {
    public NdJMXRuleServiceSessionPerformanceMonitorBeanPublisher(NdRuleServiceSessionPerformanceMonitorBean aMgmtBean) {
        super((com.quarilix.server.management.NdMgmtBean) aMgmtBean);
        setJmxMgmt(new NdJMXRuleServiceSessionPerformanceMonitor(aMgmtBean, this));
    }

    @Override
    protected String getDefaultBeanTypeName() {
        return ruleServiceSessionMonitorTypeName;
    }

    @Override
    public MBeanNotificationInfo[] getNotificationInfo() {
        // Advertises exactly one notification type. Its string must stay equal to the type passed
        // to emitNotification below, or listeners that filter on the advertised types will miss
        // the events.
        MBeanNotificationInfo[] notInfo = new MBeanNotificationInfo[1];
        String[] notTypes = new String[1];
        String notType;
        String notName;

        notType = "Performance Events";
        notTypes[0] = notType;
        notName = Notification.class.getName();
        notInfo[0] = new MBeanNotificationInfo(notTypes, notName, notType);

        return notInfo;
    }

    @Override
    public void sendPerformanceStatisticsNotification(String aName, NdScriptContextPerformanceEvent anEvent) {
        NdScriptContextPerformanceEvent eventToSend;

        // The event payload is attached only when detailed performance information is enabled.
        // Otherwise the notification is emitted with a null payload and carries just its type and
        // name.
        if (((NdRuleServiceSessionPerformanceMonitorBean) getJmxMgmt()).isDetailedPerformanceInfoEnabled()) {
            eventToSend = anEvent;
        }
        else {
            eventToSend = null;
        }
        emitNotification("Performance Events", aName, eventToSend);
    }

    /**
     * Returned by getDefaultBeanTypeName as the type name for beans published by this class.
     */
    static final String ruleServiceSessionMonitorTypeName = "RuleServiceSessionPerformanceMonitor";
}
