/*
 * Exposes the two stack-trace switches of an exception logging monitor as a management bean, on
 * top of the generic logging monitor bean it extends. Each getter and setter reads or writes its
 * flag directly on the monitor held by the base class, and this class keeps no state of its own.
 */
package com.quarilix.server.deploy.manager.management.logger;

import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.deploy.manager.logging.NdDMExceptionLoggingMonitor;
import com.quarilix.server.deploy.manager.logging.NdDMLoggingMonitor;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;
import com.quarilix.server.management.logger.NdExceptionLoggingMonitorMgmtBean;

public class NdDMExceptionLoggingMonitorMgmtBean extends NdDMLoggingMonitorMgmtBean implements NdExceptionLoggingMonitorMgmtBean
{
   public NdDMExceptionLoggingMonitorMgmtBean(NdDeploymentManager deploymentManager, NdDMLoggingMonitor loggingMonitor, NdMgmtBeanPublisherFactory mgmtBeanPublisherFactory, String parentMgmtBeanName)
   {
      super(deploymentManager, loggingMonitor, mgmtBeanPublisherFactory, parentMgmtBeanName);
   }

   public boolean isIncludeStackTraceInLogMessage()
   {
      return getExceptionLoggingMonitor().isIncludeStackTraceInLogMessage();
   }

   public void setIncludeStackTraceInLogMessage(boolean includeStackTraceInLogMessage)
   {
      getExceptionLoggingMonitor().setIncludeStackTraceInLogMessage(includeStackTraceInLogMessage);
   }

   public boolean isIncludeAllStackTracesInLogMessage()
   {
      // The bean property says StackTraces while the monitor method says StackTrace, so a rename
      // on either side has to keep this mapping.
      return getExceptionLoggingMonitor().isIncludeAllStackTraceInLogMessage();
   }

   public void setIncludeAllStackTracesInLogMessage(boolean includeAllStackTracesInLogMessage)
   {
      getExceptionLoggingMonitor().setIncludeAllStackTraceInLogMessage(includeAllStackTracesInLogMessage);
   }

   /**
    * Casts the monitor passed to the constructor. A bean built with any other monitor type fails
    * with ClassCastException on its first flag access, not at construction.
    */
   private NdDMExceptionLoggingMonitor getExceptionLoggingMonitor()
   {
      return (NdDMExceptionLoggingMonitor)getLoggingMonitor();
   }
}
