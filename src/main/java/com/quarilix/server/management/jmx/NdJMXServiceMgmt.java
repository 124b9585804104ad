/*
 * Exposes one service's management over JMX, forwarding each MBean attribute and operation to the
 * wrapped service management bean without keeping state of its own. The calls fall into groups:
 * identity and state queries, lifecycle requests (reset, stop, abort), creating and removing
 * session and rule session management beans, agent counts, logger creation, remote debugger
 * settings, and creating a session performance monitor. Each call recovers the typed bean from the
 * notification base class through getServiceMgmtBean, so results reflect the bean's current
 * values. Logger creation comes in pairs: a default form, and a form that adds a file name.
 */
package com.quarilix.server.management.jmx;

import com.quarilix.server.management.NdMgmtBeanPublisher;
import com.quarilix.server.management.NdServiceMgmtBean;

/**
 * JMX service manager implementation.
 */
public class NdJMXServiceMgmt extends NdJMXNotificationMgmt implements NdJMXServiceMgmtMBean {
    /**
     * Requires the service bean type, which getServiceMgmtBean casts the stored bean back to. The
     * publisher goes to the base class with it.
     */
    public NdJMXServiceMgmt(NdServiceMgmtBean aMgmtBean, NdMgmtBeanPublisher aPublisher) {
        super((com.quarilix.server.management.NdMgmtBean) aMgmtBean, aPublisher);
    }

    @Override
    public String getServerName() {
        return getServiceMgmtBean().getServerName();
    }

    @Override
    public String getServiceName() {
        return getServiceMgmtBean().getServiceName();
    }

    @Override
    public String getServerMgmtBeanName() {
        return getServiceMgmtBean().getServerMgmtBeanName();
    }

    /**
     * The state is exposed as a plain string, so JMX clients can read it without the application's
     * own types.
     */
    @Override
    public String getServiceState() {
        return getServiceMgmtBean().getServiceState();
    }

    @Override
    public boolean isServiceNotificationEnabled() {
        return getServiceMgmtBean().isServiceNotificationEnabled();
    }

    @Override
    public void setServiceNotificationEnabled(boolean aFlag) {
        getServiceMgmtBean().setServiceNotificationEnabled(aFlag);
    }

    @Override
    public void createDefaultServiceLogger(String aLoggerName) {
        getServiceMgmtBean().createDefaultServiceLogger(aLoggerName);
    }

    @Override
    public void createServiceLogger(String aLoggerName, String aFileName) {
        getServiceMgmtBean().createServiceLogger(aLoggerName, aFileName);
    }

    @Override
    public void createDefaultExceptionLogger(String aLoggerName) {
        getServiceMgmtBean().createDefaultExceptionLogger(aLoggerName);
    }

    @Override
    public void createExceptionLogger(String aLoggerName, String aFileName) {
        getServiceMgmtBean().createExceptionLogger(aLoggerName, aFileName);
    }

    /**
     * The lifecycle requests are forwarded as they are. What reset, stop and abort each do to
     * running work, and in what order they may be issued, is governed by the service bean.
     */
    @Override
    public void requestReset() {
        getServiceMgmtBean().requestReset();
    }

    @Override
    public void requestStop() {
        getServiceMgmtBean().requestStop();
    }

    @Override
    public void requestAbort() {
        getServiceMgmtBean().requestAbort();
    }

    /**
     * The session info URI selects the session whose management bean is created. It is forwarded
     * without parsing or validation, as it is for the rule session variant below.
     */
    @Override
    public void createSessionMgmtBean(String aSessionInfoURI) {
        getServiceMgmtBean().createSessionMgmtBean(aSessionInfoURI);
    }

    @Override
    public void createRuleSessionMgmtBean(String aSessionInfoURI) {
        getServiceMgmtBean().createRuleSessionMgmtBean(aSessionInfoURI);
    }

    /**
     * Removes the session management beans held by the service bean. Rule session beans have their
     * own removal operation below.
     */
    @Override
    public void removeAllSessionMgmtBeans() {
        getServiceMgmtBean().removeAllSessionMgmtBeans();
    }

    @Override
    public void removeAllRuleSessionMgmtBeans() {
        getServiceMgmtBean().removeAllRuleSessionMgmtBeans();
    }

    /**
     * Each of the three agent counts is a separate call to the bean. Values read one after another
     * may therefore come from different moments and need not add up.
     */
    @Override
    public int getNumFreeAgents() {
        return getServiceMgmtBean().getNumFreeAgents();
    }

    @Override
    public int getNumExecutingAgents() {
        return getServiceMgmtBean().getNumExecutingAgents();
    }

    @Override
    public int getNumPooledAgents() {
        return getServiceMgmtBean().getNumPooledAgents();
    }

    /**
     * The session manager logger pair takes no session URI, unlike the per-session logger pairs
     * that follow.
     */
    @Override
    public void createDefaultServiceSessionManagerLogger(String aLoggerName) {
        getServiceMgmtBean().createDefaultServiceSessionManagerLogger(aLoggerName);
    }

    @Override
    public void createServiceSessionManagerLogger(String aLoggerName, String aFileName) {
        getServiceMgmtBean().createServiceSessionManagerLogger(aLoggerName, aFileName);
    }

    /**
     * Per-session loggers use the session info URI to select the session. The variant with a file
     * name adds the target file.
     */
    @Override
    public void createDefaultServiceSessionPrintLogger(String aLoggerName, String aSessionInfoURI) {
        getServiceMgmtBean().createDefaultServiceSessionPrintLogger(aLoggerName, aSessionInfoURI);
    }

    @Override
    public void createServiceSessionPrintLogger(String aLoggerName, String aSessionInfoURI, String aFileName) {
        getServiceMgmtBean().createServiceSessionPrintLogger(aLoggerName, aSessionInfoURI, aFileName);
    }

    @Override
    public void createDefaultServiceQuestionsLogger(String aLoggerName, String aSessionInfoURI) {
        getServiceMgmtBean().createDefaultServiceQuestionsLogger(aLoggerName, aSessionInfoURI);
    }

    @Override
    public void createServiceQuestionsLogger(String aLoggerName, String aSessionInfoURI, String aFileName) {
        getServiceMgmtBean().createServiceQuestionsLogger(aLoggerName, aSessionInfoURI, aFileName);
    }

    @Override
    public void createDefaultServiceUserDefinedEventLogger(String aLoggerName, String aSessionInfoURI) {
        getServiceMgmtBean().createDefaultServiceUserDefinedEventLogger(aLoggerName, aSessionInfoURI);
    }

    @Override
    public void createServiceUserDefinedEventLogger(String aLoggerName, String aSessionInfoURI, String aFileName) {
        getServiceMgmtBean().createServiceUserDefinedEventLogger(aLoggerName, aSessionInfoURI, aFileName);
    }

    @Override
    public void createDefaultServiceAgentLogger(String aLoggerName, String aSessionInfoURI) {
        getServiceMgmtBean().createDefaultServiceAgentLogger(aLoggerName, aSessionInfoURI);
    }

    @Override
    public void createServiceAgentLogger(String aLoggerName, String aSessionInfoURI, String aFileName) {
        getServiceMgmtBean().createServiceAgentLogger(aLoggerName, aSessionInfoURI, aFileName);
    }

    /**
     * The cast depends on the base class returning the NdServiceMgmtBean given to the constructor.
     * Every delegating method goes through it.
     */
    private NdServiceMgmtBean getServiceMgmtBean() {
        return (NdServiceMgmtBean) getNdMgmtBean();
    }

    @Override
    public String[] getLoggingMonitorMgmtBeanNames() {
        return getServiceMgmtBean().getLoggingMonitorMgmtBeanNames();
    }

    @Override
    public String[] getRegisteredLoggerNames() {
        return getServiceMgmtBean().getRegisteredLoggerNames();
    }

    @Override
    public String[] getServiceSessionMgmtBeanNames() {
        return getServiceMgmtBean().getServiceSessionMgmtBeanNames();
    }

    @Override
    public String[] getRuleServiceSessionMgmtBeanNames() {
        return getServiceMgmtBean().getRuleServiceSessionMgmtBeanNames();
    }

    /**
     * The remote debugger settings are separate attributes. A client that changes the host, port,
     * protocol and factory class does so in separate calls, each applied to the bean at once.
     */
    @Override
    public boolean isRemoteDebuggingEnabled() {
        return getServiceMgmtBean().isRemoteDebuggingEnabled();
    }

    @Override
    public void setRemoteDebuggingEnabled(boolean aFlag) {
        getServiceMgmtBean().setRemoteDebuggingEnabled(aFlag);
    }

    @Override
    public String getRemoteDebuggerConnectionName() {
        return getServiceMgmtBean().getRemoteDebuggerConnectionName();
    }

    @Override
    public void setRemoteDebuggerConnectionName(String aName) {
        getServiceMgmtBean().setRemoteDebuggerConnectionName(aName);
    }

    @Override
    public String getRemoteDebuggerHost() {
        return getServiceMgmtBean().getRemoteDebuggerHost();
    }

    @Override
    public void setRemoteDebuggerHost(String aHost) {
        getServiceMgmtBean().setRemoteDebuggerHost(aHost);
    }

    @Override
    public int getRemoteDebuggerConnectionPort() {
        return getServiceMgmtBean().getRemoteDebuggerConnectionPort();
    }

    /**
     * The port arrives as an int and is not range-checked here.
     */
    @Override
    public void setRemoteDebuggerConnectionPort(int aPort) {
        getServiceMgmtBean().setRemoteDebuggerConnectionPort(aPort);
    }

    @Override
    public String getRemoteDebuggerConnectionProtocol() {
        return getServiceMgmtBean().getRemoteDebuggerConnectionProtocol();
    }

    @Override
    public void setRemoteDebuggerConnectionProtocol(String aProtocolName) {
        getServiceMgmtBean().setRemoteDebuggerConnectionProtocol(aProtocolName);
    }

    @Override
    public String getRemoteDebuggerConnectionContextFactoryClass() {
        return getServiceMgmtBean().getRemoteDebuggerConnectionContextFactoryClass();
    }

    @Override
    public void setRemoteDebuggerConnectionContextFactoryClass(String aClassName) {
        getServiceMgmtBean().setRemoteDebuggerConnectionContextFactoryClass(aClassName);
    }

    /**
     * The monitor name and the session info URI are forwarded as given. Creating, naming and
     * registering the monitor happen in the service bean.
     */
    @Override
    public void createSessionPerformanceMonitorBean(String aMonitorName, String aSessionInfoURI) {
        getServiceMgmtBean().createSessionPerformanceMonitorBean(aMonitorName, aSessionInfoURI);
    }

    @Override
    public int getRemoteDebuggerFailedConnectionPolicy() {
        return getServiceMgmtBean().getRemoteDebuggerFailedConnectionPolicy();
    }

    /**
     * The policy is a bare int. The bean alone gives meaning to its values.
     */
    @Override
    public void setRemoteDebuggerFailedConnectionPolicy(int aPolicy) {
        getServiceMgmtBean().setRemoteDebuggerFailedConnectionPolicy(aPolicy);
    }
}
