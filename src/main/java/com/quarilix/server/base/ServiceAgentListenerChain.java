package com.quarilix.server.base;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * support for listeners that delegates to two listeners
 */
public class ServiceAgentListenerChain implements NdServiceAgentListener {

	/**
	 * Neither field is ever null, because combine only builds a chain from two non-null listeners.
	 */
	private NdServiceAgentListener listener_1;
	private NdServiceAgentListener listener_2;
	
	private ServiceAgentListenerChain (NdServiceAgentListener one, NdServiceAgentListener two) {
		listener_1 = one;
		listener_2 = two;
	}

	/**
	 * add a listener
	 * @parameter existing the existing listener; may be null
	 * @parameter one listener to add; returned if existing is null
	 */
	public static NdServiceAgentListener combine (NdServiceAgentListener existing, NdServiceAgentListener one) {
		// A null on either side returns the other side unwrapped.
		if ( existing == null ) return one;
		if ( one == null ) return existing;
		else return new ServiceAgentListenerChain ( existing, one );
	}
	
	/**
	 * remove a listener
	 * @parameter hunted listener to remove from
	 * @parameter rampant listener to remove
	 */
	protected static NdServiceAgentListener excludeListener(NdServiceAgentListener hunted, NdServiceAgentListener rampant) {
		// Removal matches by identity, not equals. Removing the whole listener, or removing from
		// null, gives null.
		if ( (hunted == rampant) || (hunted == null) ) return null;
		if ( hunted instanceof ServiceAgentListenerChain ) {
			return ((ServiceAgentListenerChain)hunted).excludeFrom ( rampant );
		}
		else return hunted;
	}
	
	/**
	 * remove a listener
	 * @parameter existing existing listener; may be null
	 * @parameter one listener to remove; may be null
	 */
	public static NdServiceAgentListener removeListener (NdServiceAgentListener existing, NdServiceAgentListener one) {
		return excludeListener ( existing, one );
	}

	/**
	 * A direct-child match drops only that child. Otherwise both branches are searched
	 * recursively.
	 */
	private NdServiceAgentListener excludeFrom(NdServiceAgentListener hunted) {
		if ( hunted == listener_1 ) return listener_2;
		if ( hunted == listener_2 ) return listener_1;
		NdServiceAgentListener one = excludeListener ( listener_1, hunted );
		NdServiceAgentListener two = excludeListener ( listener_2, hunted );
		// An unchanged result keeps the same chain object.
		if ( one == listener_1 && two == listener_2 ) return this;
		else return combine ( one, two );
	}

	/**
	 * forward an event to both listeners
	 * @see NdServiceAgentListener#onServiceAgentEvent(NdServiceAgentEvent)
	 */
	public void onServiceAgentEvent(NdServiceAgentEvent evt) {
		// Events are delivered in add order, older listener first.
		listener_1.onServiceAgentEvent ( evt );
		listener_2.onServiceAgentEvent ( evt );
	}
		
	/**
	 * write the serializable listeners of the chain, each preceded by the id
	 * @parameter out stream to write to
	 * @parameter id id written before each listener
	 */
	protected void writeObjectInstance(ObjectOutputStream out, String id) throws IOException {
		// Nested chains are flattened into id/listener pairs. Non-Serializable leaves are skipped
		// along with their id.
		if ( listener_1 instanceof ServiceAgentListenerChain ) {
			((ServiceAgentListenerChain)listener_1).writeObjectInstance ( out, id );
		}
		else if ( listener_1 instanceof Serializable ) {
                        NdDotNETLib.writeObjectHelper ( out, id );
			NdDotNETLib.writeObjectHelper (out, listener_1 );
		}

		if ( listener_2 instanceof ServiceAgentListenerChain ) {
			((ServiceAgentListenerChain)listener_2).writeObjectInstance ( out, id );
		}
		else if ( listener_2 instanceof Serializable ) {
                        NdDotNETLib.writeObjectHelper ( out, id );
			NdDotNETLib.writeObjectHelper (out, listener_2 );
		}
	}

	/**
	 * write the listener in a static manner; does nothing for a null listener
	 * @parameter out stream to write to
	 * @parameter id id written before each listener
	 * @parameter listener object to write
	 */
	protected static void writeObject(ObjectOutputStream out, String id, NdServiceAgentListener listener) throws IOException {
		// A null listener writes nothing, not even the id.
		if ( (listener == null) ) return;
		if ( listener instanceof ServiceAgentListenerChain ) {
			((ServiceAgentListenerChain)listener).writeObjectInstance ( out, id );
		}
		else if ( listener instanceof Serializable ) {
                        NdDotNETLib.writeObjectHelper ( out, id );
			NdDotNETLib.writeObjectHelper ( out, listener );
		}
	}		
}
