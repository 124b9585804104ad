/*
 * Adds file-based coordination to the base change monitor through flag files kept in the data
 * directory from NdDMPUtil.getDataDir. While run executes, the monitor thread keeps a running flag
 * file and touches it on each isMonitoringSuspended check. Suspend and resume callers change a
 * suspended flag file and then poll the running flag's modification time until the thread has
 * touched it. The cache's last-modified date is raised to the last pull time stored in
 * DMP-INF/LAST_PULL_INFO.txt when that time is later. In a deployed environment, meaning DMP_ENV
 * is set to anything other than "design", suspend and resume do nothing and monitoring counts as
 * suspended.
 */
package com.quarilix.server.deploy.dmp;

import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.deploy.manager.NdDeploymentManagerChangeMonitor;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.Date;

public class NdDMPDeploymentManagerChangeMonitor extends  NdDeploymentManagerChangeMonitor {

  /**
   * Null until first computed. After that the cached value is used for the life of the JVM, so
   * later changes to DMP_ENV have no effect.
   */
  private static Boolean cachedDmpEnvironment;

  /**
   * Resolved on first use and then reused by every flag-file and pull-time path.
   */
  private static File monitorDirectory;

  private void initMonitoringState()
  {
    // A timeout of 0 removes any leftover suspended flag so the new monitor starts active. Traced
    // through waitForFileChange, the first check finds 0 >= 0 and returns without sleeping.
    resumeChangeMonitoring(0);
  }

  public NdDMPDeploymentManagerChangeMonitor(
    NdDeploymentManager deploymentManager) {
    super(deploymentManager);
    // This registration on the manager is what lets updateDeploymentManager cast the manager's
    // monitor to this class.
    deploymentManager.setDeploymentManagerChangeMonitor(this);
    initMonitoringState();
  }

  public NdDMPDeploymentManagerChangeMonitor(
    NdDeploymentManager deploymentManager, String name) {
    super(deploymentManager, name);
    deploymentManager.setDeploymentManagerChangeMonitor(this);
    initMonitoringState();
  }

  /**
   * Returns the later of the base date and the recorded pull time. For example, a base of 10:00
   * and a pull at 10:05 gives 10:05. A null base result stays null even when a pull time exists.
   */
  @Override
  protected Date getCacheLastModified(byte[] buffer)
  {
    Date result = super.getCacheLastModified(buffer);
    if (result != null) {
      Date lastDmpUpdate = readLastPullTime();
      if (lastDmpUpdate != null) {
        if (result.compareTo(lastDmpUpdate) < 0) {
          result = lastDmpUpdate;
        }
      }
    }

    return result;
  }

  /**
   * The running flag exists only while this method runs. The finally block deletes it even if flag
   * creation or super.run throws, and a failed creation means super.run is never reached.
   */
  @Override
  public void run() {

    try {
      try {
        getFlagFile(runningFlagName).createNewFile();
      } catch (IOException e) {
        throw new NdWrappedRuntimeException(e);
      }

      super.run();
    }
    finally {
      getFlagFile(runningFlagName).delete();
    }
  }

  /*
   Returns whether the suspended flag file exists.
  */
  public static boolean isSuspended() {
    return isSuspendedFlagSet();
  }

  private static boolean isSuspendedFlagSet() {
    return getFlagFile(suspendedFlagName).exists();
  }
  @Override
  public boolean isMonitoringSuspended()
  {
    // In a deployed environment monitoring is always considered suspended.
    if (isDeployedEnvironment()) {
      return true;
    } else {
      // touch the running flag so that waitForFileChange() sees a change
      boolean isSuspended = isSuspendedFlagSet();
      getFlagFile(runningFlagName).setLastModified(System.currentTimeMillis());
      return isSuspended;
    }
  }

  /**
   * Polls every pollIntervalMillis (2000 ms). It returns on a changed modification time, a deleted
   * file, the timeout, or an interrupt, which it restores on the thread. With a timeout of 5000
   * the counter goes 0, 2000, 4000, 6000, so the call waits about 6 s after three sleeps.
   */
  private static void waitForFileChange(File f, long timeoutInMillis)
  {
    long startingModTime = f.lastModified();
    // File.lastModified returns 0 for a missing file, so there is no wait when no monitor thread
    // holds a running flag.
    if (startingModTime == 0) {
      return;
    }
    long timeSinceStartInMillis = 0;

    for(;;) {
      if (f.lastModified() != startingModTime) {
        return;
      }
      if (!f.exists()) {
        return;
      }
      if (timeSinceStartInMillis >= timeoutInMillis) {
        return;
      }
      try {
        Thread.sleep(pollIntervalMillis);
        timeSinceStartInMillis += pollIntervalMillis;
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }

  }

  /**
   * Does nothing in a deployed environment or when the flag already exists. Otherwise it creates
   * the suspended flag, wrapping any IOException, and waits up to the timeout for the monitor
   * thread to touch the running flag.
   */
  public static void suspendChangeMonitoring(long timeoutInMillis)
  {
    if (isDeployedEnvironment()) {
      return;
    }
    if (isSuspendedFlagSet()) {
      return;
    }

    File suspendedFile = getFlagFile(suspendedFlagName);

    try {
      suspendedFile.createNewFile();
    } catch (IOException e) {
      throw new NdWrappedRuntimeException(e);
    }
    logger.info(NdStrings.getString("SuspendingChangeMonitoring"));
    // now, wait for the background thread to notice that the file has changed
    waitForFileChange(getFlagFile(runningFlagName), timeoutInMillis);
  }

  /**
   * Mirrors suspendChangeMonitoring: it does nothing unless the environment is not deployed and
   * the suspended flag exists, then deletes the flag and waits for the running flag to change.
   */
  public static void resumeChangeMonitoring(long timeoutInMillis)
  {
    if (isDeployedEnvironment()) {
      return;
    }
    if (!isSuspendedFlagSet()) {
      return;
    }

    File suspendedFile = getFlagFile(suspendedFlagName);

    suspendedFile.delete();
    logger.info(NdStrings.getString("ResumingChangeMonitoring"));

    // now, wait for the background thread to notice that the file has changed
    waitForFileChange(getFlagFile(runningFlagName), timeoutInMillis);
  }

  /**
   * Polls the named flag every pollIntervalMillis until its presence matches wantFlagToBePresent,
   * the timeout passes or the thread is interrupted. The caller is not told which of these
   * happened, and a timeout of 0 returns at once when the state does not match.
   */
  public static void waitForFlag(String flagFileName, long msTimeout, boolean wantFlagToBePresent)
  {
    long timeSinceStartInMillis = 0;

    File flagFile = getFlagFile(flagFileName);

    while (flagFile.exists() != wantFlagToBePresent) {
      if (timeSinceStartInMillis >= msTimeout) {
        return;
      }
      try {
        Thread.sleep(pollIntervalMillis);
        timeSinceStartInMillis += pollIntervalMillis;
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  /**
   * Waits for the monitor thread to stop; run deletes the running flag when it ends.
   */
  public static void waitForFlagAbsent(long timeoutInMillis)
  {
    waitForFlag(runningFlagName, timeoutInMillis, false);
  }

  /**
   * Waits for the monitor thread to start; run creates the running flag when it begins.
   */
  public static void waitForFlagPresent(long timeoutInMillis)
  {
    waitForFlag(runningFlagName, timeoutInMillis, true);
  }

  @SuppressWarnings("deprecation")
  private static File getMonitorDirectory()
  {
    File result = monitorDirectory;
    if (result == null) {
      String configDir = NdDMPUtil.getDataDir();
      result = new File(configDir);
      monitorDirectory = result;
    }
    return result;
  }

  private static File getFlagFile(String flagName)
  {
    return new File(getMonitorDirectory(), flagName);
  }

  private static boolean isDeployedEnvironment()
  {
    // True only when DMP_ENV is set and differs from "design". An unset property counts as not
    // deployed.
    Boolean ret = cachedDmpEnvironment;
    if (ret == null) {
      String dmpEnv = NdSystemProperties.getSystemProperty("DMP_ENV");
      if (dmpEnv != null && !"design".equals(dmpEnv)) {
        ret = Boolean.TRUE;
      } else {
        ret = Boolean.FALSE;
      }
      cachedDmpEnvironment = ret;
    }
    return ret;
  }

  /**
   * Overwrites the pull file with a single UTF-8 line holding milliseconds since the epoch. For
   * example, a Date of 1500 ms writes "1500". A missing DMP-INF directory makes the PrintWriter
   * constructor fail, and that error is wrapped.
   */
  public static void writeLastPullTime(Date statTime)
  {
    File myFile = new File(getMonitorDirectory(), lastPullInfoFileName);

    PrintWriter pw;
    try {
      pw = new PrintWriter(myFile, "UTF8");
    } catch (IOException e) {
      throw new NdWrappedRuntimeException(e);
    }

    try {
      pw.println(statTime.getTime());
    }
    finally {
      pw.close();
    }
  }

  /**
   * Returns null when the file is missing or empty. Otherwise the first line is parsed with
   * Long.parseLong, which throws NumberFormatException on any non-numeric text.
   */
  public static Date readLastPullTime()
  {
    Date result = null;
    File myFile = new File(getMonitorDirectory(), lastPullInfoFileName);

    if (!myFile.exists()) {
      return result;
    }

    LineNumberReader lnr;
    try {
      lnr = new LineNumberReader
        (new InputStreamReader(new FileInputStream(myFile), "UTF8"));
    } catch (IOException e) {
      throw new NdWrappedRuntimeException(e);
    }
    String line;
    try {
      line = lnr.readLine();
    } catch (IOException e) {
      throw new NdWrappedRuntimeException(e);
    }
    finally {
      try {
        lnr.close();
      } catch (IOException e) {
        // do nothing
      }
    }

    // An empty file makes line null, which is treated as no recorded pull.
    if (line == null) {
      return result;
    }
    long time = Long.parseLong(line);
    result = new Date(time);

    return result;
  }
  
  /**
   * Called by NdDMPDeploymentManager.updateDeploymentManager after a project is undeployed or
   * redeployed.
   */
  public void resetProjects(String projectName){
    resetProjectFactoriesAndProjectCacheManagers(projectName);
  }

  /**
   * Resolved relative to the monitor directory, like the two flag names below.
   */
  private static String lastPullInfoFileName = "DMP-INF/LAST_PULL_INFO.txt";
  private static String suspendedFlagName = "DM_MONITORING_SUSPENDED";
  private static String runningFlagName = "DM_MONITOR_THREAD_RUNNING_FLAG";
  /**
   * Sets the sleep step for both waitForFileChange and waitForFlag, and therefore how precisely
   * their timeouts are kept.
   */
  private static long pollIntervalMillis = 2000;
  private static NdLogger logger
          = NdLog4JConsoleFactory.getLogger
  ("com.quarilix.server.deploy.dmp.NdDMPDeploymentManagerChangeMonitor");
}
