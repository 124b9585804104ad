/*
 * Chains agent listeners into a binary tree whose nodes never change after construction, so one
 * field can hold any number of them; each event goes to the first branch, then the second. combine
 * avoids making nodes for null sides. removeListener rebuilds only the path down to the removed
 * listener. writeListener flattens the tree into a stream of name and listener pairs.
 */
package com.quarilix.server.base;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AgentListenerComposite implements NdServiceAgentListener {

    private AgentListenerComposite(NdServiceAgentListener a, NdServiceAgentListener b) {
        first = a;
        second = b;
    }

    /**
     * Null stands for no listener: combine(null, x) returns x itself, so a node is made only when
     * both sides are set, and neither branch of a node is ever null.
     */
    public static NdServiceAgentListener combine(NdServiceAgentListener a, NdServiceAgentListener b) {
        NdServiceAgentListener result;
        if (a == null) {
            result = b;
        } else if (b == null) {
            result = a;
        } else {
            result = new AgentListenerComposite(a, b);
        }
        return result;
    }

    /**
     * Returns null when a is the listener to drop or is already empty; a plain listener that does
     * not match is returned unchanged, and only composites are searched.
     */
    protected static NdServiceAgentListener excludeListener(NdServiceAgentListener a, NdServiceAgentListener toExclude) {
        NdServiceAgentListener result;
        if (a == toExclude || a == null) {
            result = null;
        } else if (a instanceof AgentListenerComposite) {
            result = ((AgentListenerComposite) a).withoutListener(toExclude);
        } else {
            result = a;
        }
        return result;
    }

    public static NdServiceAgentListener removeListener(NdServiceAgentListener task, NdServiceAgentListener toExclude) {
        return excludeListener(task, toExclude);
    }

    /**
     * Identity, not equals, decides a match. A direct child is dropped by returning its sibling;
     * otherwise both branches are searched, and this node is returned as is when neither changed,
     * so unchanged subtrees are shared rather than rebuilt.
     */
    private NdServiceAgentListener withoutListener(NdServiceAgentListener toExclude) {
        NdServiceAgentListener result;
        if (toExclude == first) {
            result = second;
        } else if (toExclude == second) {
            result = first;
        } else {
            NdServiceAgentListener a = excludeListener(first, toExclude);
            NdServiceAgentListener b = excludeListener(second, toExclude);
            if (a == first && b == second) {
                result = this;
            } else {
                result = combine(a, b);
            }
        }
        return result;
    }

    @Override
    public void onServiceAgentEvent(NdServiceAgentEvent evt) {
        first.onServiceAgentEvent(evt);
        second.onServiceAgentEvent(evt);
    }

    /**
     * Depth-first, first branch before second, each Serializable leaf is written as prop followed
     * by the listener itself.
     */
    protected void writeListeners(ObjectOutputStream s, String prop) throws IOException {
        if (first instanceof AgentListenerComposite) {
            ((AgentListenerComposite) first).writeListeners(s, prop);
        } else if (first instanceof Serializable) {
            NdDotNETLib.writeObjectHelper(s, prop);
            NdDotNETLib.writeObjectHelper(s, first);
        }
        if (second instanceof AgentListenerComposite) {
            ((AgentListenerComposite) second).writeListeners(s, prop);
        } else if (second instanceof Serializable) {
            NdDotNETLib.writeObjectHelper(s, prop);
            NdDotNETLib.writeObjectHelper(s, second);
        }
    }

    protected static void writeListener(ObjectOutputStream s, String prop, NdServiceAgentListener l) throws IOException {
        if (l == null) {
            return;
        } else if (l instanceof AgentListenerComposite) {
            ((AgentListenerComposite) l).writeListeners(s, prop);
        } else if (l instanceof Serializable) {
            NdDotNETLib.writeObjectHelper(s, prop);
            NdDotNETLib.writeObjectHelper(s, l);
        }
    }
    private NdServiceAgentListener first;
    private NdServiceAgentListener second;
}
