/*
 * Publishes the management beans of the sample server and its service to the platform MBean server
 * and drives them over JMX: attribute reads and writes, operations and notifications. Each test
 * gets a fresh Server, the nested subclass below, built from examples/Pricing.server with a
 * default management bean config and one logger named PricingServerLog. The server bean's
 * ObjectName comes from the bean's full name. disposeServerBean disposes that bean and shuts down
 * its publisher server after each test, so no bean outlives its test. Service and session beans
 * made inside a test are disposed in that test's finally block.
 */
package com.quarilix.server.management;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.server.base.NdServerId;
import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.base.NdServiceQuestion;
import com.quarilix.server.base.NdServiceQuestionsEvent;
import com.quarilix.server.base.NdServiceUnansweredQuestionsEvent;
import com.quarilix.server.base.NdServiceUserDefinedEvent;
import com.quarilix.server.config.NdMgmtBeanConfig;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.config.NdServiceRuntimeExceptionMulticasterFactory;
import com.quarilix.server.config.NdServiceThreadGroupsExceptionMulticasterFactory;
import com.quarilix.server.local.NdLocalServer;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.server.local.NdLocalService;
import com.quarilix.server.logging.NdRulesServiceAgentLoggingMonitor;
import com.quarilix.server.management.config.NdServiceSessionMgmtBeanFactory;
import com.quarilix.server.rules.NdRulesServiceQuestionDescriptor;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdExceptionListener;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.logging.NdLoggerConfig;

import java.lang.management.ManagementFactory;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The management beans of the sample server and of its service, published from the server
 * configuration's management bean settings and read through the platform MBean server. The server
 * is taken past its licence check: only its management beans and log manager are set up.
 */
class NdServerMgmtBeanJmxTest
{
    /**
     * The platform MBean server is shared by the whole JVM, so every bean published here stays
     * visible to other tests until it is disposed.
     */
    private final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
    private Server server;
    private ObjectName serverBean;

    @BeforeEach
    void publishServerBean() throws Exception
    {
        // getConfig only loads the configuration; the server is then built by the subclass rather
        // than by createServer.
        NdServerConfig config = NdLocalServer.getConfig("examples/Pricing.server");
        // A default management bean config replaces whatever the file holds, so every test sees
        // the same bean settings.
        config.setMgmtBeanConfig(new NdMgmtBeanConfig());
        NdLoggerConfig logger = new NdLoggerConfig();
        logger.setName("PricingServerLog");
        // Exactly one logger, which RegisteredLoggerNames must report as a one-element array.
        config.setLoggerConfig(new NdLoggerConfig[] {logger});
        server = new Server(config);
        // The full name is a string in ObjectName syntax, used for every server bean lookup below.
        serverBean = new ObjectName(((NdMgmtBean) server.getServerMgmtBean()).getFullName());
    }

    @AfterEach
    void disposeServerBean() throws Exception
    {
        ((NdMgmtBean) server.getServerMgmtBean()).dispose();
        server.getPublisherServer().shutdown();
    }

    @Test
    void serverAndServiceBeansAreReadableThroughJmx() throws Exception
    {
        // Server builds its id from the config name, so ServerName must match that id's string.
        assertEquals(server.getServerId().toString(), mbs.getAttribute(serverBean, "ServerName"));
        assertArrayEquals(new String[] {"PricingServerLog"}, (String[]) mbs.getAttribute(serverBean, "RegisteredLoggerNames"));

        NdServiceConfig serviceConfig = server.getServerConfig().getServiceConfig()[0];
        serviceConfig.setServiceThreadGroupsExceptionMulticasterFactory(new NdServiceThreadGroupsExceptionMulticasterFactory(
            "com.quarilix.server.local.NdServiceNonThreadedThreadGroupsExceptionMulticaster"));
        serviceConfig.setServiceRuntimeExceptionMulticasterFactory(new NdServiceRuntimeExceptionMulticasterFactory(
            "com.quarilix.server.local.NdServiceNonThreadedExceptionMulticaster"));
        NdLocalService service = new NdLocalService(new NdServiceId(server.getServerId(), "Pricing"), null,
            serviceConfig.getServiceThreadGroupsExceptionMulticasterFactory(),
            serviceConfig.getServiceRuntimeExceptionMulticasterFactory(), null, null) { };
        // The service config's own factory makes the bean, and the test publishes it by hand
        // because no server start does so here.
        NdMgmtBean serviceMgmtBean = (NdMgmtBean) serviceConfig.getServiceMgmtBeanFactory().newNdServiceManagementBean(server, service);
        serviceMgmtBean.publish();
        try {
            ObjectName serviceBean = new ObjectName(serviceMgmtBean.getFullName());
            assertEquals("Pricing", mbs.getAttribute(serviceBean, "ServiceName"));
            // The service bean refers back to the server bean by that bean's ObjectName string.
            assertEquals(serverBean.toString(), mbs.getAttribute(serviceBean, "ServerMgmtBeanName"));
            // The service was never initialized, so its state reads Inactive.
            assertEquals("Inactive", mbs.getAttribute(serviceBean, "ServiceState"));

            // a rules agent logger's flags, read and set through its JMX bean
            NdRulesServiceAgentLoggingMonitor agentLogger = new NdRulesServiceAgentLoggingMonitor(server, service);
            ((NdDefaultServiceMgmtBeanLoggerBase) serviceMgmtBean).publishLoggingMonitor(agentLogger, service);
            ObjectName loggerBean = new ObjectName(((String[]) mbs.getAttribute(serviceBean, "LoggingMonitorMgmtBeanNames"))[0]);
            // The test flips the current value instead of setting a fixed one, so it works
            // whatever the default is. The JMX write must then show both on the monitor object and
            // in a JMX read.
            boolean enabled = agentLogger.isRuleEventLoggingEnabled();
            mbs.setAttribute(loggerBean, new Attribute("RuleEventLoggingEnabled", !enabled));
            assertEquals(!enabled, agentLogger.isRuleEventLoggingEnabled());
            assertEquals(!enabled, mbs.getAttribute(loggerBean, "RuleEventLoggingEnabled"));
        }
        finally {
            serviceMgmtBean.dispose();
        }
    }

    @Test
    void serverLoggerCreatedThroughJmxGetsABeanOfItsOwn() throws Exception
    {
        // JMX picks an operation by name and parameter types, so the signature array names String
        // for the one argument.
        mbs.invoke(serverBean, "createDefaultServerMgmtLogger", new Object[] {"PricingServerLog"},
            new String[] {String.class.getName()});

        String[] loggerBeans = (String[]) mbs.getAttribute(serverBean, "LoggingMonitorMgmtBeanNames");
        assertEquals(1, loggerBeans.length);
        ObjectName loggerBean = new ObjectName(loggerBeans[0]);
        assertEquals("PricingServerLog", mbs.getAttribute(loggerBean, "LoggerName"));

        // delete must both drop the name from the server bean's list and unregister the logger
        // bean.
        mbs.invoke(loggerBean, "delete", new Object[0], new String[0]);
        assertEquals(0, ((String[]) mbs.getAttribute(serverBean, "LoggingMonitorMgmtBeanNames")).length);
        assertFalse(mbs.isRegistered(loggerBean));
    }

    @Test
    void exceptionNotificationsFollowTheirJmxSwitch() throws Exception
    {
        // A queue with timed polls waits for notifications, since delivery may happen on another
        // thread.
        BlockingQueue<Notification> received = new LinkedBlockingQueue<>();
        NotificationListener listener = (notification, handback) -> received.add(notification);
        mbs.addNotificationListener(serverBean, listener, null, null);
        // The server bean also listens for exceptions; feeding it an event directly is what
        // triggers the notification.
        NdExceptionListener exceptions = (NdExceptionListener) server.getServerMgmtBean();

        exceptions.onException(new NdExceptionEvent(Thread.currentThread(), new IllegalStateException("agent pool empty")));
        Notification notification = received.poll(5, TimeUnit.SECONDS);
        assertNotNull(notification);
        assertEquals("Server Exception Events", notification.getType());
        assertTrue(notification.getMessage().contains("agent pool empty"), notification.getMessage());

        mbs.setAttribute(serverBean, new Attribute("ExceptionNotificationEnabled", Boolean.FALSE));
        exceptions.onException(new NdExceptionEvent(Thread.currentThread(), new IllegalStateException("agent pool empty")));
        // Absence can only be shown by waiting, so a short 300 ms poll checks that the switch
        // turned emission off.
        assertNull(received.poll(300, TimeUnit.MILLISECONDS));
        mbs.removeNotificationListener(serverBean, listener);
    }

    @Test
    void sessionBeanNotificationsCarryTheComposedText() throws Exception
    {
        NdLocalService service = new NdLocalService(new NdServiceId(server.getServerId(), "Pricing"), null,
            new NdServiceThreadGroupsExceptionMulticasterFactory("com.quarilix.server.local.NdServiceNonThreadedThreadGroupsExceptionMulticaster"),
            new NdServiceRuntimeExceptionMulticasterFactory("com.quarilix.server.local.NdServiceNonThreadedExceptionMulticaster"), null, null) { };
        // A session bean made by its factory for the test's service, with a null third argument.
        // It is published through its publisher before a listener is added under its full name.
        NdDefaultServiceSessionMgmtBean bean = (NdDefaultServiceSessionMgmtBean) new NdServiceSessionMgmtBeanFactory()
            .newNdServiceSessionManagementBean(server, service, (String) null);
        bean.getPublisher().publish();
        BlockingQueue<Notification> received = new LinkedBlockingQueue<>();
        mbs.addNotificationListener(new ObjectName(bean.getFullName()), (notification, handback) -> received.add(notification), null, null);
        // Emission and the question and user-defined kinds are each switched on; without these,
        // the polls below would get nothing.
        bean.setEmitEnabledNotifications(true);
        bean.setQuestionNotificationEnabled(true);
        bean.setUserDefinedNotificationEnabled(true);
        try {
            NdServiceQuestion question = new NdServiceQuestion(new NdRulesServiceQuestionDescriptor("Quantity?", null, null) { });
            question.setAnswer("12");
            bean.onServiceQuestionsEvent(new NdServiceQuestionsEvent(service.getServiceId(), null, null, null, new NdServiceQuestion[] {question}));
            String separator = NdSystemProperties.getLineSeparator();
            // Each question gives a numbered question line and a numbered answer line, each ending
            // with the platform line separator. With one question, Quantity? answered 12, that
            // makes "Question 0: Quantity?", then "Answer 0: 12".
            assertEquals("Question 0: Quantity?" + separator + "Answer 0: 12" + separator, received.poll(5, TimeUnit.SECONDS).getMessage());

            bean.onServiceUserDefinedEvent(new NdServiceUserDefinedEvent(service.getServiceId(), null, null, "Quote", "priced", "Ada x 12"));
            // The text runs: service name, then type, message and data with their labels, giving
            // "Pricing type: Quote message: priced data: Ada x 12" for these values.
            assertEquals("Pricing type: Quote message: priced data: Ada x 12", received.poll(5, TimeUnit.SECONDS).getMessage());

            NdServiceUnansweredQuestionsEvent unanswered = new NdServiceUnansweredQuestionsEvent(service.getServiceId(), null, null);
            unanswered.setAnsweredQuestions(new NdServiceQuestion[] {question});
            // The questions are set through setAnsweredQuestions, yet the unanswered notification
            // lists only the question line, with no answer line.
            bean.onServiceUnansweredQuestionsEvent(unanswered);
            Notification notification = received.poll(5, TimeUnit.SECONDS);
            assertNotNull(notification);
            assertEquals("Session Question Unanswered Events", notification.getType());
            assertEquals("Question 0: Quantity?" + separator, notification.getMessage());
        }
        finally {
            bean.dispose();
        }
    }

    /** A server whose configure step (and licence check) is skipped. */
    static class Server extends NdLocalServer
    {
        /**
         * The loaded configuration; both overrides below answer from it.
         */
        private final NdServerConfig config;

        Server(NdServerConfig config) throws NdLocalServerException
        {
            this.config = config;
            // These two calls are the only setup the constructor does: a log manager from the
            // config's logger settings and the server's management bean.
            createLogManager(config);
            initializeMgmtBean(config);
        }

        @Override
        public NdServerId getServerId()
        {
            // A new id is built from the configured name on each call; the tests compare ids
            // through their string form.
            return new NdServerId(config.getName());
        }

        @Override
        public NdServerConfig getServerConfig()
        {
            return config;
        }
    }
}
