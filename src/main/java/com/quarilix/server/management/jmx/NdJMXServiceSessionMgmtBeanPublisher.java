/*
 * Publishes a service session management bean over JMX and sends its session events as
 * notifications. The constructor hands the bean to the superclass and then builds the JMX MBean
 * around the same bean, with this publisher as its coordinator. getNotificationInfo advertises six
 * notification types. Each send method passes one of those type strings, the client context ID and
 * the event to emitNotification, so each type literal appears in two places and both must stay
 * identical.
 */
package com.quarilix.server.management.jmx;

import com.quarilix.server.base.NdServicePrintEvent;
import com.quarilix.server.base.NdServiceQuestionsEvent;
import com.quarilix.server.base.NdServiceSessionEvent;
import com.quarilix.server.base.NdServiceUnansweredQuestionsEvent;
import com.quarilix.server.base.NdServiceUserDefinedEvent;
import com.quarilix.server.management.NdServiceSessionMgmtBean;
import com.quarilix.server.management.NdServiceSessionMgmtNotificationPublisher;
import com.quarilix.system.NdExceptionEvent;

import javax.management.MBeanNotificationInfo;
import javax.management.Notification;

/**
 * This class provides the JMX MBean implementation of the NdServiceSessionMgmtBean publisher functions..
 */

public class NdJMXServiceSessionMgmtBeanPublisher extends NdJMXMgmtBeanNotificationPublisher
        implements NdServiceSessionMgmtNotificationPublisher {

    // ServiceSession Type
    static final String serviceSessionTypeName = "ServiceSessionManagement";

    /**
     * Constructor for NdJMXServiceSessionMgmtBeanPublisher
     *
     * @param mgmtBean NdServiceSessionMgmtBean to be registered
     */
    public NdJMXServiceSessionMgmtBeanPublisher(NdServiceSessionMgmtBean mgmtBean) {

        // The cast selects the superclass constructor that takes the general management bean type.
        super((com.quarilix.server.management.NdMgmtBean) mgmtBean);

        // The MBean is created only after super returns, because it needs this publisher as its
        // coordinator. It reads and writes its attributes through the same bean.
        setJmxMgmt(new NdJMXServiceSessionMgmt(mgmtBean, this));

    }

    /**
     * @return String containing the default Bean Type Name of the resource.
     */
    protected String getDefaultBeanTypeName() {
        // Fixed name, unlike the logging monitor publishers, which build their type name from the
        // bean's monitor name.
        return serviceSessionTypeName;
    }

    @Override
    public MBeanNotificationInfo[] getNotificationInfo() {
        // Every entry is built the same way: one type string, the standard Notification class
        // name, and a description equal to the type. The type string must match the literal used
        // by the matching send method below, or listeners filtering on advertised types will not
        // get that notification.
        String[] types = new String[1];
        types[0] = "Session Exception Events";
        String name = Notification.class.getName();
        String description = "Session Exception Events";
        MBeanNotificationInfo info_0 = new MBeanNotificationInfo(types, name, description);

        types = new String[1];
        types[0] = "Session Events";
        name = Notification.class.getName();
        description = "Session Events";
        MBeanNotificationInfo info_1 = new MBeanNotificationInfo(types, name, description);

        types = new String[1];
        types[0] = "Session Print Events";
        name = Notification.class.getName();
        description = "Session Print Events";
        MBeanNotificationInfo info_2 = new MBeanNotificationInfo(types, name, description);

        types = new String[1];
        types[0] = "Session Questions Events";
        name = Notification.class.getName();
        description = "Session Questions Events";
        MBeanNotificationInfo info_3 = new MBeanNotificationInfo(types, name, description);

        types = new String[1];
        types[0] = "Session Question Unanswered Events";
        name = Notification.class.getName();
        description = "Session Question Unanswered Events";
        MBeanNotificationInfo info_4 = new MBeanNotificationInfo(types, name, description);

        types = new String[1];
        types[0] = "Session User Defined Events";
        name = Notification.class.getName();
        description = "Session User Defined Events";
        MBeanNotificationInfo info_5 = new MBeanNotificationInfo(types, name, description);

        // Order: exception, session, print, questions, unanswered question, user defined. That is
        // six entries, one for each send method.
        MBeanNotificationInfo info[] = new MBeanNotificationInfo[]
                {info_0, info_1, info_2, info_3, info_4, info_5};

        return info;
    }

    /**
     * The send methods differ only in the type string. The client context ID identifies the
     * service session that the event belongs to.
     */
    public void sendExceptionNotification(String clientContextId, NdExceptionEvent exceptionInfo) {
        emitNotification("Session Exception Events", clientContextId, exceptionInfo);
    }

    public void sendSessionMgmtNotification(String clientContextId, NdServiceSessionEvent ssEvent) {
        emitNotification("Session Events", clientContextId, ssEvent);
    }

    public void sendPrintNotification(String clientContextId, NdServicePrintEvent printEvent) {
        emitNotification("Session Print Events", clientContextId, printEvent);
    }

    public void sendQuestionNotification(String clientContextId, NdServiceQuestionsEvent questionEvent) {
        emitNotification("Session Questions Events", clientContextId, questionEvent);
    }

    public void sendUnAnsweredQuestionNotification(String clientContextId, NdServiceUnansweredQuestionsEvent unansweredQuestionEvent) {
        // The type here reads "Question Unanswered", matching the fifth advertised entry rather
        // than the "Questions" wording of the previous method.
        emitNotification("Session Question Unanswered Events", clientContextId, unansweredQuestionEvent);
    }

    public void sendUserDefinedNotification(String clientContextId, NdServiceUserDefinedEvent userDefinedEvent) {
        emitNotification("Session User Defined Events", clientContextId, userDefinedEvent);
    }
}
