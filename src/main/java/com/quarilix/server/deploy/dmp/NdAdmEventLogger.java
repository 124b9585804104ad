/*
 * Runs ADM event tasks from a bounded shared queue on a process-wide thread pool and marks work in
 * progress on disk. Callers get the pool from getInstance and push events with
 * pushAdmEventObjectToQueue; before each task a worker creates a projectId-PROCESSING file, which
 * NdAdmEventLoggerMonitoringThread deletes once the pool is idle.
 */
package com.quarilix.server.deploy.dmp;

import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdSystemProperties;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NdAdmEventLogger extends ThreadPoolExecutor {

    private static volatile NdAdmEventLogger instance;

    private NdAdmEventLogger(int corePoolSize, int
        maxPoolSize, long keepAliveTime, TimeUnit timeUnit) {
        super(corePoolSize, maxPoolSize, keepAliveTime, timeUnit, queue);
    }

    /**
     * A pool that an earlier server shut down takes no more workers, so the next server gets a new
     * one.
     */
    public static NdAdmEventLogger getInstance() {
        if (instance == null || instance.isShutdown()) {
            synchronized (NdAdmEventLogger.class) {
                if (instance == null || instance.isShutdown()) {
                    // Five core threads and at most six; the sixth is added only when the queue is
                    // full, and an idle extra thread ends after 400 ms.
                    instance = new NdAdmEventLogger(5, 6, 400L, TimeUnit.MILLISECONDS);
                }
            }
        }
        return instance;
    }

    /**
     * Holds at most 600 tasks; it is static, so every pool instance that getInstance creates uses
     * this same queue.
     */
    private static BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(600);

    public void pushAdmEventObjectToQueue(NdAdmEventObject obj){
        try {
            // Blocks while 600 tasks are waiting; after one interrupted wait the put is retried
            // once, and a second interrupt drops the event.
            queue.put(obj);
        } catch (InterruptedException e) {
            try {
                queue.put(obj);
            } catch (InterruptedException e1) {
                //ignore exception
            }
        }
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        // Writes to the current singleton, not necessarily to this instance.
        getInstance().projectId = projectId;
    }

    private String projectId;

    public static final String ADM_EVENT_LOGGING_INFO_DIR = NdSystemProperties.getSystemProperty("DMP_REPO_DIR") + "/" + "admEventLogging";

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        File admEventLoggingDir = new File(
                ADM_EVENT_LOGGING_INFO_DIR);
        File admEventLoggingProcessingSemaphore = new File(
                admEventLoggingDir, projectId + "-" + "PROCESSING");
        // The marker is created only when the logging directory already exists, and a failure to
        // write it is ignored so the task still runs.
        if (admEventLoggingDir.exists()) {
            if (!admEventLoggingProcessingSemaphore.exists()) {
                try {
                    NdIOUtil.saveFile(admEventLoggingProcessingSemaphore.getCanonicalPath(), null);
                } catch (IOException e) {
                    //ignore
                }
            }
        }
        super.beforeExecute(t, r);
    }
}
