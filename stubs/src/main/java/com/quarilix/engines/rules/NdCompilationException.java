/* Stand-in for the rule engine (not rebuilt here): a compilation failed; carries its error and warning messages. */
package com.quarilix.engines.rules;

import java.util.Arrays;
import java.util.Comparator;

public class NdCompilationException extends Exception implements NdCompilationDiagnostics
{
    private NdCompilationMessage[] messages;

    public NdCompilationException() { this(new NdCompilationMessage[0]); }

    public NdCompilationException(NdCompilationMessage[] messages)
    {
        super(messages.length == 0 ? null : messages[0].toString());
        this.messages = messages.clone();
    }

    public NdCompilationMessage[] getMessages() { return messages.clone(); }

    public int getErrorCount() { return count(NdCompilationMessage.ERROR); }

    public int getWarningCount() { return count(NdCompilationMessage.WARNING); }

    private int count(int severity) { return (int) Arrays.stream(messages).filter(m -> m.getSeverity() == severity).count(); }

    /** Orders the messages by source line; messages without a position come first. */
    public void sortMessagesByLine()
    {
        messages = Arrays.stream(messages).sorted(Comparator.comparingInt(
            m -> m instanceof NdRulebaseCompilationMessage ? ((NdRulebaseCompilationMessage) m).getSourcePosition().getLine() : 0))
            .toArray(NdCompilationMessage[]::new);
    }

    @Override
    public String[] getMessageStrings() { return Arrays.stream(messages).map(Object::toString).toArray(String[]::new); }

    /** All messages, one a line. */
    public String fullMessage() { return String.join("\n", getMessageStrings()); }
}
