/*
 * Chains user-defined event listeners in pairs on top of NdMulticasterBase; combine makes a pair
 * only when both sides are set, and remove hands the work to the base class's removeFrom.
 */
package com.quarilix.server.base;

public class UserDefinedEventMulticaster extends NdMulticasterBase implements NdServiceUserDefinedEventListener {

    /**
     * Lets the base class build a new pair of this same type from two listeners.
     */
    @Override
    protected Object createPair(Object a, Object b) {
        return new UserDefinedEventMulticaster((NdServiceUserDefinedEventListener) a, (NdServiceUserDefinedEventListener) b);
    }

    protected UserDefinedEventMulticaster(NdServiceUserDefinedEventListener a, NdServiceUserDefinedEventListener b) {
        super(a, b);
    }

    public static NdServiceUserDefinedEventListener combine(NdServiceUserDefinedEventListener a, NdServiceUserDefinedEventListener b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        } else {
            return new UserDefinedEventMulticaster(a, b);
        }
    }

    public static NdServiceUserDefinedEventListener remove(NdServiceUserDefinedEventListener multicaster, NdServiceUserDefinedEventListener toExclude) {
        return (NdServiceUserDefinedEventListener) removeFrom(multicaster, toExclude);
    }

    /**
     * Passes the event to first and then second, which must both be user-defined event listeners
     * for the casts to hold.
     */
    @Override
    public void onServiceUserDefinedEvent(NdServiceUserDefinedEvent evt) {
        ((NdServiceUserDefinedEventListener) first).onServiceUserDefinedEvent(evt);
        ((NdServiceUserDefinedEventListener) second).onServiceUserDefinedEvent(evt);
    }
}
