/*
 * Joins two questions listeners into one node so that any number can be chained as a binary tree
 * held in a single field; both the questions and unanswered-questions events go to the first
 * branch and then the second. Nodes are never changed once built, so removal builds a new tree,
 * and writeListeners walks it to write each Serializable leaf under a property name.
 */
package com.quarilix.server.base;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class QuestionsListenerComposite implements NdServiceQuestionsListener {

    private QuestionsListenerComposite(NdServiceQuestionsListener a, NdServiceQuestionsListener b) {
        first = a;
        second = b;
    }

    /**
     * Only makes a node when both arguments are set, so neither branch of a node is ever null and
     * the event methods need no null checks.
     */
    public static NdServiceQuestionsListener combine(NdServiceQuestionsListener a, NdServiceQuestionsListener b) {
        NdServiceQuestionsListener result;
        if (a == null) {
            result = b;
        } else if (b == null) {
            result = a;
        } else {
            result = new QuestionsListenerComposite(a, b);
        }
        return result;
    }

    protected static NdServiceQuestionsListener excludeListener(NdServiceQuestionsListener a, NdServiceQuestionsListener toExclude) {
        NdServiceQuestionsListener result;
        if (a == toExclude || a == null) {
            result = null;
        } else if (a instanceof QuestionsListenerComposite) {
            result = ((QuestionsListenerComposite) a).withoutListener(toExclude);
        } else {
            result = a;
        }
        return result;
    }

    public static NdServiceQuestionsListener removeListener(NdServiceQuestionsListener task, NdServiceQuestionsListener toExclude) {
        return excludeListener(task, toExclude);
    }

    /**
     * Matches by identity. Example: removing B from ((A, B), C) matches neither direct child, so
     * both branches are searched; the left returns A because B is its second child, the right
     * returns C unchanged, and since the left changed, combine builds a new (A, C).
     */
    private NdServiceQuestionsListener withoutListener(NdServiceQuestionsListener toExclude) {
        NdServiceQuestionsListener result;
        if (toExclude == first) {
            result = second;
        } else if (toExclude == second) {
            result = first;
        } else {
            NdServiceQuestionsListener a = excludeListener(first, toExclude);
            NdServiceQuestionsListener b = excludeListener(second, toExclude);
            // When nothing below matched, the same node is returned so the caller's stored value
            // stays identical.
            if (a == first && b == second) {
                result = this;
            } else {
                result = combine(a, b);
            }
        }
        return result;
    }

    @Override
    public void onServiceQuestionsEvent(NdServiceQuestionsEvent evt) {
        first.onServiceQuestionsEvent(evt);
        second.onServiceQuestionsEvent(evt);
    }

    @Override
    public void onServiceUnansweredQuestionsEvent(NdServiceUnansweredQuestionsEvent evt) {
        first.onServiceUnansweredQuestionsEvent(evt);
        second.onServiceUnansweredQuestionsEvent(evt);
    }

    protected void writeListeners(ObjectOutputStream s, String prop) throws IOException {
        if (first instanceof QuestionsListenerComposite) {
            ((QuestionsListenerComposite) first).writeListeners(s, prop);
        } else if (first instanceof Serializable) {
            NdDotNETLib.writeObjectHelper(s, prop);
            NdDotNETLib.writeObjectHelper(s, first);
        }
        if (second instanceof QuestionsListenerComposite) {
            ((QuestionsListenerComposite) second).writeListeners(s, prop);
        } else if (second instanceof Serializable) {
            NdDotNETLib.writeObjectHelper(s, prop);
            NdDotNETLib.writeObjectHelper(s, second);
        }
    }

    /**
     * A null listener writes nothing, and a leaf that is not Serializable is skipped without
     * error, leaving it out of the stream.
     */
    protected static void writeListener(ObjectOutputStream s, String prop, NdServiceQuestionsListener l) throws IOException {
        if (l == null) {
            return;
        } else if (l instanceof QuestionsListenerComposite) {
            ((QuestionsListenerComposite) l).writeListeners(s, prop);
        } else if (l instanceof Serializable) {
            NdDotNETLib.writeObjectHelper(s, prop);
            NdDotNETLib.writeObjectHelper(s, l);
        }
    }
    private NdServiceQuestionsListener first;
    private NdServiceQuestionsListener second;
}
