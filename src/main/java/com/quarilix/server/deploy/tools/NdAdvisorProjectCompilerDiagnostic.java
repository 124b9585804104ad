package com.quarilix.server.deploy.tools;

import com.quarilix.codegen.NdDiagnostic;
import com.quarilix.engines.rules.NdCompilationMessage;
import com.quarilix.engines.rules.NdRulebaseCompilationMessage;
import com.quarilix.engines.rules.NdSourcePosition;

/**
 * Diagnostic object that contains information about an error, warning or information,
 * such as the message text, the location of the corresponding ruleset code and the
 * severity of the problem.
 *
 * @see com.quarilix.server.deploy.tools.NdAdvisorProjectCompiler
 */
public class NdAdvisorProjectCompilerDiagnostic implements NdDiagnostic {

    private String messageText;
    private int type;
    private int lineNumber;
    private int startPosition;
    private int endPosition;
    private String fullMessage;

    /**
     * Severity WARNING maps to type 2 and severity ERROR to type 1. Every other severity maps to
     * type 3, the value NdAdvisorProjectCompilerStatistics always reports.
     */
    NdAdvisorProjectCompilerDiagnostic(NdCompilationMessage message) {
        // Map the compilation message severity to the diagnostic type.
        switch (message.getSeverity()) {
        case NdCompilationMessage.WARNING:
            type = 2;
            break;
        case NdCompilationMessage.ERROR:
            type = 1;
            break;
        default:
            type = 3;
        }
        messageText = message.getText();
        // Kept next to messageText: one comes from getText, the other from toString.
        fullMessage = message.toString();
        // Only rulebase messages carry a source position. For other messages, or a null position,
        // line, start and end all stay 0.
        if (message instanceof NdRulebaseCompilationMessage) {
            NdRulebaseCompilationMessage rulebaseMessage = (NdRulebaseCompilationMessage) message;
            NdSourcePosition pos = rulebaseMessage.getSourcePosition();
            if (pos != null) {
                startPosition = pos.getBegIndex();
                endPosition = pos.getEndIndex();
                lineNumber = pos.getLine();
            }
        }
    }

    /**
     * Type of the message.
     * @return type of the message
     */
    @Override
    public int getType() {
        return type;
    }

    /**
     * The message text.
     * @return message text
     */
    @Override
    public String getMessage() {
        return messageText;
    }

    /**
     * The full message text.
     * @return full message text
     */
    public String getFullMessage() {
        return fullMessage;
    }

    /**
     * The ruleset source code line number where the code that generated the message can be found.
     * @return the ruleset source code line number
     */
    public int getLineNumber() {
        return lineNumber;
    }

    /**
     * The start offset in the ruleset source code that corresponds to the code that generated the message.
     * @return start offset in the ruleset source code
     */
    public int getStartPosition() {
        return startPosition;
    }

    /**
     * The end offset in the ruleset source code that corresponds to the code that generated the message.
     * @return end offset in the ruleset source code
     */
    public int getEndPosition() {
        return endPosition;
    }

}
