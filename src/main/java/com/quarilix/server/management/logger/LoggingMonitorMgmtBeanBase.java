/*
 * Exposes one logging monitor through a management bean. Level, enabled flag and logger name are
 * read and written straight through to the monitor given at construction, so the bean keeps no
 * copy of that state. The parent bean name is stored only to be reported back, and the monitor's
 * name is derived from its runtime class.
 */
package com.quarilix.server.management.logger;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.logging.NdLoggingMonitor;
import com.quarilix.server.management.NdMgmtBeanBase;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;

public abstract class LoggingMonitorMgmtBeanBase extends NdMgmtBeanBase implements NdLoggingMonitorMgmtBean {
    private final NdLoggingMonitor loggingMonitor;
    private final String parentMgmtBeanName;

    protected LoggingMonitorMgmtBeanBase(NdServer server, NdLoggingMonitor loggingMonitor, NdMgmtBeanPublisherFactory mgmtBeanPublisherFactory, String parentMgmtBeanName) {
        super(server, mgmtBeanPublisherFactory);
        this.loggingMonitor = loggingMonitor;
        this.parentMgmtBeanName = parentMgmtBeanName;
    }

    @Override
    public String getParentMgmtBeanName() {
        return this.parentMgmtBeanName;
    }

    @Override
    public String getLoggerMonitorName() {
        // Keeps the text after the last dot of the class name, so a.b.FileMonitor gives
        // FileMonitor. For a class in the default package, lastIndexOf returns -1 and the whole
        // name is kept.
        String className = getLoggingMonitor().getClass().getName();
        return className.substring(className.lastIndexOf('.') + 1);
    }

    @Override
    public String getLogLevel() {
        return getLoggingMonitor().getLogLevel();
    }

    @Override
    public void setLogLevel(String level) {
        getLoggingMonitor().setLogLevel(level);
    }

    @Override
    public String getLoggerName() {
        return getLoggingMonitor().getLoggerName();
    }

    @Override
    public boolean isEnabled() {
        return getLoggingMonitor().isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        getLoggingMonitor().setEnabled(enabled);
    }

    public NdLoggingMonitor getLoggingMonitor() {
        return this.loggingMonitor;
    }
}
