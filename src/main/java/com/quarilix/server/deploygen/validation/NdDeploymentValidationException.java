/*
 * Exception that carries every validation issue gathered in one pass, so a caller sees all
 * problems at once. Its message is a localized header followed by each issue's own message on a
 * new tab-indented line, and it records the thread that created it.
 */
package com.quarilix.server.deploygen.validation;

import com.quarilix.util.NdLocatedException;
import com.quarilix.util.NdWrappedException;

public class NdDeploymentValidationException extends NdWrappedException implements NdLocatedException {

    private final NdDeploymentValidationIssue[] issues;
    private final Thread sourceThread;

    NdDeploymentValidationException(NdDeploymentValidationIssue[] issues)
    {
        this.issues = issues;
        sourceThread = Thread.currentThread();
    }

    public String getMessage()
    {
        StringBuffer msg = new StringBuffer(NdStrings.getMessage("FoundThoseIssues"));

        for (int i = 0; i < issues.length; i++) {
            final NdDeploymentValidationIssue next = issues[i];
            msg.append("\n\t");
            msg.append(next.getMessage());
        }
        return msg.toString();
    }

    public NdDeploymentValidationIssue[] getIssues() {
        return issues;
    }

    public Thread getSourceThread() {
        return sourceThread;
    }
}
