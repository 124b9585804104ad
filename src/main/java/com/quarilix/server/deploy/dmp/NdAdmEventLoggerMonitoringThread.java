/*
 * Background thread that deletes the project's PROCESSING marker file once the event logger pool
 * has no queued or running tasks, polling every two seconds until the pool shuts down.
 */
package com.quarilix.server.deploy.dmp;

import java.io.File;

public class NdAdmEventLoggerMonitoringThread extends Thread {

    NdAdmEventLogger eventLogger = NdAdmEventLogger.getInstance();

    @Override
    public void run() {
        // The path is fixed when the thread starts, so the project ID must be set before then.
        File processingMarker = new File(NdAdmEventLogger.ADM_EVENT_LOGGING_INFO_DIR, eventLogger.getProjectId() + "-" + "PROCESSING");
        while (!eventLogger.isShutdown()) {
            try {
                if (eventLogger.getQueue().isEmpty() && eventLogger.getActiveCount() == 0 && processingMarker.exists()) {
                    processingMarker.delete();
                }
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // noop
            }
        }
    }
}
