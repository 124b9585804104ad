/*
 * Holds the metric timer names for service invocation and the ADM event steps, all built as
 * dot-separated names under one prefix.
 */
package com.quarilix.server.deploy.dmp;

public class NdDMPBlazeServiceTimerConstants {

    private static final String SEPARATOR = ".";

    private static final String SERVICE_PREFIX = "blazeservice";
    /**
     * ADM timers sit one level deeper; for example, ADM_LOG_SETTINGS_TIMER_NAME is
     * blazeservice.adm.retrieveLogSettings.
     */
    private static final String ADM_PREFIX = SERVICE_PREFIX + SEPARATOR + "adm";

    /**
     * Service-level timers sit directly under the prefix, giving blazeservice.invokeService here.
     */
    public static final String SERVICE_INVOCATION_TIMER_NAME = SERVICE_PREFIX + SEPARATOR + "invokeService";
    public static final String CREATE_SUPPORT_CLASS_TIMER_NAME = SERVICE_PREFIX + SEPARATOR + "createSupportClass";

    public static final String ADM_LOG_SETTINGS_TIMER_NAME = ADM_PREFIX + SEPARATOR + "retrieveLogSettings";
    public static final String PAYLOAD_CONVERSION_TIMER_NAME = ADM_PREFIX + SEPARATOR + "payloadConversion";
    public static final String FIRE_START_EVENT_TIMER_NAME = ADM_PREFIX + SEPARATOR + "fireStartEvent";
    public static final String FIRE_END_EVENT_TIMER_NAME = ADM_PREFIX + SEPARATOR + "fireEndEvent";
    public static final String FIRE_ERROR_EVENT_TIMER_NAME = ADM_PREFIX + SEPARATOR + "fireErrorEvent";
}
