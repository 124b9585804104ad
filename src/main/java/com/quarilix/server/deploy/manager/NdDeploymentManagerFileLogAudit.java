/*
 * Audit listener that appends one entry per deployment manager event to a text file: a separator,
 * a timestamp line, then the event's message. The file is opened in append mode for each event and
 * closed in finally. Write errors are ignored, so a failed audit never reaches the code that sent
 * the event.
 */
package com.quarilix.server.deploy.manager;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class NdDeploymentManagerFileLogAudit implements NdDeploymentManagerAudit {
    private String logFileSpecs;

    public NdDeploymentManagerFileLogAudit(NdDeploymentManager deploymentManager) {
        // The default log path comes from the DefaultLogAuditFileSpecs string resource.
        this(deploymentManager, NdStrings.getString("DefaultLogAuditFileSpecs"));
    }

    /**
     * Uses a log file with the attribute to log all activities
     * @param logFileSpecs relative or absolute path name to a log file
     */
    public NdDeploymentManagerFileLogAudit(NdDeploymentManager deploymentManager, String logFileSpecs) {
        setLogFileSpecs(logFileSpecs);
    }

    public String getLogFileSpecs() {
        return logFileSpecs;
    }

    public void setLogFileSpecs(String aLogFileSpecs) {
        logFileSpecs = aLogFileSpecs;
    }

    public void onDeploymentManagerEvent(NdDeploymentManagerEvent event) {
        BufferedWriter writer = null;
        try {
            // Append mode keeps earlier entries; FileWriter creates the file when it does not
            // exist.
            writer = new BufferedWriter(new FileWriter(logFileSpecs, true));
            writer.write("\n\n" + NdStrings.getString("AuditMessageSeparator") + "\n");
            writer.write(NdStrings.formatWithOneArg("AuditMessageDate", new Date()) + "\n");
            writer.write(event.getMessage());
            writer.write("\n");
        } catch (IOException e) {
            // give up
        } finally {
            // writer stays null when opening fails, so close is attempted only on a file that was
            // opened.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ce) {

                }
            }
        }
    }
}
