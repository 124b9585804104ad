/*
 * Drives the deployment manager's management bean only through the platform MBean server, by
 * operation and attribute names, and observes the results as log records or JMX notifications.
 * Before each test a fresh manager is built from a configuration with a management bean
 * configuration and one logger configuration, and the bean's ObjectName is taken from the bean's
 * full name. After each test the manager is shut down. Events are delivered asynchronously, so the
 * tests poll blocking queues with timeouts and first skip the manager's own "Deployment manager
 * configured." event. The last test builds a manager whose configuration fails and checks that the
 * MBean server holds no name containing that manager's name.
 */
package com.quarilix.server.deploy.manager.management;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdDeploymentManagerMgmtBeanConfig;
import com.quarilix.server.config.NdDeploymentManagerSupportFactory;
import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.deploy.manager.NdDeploymentManagerEvent;
import com.quarilix.server.deploy.manager.NdDeploymentManagerException;
import com.quarilix.util.logging.NdLoggerConfig;

import java.lang.management.ManagementFactory;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The deployment manager's management beans, driven and read through the platform MBean
 * server.
 */
class NdDeploymentManagerMgmtBeanJmxTest
{
    /**
     * The platform MBean server is shared by the whole JVM, so beans registered by any manager in
     * the process show up here; the failure test relies on this when it searches every registered
     * name.
     */
    private final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
    private NdDeploymentManager manager;
    private ObjectName managerBean;

    @BeforeEach
    void createManager() throws Exception
    {
        NdDeploymentManagerConfig config = new NdDeploymentManagerConfig("MgmtBeanTest");
        config.setDeploymentManagerMgmtBeanConfig(new NdDeploymentManagerMgmtBeanConfig());
        NdLoggerConfig logger = new NdLoggerConfig();
        logger.setName("MgmtBeanTestLog");
        // The JDK logger of this same name is where the first test attaches its capturing handler.
        config.setLoggerConfig(new NdLoggerConfig[] {logger});
        manager = NdDeploymentManager.createDeploymentManager(config);
        // The cast is needed to reach getFullName; it throws ClassCastException if the manager
        // returns a different bean implementation.
        managerBean = new ObjectName(((NdDefaultDeploymentManagerMgmtBean) manager.getDeploymentManagerMgmtBean()).getFullName());
    }

    @AfterEach
    void shutdownManager() throws Exception
    {
        // This runs even when a test fails, so every test starts with only its own new manager.
        manager.shutdown();
    }

    @Test
    void loggerCreatedThroughJmxLogsTheManagersEventsUntilDeleted() throws Exception
    {
        // Log records may be published on another thread, so a blocking queue with timed polls
        // lets the test wait for them.
        BlockingQueue<String> logged = new LinkedBlockingQueue<>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) { logged.add(record.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        // The handler is attached before the logger is created through JMX, so no record written
        // afterwards is missed.
        Logger.getLogger("MgmtBeanTestLog").addHandler(handler);
        try {
            // JMX finds the operation by name plus its parameter type names, so the signature
            // array must match the operation's declared parameters.
            mbs.invoke(managerBean, "createDefaultDeploymentManagerLogger", new Object[] {"MgmtBeanTestLog"},
                new String[] {String.class.getName()});
            String[] loggerBeans = (String[]) mbs.getAttribute(managerBean, "DMLoggerMgmtBeanNames");
            assertEquals(1, loggerBeans.length);
            ObjectName loggerBean = new ObjectName(loggerBeans[0]);
            assertEquals("MgmtBeanTestLog", mbs.getAttribute(loggerBean, "LoggerName"));
            // The logger bean reports the manager bean as its parent, so the two names must be
            // equal as strings.
            assertEquals(managerBean.toString(), mbs.getAttribute(loggerBean, "ParentMgmtBeanName"));

            manager.notifyDeploymentManagerEvent(NdDeploymentManagerEvent.RULES_SERVER_REGISTERED, "PricingClient");
            // The manager's own "configured" event is delivered asynchronously and may still arrive first.
            String message = logged.poll(5, TimeUnit.SECONDS);
            // The loop skips the manager's own configured event. If nothing arrives within 5
            // seconds, poll returns null, the loop ends and assertNotNull fails.
            while (message != null && message.endsWith("Deployment manager configured."))
                message = logged.poll(5, TimeUnit.SECONDS);
            assertNotNull(message);
            assertTrue(message.startsWith("[INFO] Deployment manager event from "), message);
            assertTrue(message.endsWith(" Rules server registered: PricingClient"), message);

            // The delete operation takes no parameters, hence the two empty arrays.
            mbs.invoke(loggerBean, "delete", new Object[0], new String[0]);
            assertEquals(0, ((String[]) mbs.getAttribute(managerBean, "DMLoggerMgmtBeanNames")).length);
            assertFalse(mbs.isRegistered(loggerBean));
            manager.notifyDeploymentManagerEvent(NdDeploymentManagerEvent.RULES_SERVER_REGISTERED, "PricingClient");
            // After the delete, the same event must produce no record within 300 milliseconds.
            assertNull(logged.poll(300, TimeUnit.MILLISECONDS));
        }
        finally {
            // JDK loggers are global by name, so the handler is removed to keep it from collecting
            // records in later tests.
            Logger.getLogger("MgmtBeanTestLog").removeHandler(handler);
        }
    }

    @Test
    void resetRequestedThroughJmxIsNotifiedUnlessNotificationsAreOff() throws Exception
    {
        BlockingQueue<Notification> received = new LinkedBlockingQueue<>();
        // Every notification from the manager bean is queued, including the asynchronous
        // configured event.
        NotificationListener listener = (notification, handback) -> received.add(notification);
        // The null filter and null handback pass every notification to the listener unchanged.
        mbs.addNotificationListener(managerBean, listener, null, null);

        mbs.invoke(managerBean, "requestReset", new Object[] {"Pricing"}, new String[] {String.class.getName()});
        Notification notification = received.poll(5, TimeUnit.SECONDS);
        // As in the logging test, configured events are skipped, and 5 seconds of silence ends the
        // loop with null.
        while (notification != null && notification.getMessage().endsWith("Deployment manager configured."))
            notification = received.poll(5, TimeUnit.SECONDS);
        assertNotNull(notification);
        assertEquals("Deployment Manager Event", notification.getType());
        // For a reset of "Pricing" the notification message ends in "Rules source updated:
        // Pricing".
        assertTrue(notification.getMessage().endsWith(" Rules source updated: Pricing"), notification.getMessage());

        // With NotificationEnabled set to false, the next reset must send nothing within 300
        // milliseconds.
        mbs.setAttribute(managerBean, new Attribute("NotificationEnabled", Boolean.FALSE));
        mbs.invoke(managerBean, "requestReset", new Object[] {"Pricing"}, new String[] {String.class.getName()});
        assertNull(received.poll(300, TimeUnit.MILLISECONDS));
        mbs.removeNotificationListener(managerBean, listener);
    }

    @Test
    void aManagerWhoseConfigurationFailsLeavesNoBeanRegistered() throws Exception
    {
        NdDeploymentManagerConfig config = new NdDeploymentManagerConfig("MgmtBeanFailedTest");
        config.setDeploymentManagerMgmtBeanConfig(new NdDeploymentManagerMgmtBeanConfig());
        // The support factory names a class that cannot be found, so creating the manager fails
        // during configuration.
        config.setDeploymentManagerSupportFactory(new NdDeploymentManagerSupportFactory[] {
            new NdDeploymentManagerSupportFactory("com.quarilix.NoSuchSupport")});
        assertThrows(NdDeploymentManagerException.class, () -> NdDeploymentManager.createDeploymentManager(config));
        // queryNames with two nulls returns every registered name; none may contain the failed
        // manager's name.
        assertTrue(mbs.queryNames(null, null).stream().noneMatch(name -> name.toString().contains("MgmtBeanFailedTest")));
    }
}
