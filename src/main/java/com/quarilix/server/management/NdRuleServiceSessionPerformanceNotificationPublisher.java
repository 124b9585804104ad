/*
 * Declares a publisher of performance statistics notifications, each carrying a message and an
 * NdScriptContextPerformanceEvent. Unlike the other notification publishers, it extends no other
 * interface.
 */
package com.quarilix.server.management;

import com.quarilix.engines.rules.perf.NdScriptContextPerformanceEvent;

public interface NdRuleServiceSessionPerformanceNotificationPublisher {
    /**
     * The type and description strings are identical.
     */
    public final static String TYPE_PERF_EVENT = "Performance Events";
    public final static String DESC_PERF_EVENT = "Performance Events";

    public void sendPerformanceStatisticsNotification(String message, NdScriptContextPerformanceEvent perfEvent);
}
