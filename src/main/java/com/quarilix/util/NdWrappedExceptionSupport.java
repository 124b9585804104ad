package com.quarilix.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Support for wrapped throwables. An instance holds the source of one wrapper; the static methods
 * walk a chain of sources, where the next source of a {@link NdWrappedThrowable} is its
 * getSourceThrowable() and that of any other throwable is its cause.
 * <p>
 * Messages combine along the chain: a wrapper without a message of its own shows its source's
 * message, one with a message shows "own: source's". The "all stack traces" form prints each
 * throwable of the chain with its own frames, the sources headed by "Caused by: ".
 */
public class NdWrappedExceptionSupport implements java.io.Serializable {

    private final Throwable source;
    private Throwable stopThrowable;

    public NdWrappedExceptionSupport(Throwable source) {
        this.source = source;
    }

    /** The source, or null when there is none or it is the stop throwable. */
    public Throwable getSourceThrowable() {
        return (source == stopThrowable) ? null : source;
    }

    /** Sets the throwable at which the chain seen through this support ends. */
    public void setStopThrowable(Throwable stopThrowable) {
        this.stopThrowable = stopThrowable;
    }

    /**
     * Combines the wrapper's own message with the message of its source chain.
     */
    public String getMessage(Throwable wrapper, String ownMessage) {
        Throwable s = getSourceThrowable();
        if (s == null) {
            return ownMessage;
        }
        String sourceMessage = getMessage(s);
        if (ownMessage == null || ownMessage.length() == 0) {
            return sourceMessage;
        }
        return ownMessage.contains(sourceMessage) ? ownMessage : ownMessage + ": " + sourceMessage;
    }

    /**
     * The message of t and of all its sources; the throwable's text when it has no message.
     */
    public static String getMessage(Throwable t) {
        if (t == null) {
            return null;
        }
        String message = t.getMessage();
        Throwable next = getNextSourceThrowable(t);
        if (!(t instanceof NdWrappedThrowable) && next != null) {
            String nextMessage = getMessage(next);
            if (message == null || message.length() == 0) {
                message = nextMessage;
            } else if (!message.contains(nextMessage)) {
                message = message + ": " + nextMessage;
            }
        }
        return (message == null) ? t.toString() : message;
    }

    /** The next throwable of the chain, or null. */
    public static Throwable getNextSourceThrowable(Throwable t) {
        Throwable next = (t instanceof NdWrappedThrowable) ? ((NdWrappedThrowable) t).getSourceThrowable() : t.getCause();
        return (next == t) ? null : next;
    }

    /** The last throwable of the chain: t itself when it has no source. */
    public static Throwable getOriginalSourceThrowable(Throwable t) {
        Throwable result = t;
        for (Throwable next = t; next != null; next = getNextSourceThrowable(next)) {
            result = next;
        }
        return result;
    }

    /** The first throwable of the chain, t included, that is an instance of c; null if none. */
    public static Throwable getMatchingSourceThrowable(Throwable t, Class c) {
        for (Throwable next = t; next != null; next = getNextSourceThrowable(next)) {
            if (c.isInstance(next)) {
                return next;
            }
        }
        return null;
    }

    /** t's text and those of all its sources, one per line. */
    public static String toString(Throwable t) {
        StringBuilder sb = new StringBuilder();
        for (Throwable next = t; next != null; next = getNextSourceThrowable(next)) {
            sb.append(sb.length() == 0 ? "" : "\n").append(next);
        }
        return sb.toString();
    }

    /** What Throwable.printStackTrace prints for t. */
    public static String getStandardStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw, true));
        return sw.toString();
    }

    /** t's text and its own frames, without its sources. */
    public static String getOuterStackTrace(Throwable t) {
        StringBuilder sb = new StringBuilder().append(t).append('\n');
        for (StackTraceElement element : t.getStackTrace()) {
            sb.append("\tat ").append(element).append('\n');
        }
        return sb.toString();
    }

    /** The frames of the original source, where the failure arose. */
    public static String getStackTrace(Throwable t) {
        return getOuterStackTrace(getOriginalSourceThrowable(t));
    }

    /** The outer stack trace of t and of each of its sources. */
    public static String getAllStackTraces(Throwable t) {
        StringBuilder sb = new StringBuilder();
        for (Throwable next = t; next != null; next = getNextSourceThrowable(next)) {
            sb.append(next == t ? "" : "Caused by: ").append(getOuterStackTrace(next));
        }
        return sb.toString();
    }

    public static void printStackTrace(Throwable t) {
        printStackTrace(t, System.err);
    }

    public static void printStackTrace(Throwable t, PrintStream ps) {
        ps.print(getAllStackTraces(t));
        ps.flush();
    }

    public static void printStackTrace(Throwable t, PrintWriter pw) {
        pw.print(getAllStackTraces(t));
        pw.flush();
    }
}
