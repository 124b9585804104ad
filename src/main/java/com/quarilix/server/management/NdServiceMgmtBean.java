/*
 * Declares the management bean for one service. It toggles service notifications and creates
 * loggers for service, exception, session manager, print, question, user-defined event and agent
 * output. It also creates and lists per-session and per-rule-session management beans, and sets
 * remote debugger connection details. It reports server and service names and service state,
 * accepts reset, stop and abort requests, and exposes agent pool counts.
 */
package com.quarilix.server.management;

public interface NdServiceMgmtBean extends NdLoggingMonitorMgmtMgmtBean, NdExceptionMgmtBean {
    public boolean isServiceNotificationEnabled();
    public void setServiceNotificationEnabled(boolean enabled);

    /**
     * Each logger kind comes in a form without a directory and a form with one; the default forms
     * take only a classpath, plus a category where the kind uses one.
     */
    public void createDefaultServiceLogger(String classpath);
    public void createServiceLogger(String classpath, String directory);

    public void createDefaultExceptionLogger(String classpath);
    public void createExceptionLogger(String classpath, String directory);

    public void createDefaultServiceSessionManagerLogger(String classpath);
    public void createServiceSessionManagerLogger(String classpath, String directory);

    /**
     * From here on, the logger kinds also take a category string, which the service, exception and
     * session manager loggers above do not.
     */
    public void createDefaultServiceSessionPrintLogger(String classpath, String category);
    public void createServiceSessionPrintLogger(String classpath, String directory, String category);

    public void createDefaultServiceQuestionsLogger(String classpath, String category);
    public void createServiceQuestionsLogger(String classpath, String directory, String category);

    public void createDefaultServiceUserDefinedEventLogger(String classpath, String category);
    public void createServiceUserDefinedEventLogger(String classpath, String directory, String category);

    public void createDefaultServiceAgentLogger(String classpath, String category);
    public void createServiceAgentLogger(String classpath, String directory, String category);

    /**
     * Sessions are created by id and then listed by name; the remove methods clear all of them at
     * once, since there is no single-bean removal here.
     */
    public void createSessionMgmtBean(String sessionId);
    public String[] getServiceSessionMgmtBeanNames();
    public void removeAllSessionMgmtBeans();

    /**
     * Rule session beans have their own create, list and remove-all methods, separate from the
     * plain session beans above.
     */
    public void createRuleSessionMgmtBean(String sessionId);
    public String[] getRuleServiceSessionMgmtBeanNames();
    public void removeAllRuleSessionMgmtBeans();

    /**
     * This takes a classpath and the name of another bean, not a session id.
     */
    public void createSessionPerformanceMonitorBean(String classpath, String vmPerfBeanName);

    /**
     * The debugger settings are plain properties with no declared exceptions, so invalid values
     * are not reported through these signatures.
     */
    public boolean isRemoteDebuggingEnabled();
    public void setRemoteDebuggingEnabled(boolean enabled);
    public String getRemoteDebuggerConnectionName();
    public void setRemoteDebuggerConnectionName(String connName);
    public String getRemoteDebuggerHost();
    public void setRemoteDebuggerHost(String host);
    public int getRemoteDebuggerConnectionPort();
    public void setRemoteDebuggerConnectionPort(int port);
    public String getRemoteDebuggerConnectionProtocol();
    public void setRemoteDebuggerConnectionProtocol(String protocol);
    public String getRemoteDebuggerConnectionContextFactoryClass();
    public void setRemoteDebuggerConnectionContextFactoryClass(String contextFactoryClass);
    /**
     * The policy is an int options value; the constants it accepts are not defined in this
     * interface.
     */
    public int getRemoteDebuggerFailedConnectionPolicy();
    public void setRemoteDebuggerFailedConnectionPolicy(int options);

    public String getServerName();
    public String getServiceName();
    public String getServerMgmtBeanName();
    /**
     * The state comes back as a String, not a typed value.
     */
    public String getServiceState();
    /**
     * The three requests return nothing, so their outcome shows up only through getServiceState or
     * notifications.
     */
    public void requestReset();
    public void requestStop();
    public void requestAbort();
    /**
     * The three counts are separate getters, so reading them one after another is not one
     * consistent snapshot.
     */
    public int getNumFreeAgents();
    public int getNumExecutingAgents();
    public int getNumPooledAgents();
}
