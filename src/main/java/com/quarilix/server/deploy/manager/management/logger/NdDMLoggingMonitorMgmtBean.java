/*
 * Publishes a deployment manager logging monitor as a management bean, forwarding the log level,
 * enabled flag and logger name to the wrapped monitor. The monitor and the parent bean name are
 * fixed at construction, and the bean keeps no other state. delete detaches the monitor from the
 * deployment manager, choosing the removal call by the monitor's listener type. If removal fails,
 * delete reports the failure to the deployment manager and then rethrows it as an unchecked
 * management exception.
 */
package com.quarilix.server.deploy.manager.management.logger;

import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.deploy.manager.NdDeploymentManagerException;
import com.quarilix.server.deploy.manager.NdDeploymentManagerListener;
import com.quarilix.server.deploy.manager.logging.NdDMLoggingMonitor;
import com.quarilix.server.deploy.manager.management.NdDMMgmtBeanBase;
import com.quarilix.server.management.NdManagementRuntimeException;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;
import com.quarilix.server.management.logger.NdLoggingMonitorMgmtBean;
import com.quarilix.system.NdExceptionListener;

public class NdDMLoggingMonitorMgmtBean extends NdDMMgmtBeanBase implements NdLoggingMonitorMgmtBean
{
   public NdDMLoggingMonitorMgmtBean(NdDeploymentManager deploymentManager, NdDMLoggingMonitor loggingMonitor, NdMgmtBeanPublisherFactory mgmtBeanPublisherFactory, String parentMgmtBeanName)
   {
      super(deploymentManager, mgmtBeanPublisherFactory);
      this.loggingMonitor = loggingMonitor;
      this.parentMgmtBeanName = parentMgmtBeanName;
   }
   
   public String getParentMgmtBeanName()
   {
      return parentMgmtBeanName;
   }
   
   public String getLogLevel()
   {
      // A monitor with no level reads as the text "not set" instead of null. The monitor's
      // getLogLevel is called once for the test and again for the value.
      String result = "not set";
      if (getLoggingMonitor().getLogLevel() != null)
         result = getLoggingMonitor().getLogLevel();
      return result;
   }
   
   public void setLogLevel(String logLevel)
   {
      getLoggingMonitor().setLogLevel(logLevel);
   }

   public String getLoggerName()
   {
      return getLoggingMonitor().getLoggerName();
   }

   public boolean isEnabled()
   {
      return getLoggingMonitor().isEnabled();
   }

   public void setEnabled(boolean enabled)
   {
      getLoggingMonitor().setEnabled(enabled);
   }

   /**
    * Public so that subclasses, such as the exception monitor bean, can reach the monitor and cast
    * it to their own type.
    */
   public NdDMLoggingMonitor getLoggingMonitor()
   {
      return loggingMonitor;
   }

   public String getLoggerMonitorName()
   {
      return loggingMonitor.getName();
   }
   
   public void delete()
   {
      try
      {
         // A monitor that is a deployment manager listener is removed as one. Every other monitor
         // is cast to an exception listener, and that cast throws ClassCastException, which is not
         // caught here, if the monitor is neither.
         if (loggingMonitor instanceof NdDeploymentManagerListener)
         {
            NdDeploymentManagerListener listener = (NdDeploymentManagerListener)loggingMonitor;
            getDeploymentManager().removeManagedDeploymentManagerListener(listener);
         }
         else
         {
            NdExceptionListener listener = (NdExceptionListener)loggingMonitor;
            getDeploymentManager().removeManagedExceptionListener(listener);
         }
      }
      catch (NdDeploymentManagerException dme)
      {
         // The wrapped exception goes to the deployment manager's notifyException before it is
         // thrown. The failure therefore reaches both that notification and the caller.
         NdManagementRuntimeException mre = new NdManagementRuntimeException(dme);
         getDeploymentManager().notifyException(mre);
         throw mre;
      }
   }
   
   public String getBeanName()
   {
      // For example, a monitor named Errors yields "Errors management bean".
      return loggingMonitor.getName() + " management bean";
   }
   
   private final NdDMLoggingMonitor loggingMonitor;
   private final String parentMgmtBeanName;
}
