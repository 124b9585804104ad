package com.quarilix.server.base;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * support for question listeners that delegates to two listeners
 */
public class ServiceQuestionsListenerChain implements NdServiceQuestionsListener {

    /**
     * Neither field is ever null, because combine only builds a chain when both sides are
     * non-null. That is why the forwarding methods call both without checks.
     */
    private NdServiceQuestionsListener listener_1;
    private NdServiceQuestionsListener listener_2;
		
    private ServiceQuestionsListenerChain (NdServiceQuestionsListener one, NdServiceQuestionsListener two) {
        listener_1 = one;
        listener_2 = two;
    }

    /**
     * add a listener
     * @param existing the existing listener; may be null
     * @param one listener to add; returned if existing is null
     * @return the updated listener
     */
    public static NdServiceQuestionsListener combine (NdServiceQuestionsListener existing, NdServiceQuestionsListener one) {
        // With nothing registered yet, the added listener is returned alone instead of being
        // wrapped in a chain.
        if ( existing == null ) {
            return one;
        }
        if ( one == null ) {
            return existing;
	}
        // Each add nests one more level. Adding A, B, then C gives chain(chain(A, B), C).
        return new ServiceQuestionsListenerChain ( existing, one );
    }
	
    /**
     * remove a listener
     * @param hunted listener to remove from
     * @param rampant listener to remove
     * @return the updated listener
     */
    protected static NdServiceQuestionsListener excludeListener(NdServiceQuestionsListener hunted, NdServiceQuestionsListener rampant) {
        // Listeners are matched by identity, not equals. Removing the whole registered listener,
        // or removing from null, yields null.
        if ( (hunted == rampant) || (hunted == null) ) {
            return null;
        }
        // A single listener that is not the one hunted is kept as is.
        if ( hunted instanceof ServiceQuestionsListenerChain ) {
            return ((ServiceQuestionsListenerChain)hunted).excludeFrom ( rampant );
        }
        else return hunted;
    }
	
    /**
     * remove a listener
     * @param existing existing listener; may be null
     * @param one listener to remove; may be null
     * @return the updated listener
     */
    public static NdServiceQuestionsListener removeListener (NdServiceQuestionsListener existing, NdServiceQuestionsListener one) {
        return excludeListener( existing, one );
    }

    /**
     * If the hunted listener is a direct child, only that child is dropped and the other side is
     * returned untouched. Otherwise both branches are searched.
     */
    private NdServiceQuestionsListener excludeFrom(NdServiceQuestionsListener hunted) {
        if ( hunted == listener_1 ) {
            return listener_2;
        }
        if ( hunted == listener_2 ) {
            return listener_1;
        }
        NdServiceQuestionsListener one = excludeListener ( listener_1, hunted );
        NdServiceQuestionsListener two = excludeListener ( listener_2, hunted );
        // If neither branch changed, the same chain object is returned instead of a rebuilt one.
        if ( one == listener_1 && two == listener_2 ) {
            return this;
        }
        else return combine ( one, two );
    }

    /**
     * forward an event to both listeners
     * @{inheritDoc}
     */
    public void onServiceQuestionsEvent(NdServiceQuestionsEvent evt) {
        // Events are delivered in add order, older listener first.
        listener_1.onServiceQuestionsEvent ( evt );
        listener_2.onServiceQuestionsEvent ( evt );
    }

    /**
     * forward an event to both listeners
     * @{inheritDoc}
     */
    public void onServiceUnansweredQuestionsEvent(NdServiceUnansweredQuestionsEvent evt) {
        listener_1.onServiceUnansweredQuestionsEvent ( evt );
        listener_2.onServiceUnansweredQuestionsEvent ( evt );
    }
		
    /**
     * write the serializable listeners of the chain, each preceded by the id
     * @param out stream to write to
     * @param id id written before each listener
     * @throws IOException on communication failure
     */
    protected void writeObjectInstance(ObjectOutputStream out, String id) throws IOException {
        // Nested chains are flattened so every leaf is written as an id/listener pair. A leaf that
        // is not Serializable is skipped, and so is its id.
        if ( listener_1 instanceof ServiceQuestionsListenerChain ) {
            ((ServiceQuestionsListenerChain)listener_1).writeObjectInstance ( out, id );
        }
        else if ( listener_1 instanceof Serializable ) {
            NdDotNETLib.writeObjectHelper ( out, id );
            NdDotNETLib.writeObjectHelper ( out, listener_1 );
        }

        if ( listener_2 instanceof ServiceQuestionsListenerChain ) {
            ((ServiceQuestionsListenerChain)listener_2).writeObjectInstance ( out, id );
        }
        else if ( listener_2 instanceof Serializable ) {
            NdDotNETLib.writeObjectHelper ( out, id );
            NdDotNETLib.writeObjectHelper ( out, listener_2 );
        }
    }

    /**
     * write the listener in a static manner; does nothing for a null listener
     * @param out stream to write to
     * @param id id written before each listener
     * @param listener object to write
     * @throws IOException on communication failure
     */
    protected static void writeObject(ObjectOutputStream out, String id, NdServiceQuestionsListener listener) throws IOException {
        // A null listener writes nothing, not even the id.
        if ( (listener == null) ) {
            return;
        }
        if ( listener instanceof ServiceQuestionsListenerChain ) {
            ((ServiceQuestionsListenerChain)listener).writeObjectInstance ( out, id );
        }
        else if ( listener instanceof Serializable ) {
            NdDotNETLib.writeObjectHelper ( out, id );
            NdDotNETLib.writeObjectHelper ( out, listener );
        }
    }		
}
