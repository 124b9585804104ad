package com.quarilix.server.base;

/**
 * <p>NdServiceUserDefinedEventDispatcher provides a basic implementation of the 
 * user-defined events that allows a service to dispatch
 * each reported user-defined event of the specified type directly to a 
 * registered listener for the service.</p>
 * 
 * @see NdServiceUserDefinedEventListener
 * @see NdServiceUserDefinedEvent
 */


public class NdServiceUserDefinedEventDispatcher 
	extends NdListenerRegistry 
	implements NdServiceUserDefinedEventListener
{
    /**
     * The new listener is chained after the existing one, so listeners under one key run in the
     * order they were added.
     */
    protected Object combineValues (Object oldValue, Object newValue)
    {
        return NdServiceUserDefinedEventMulticaster.combine ((NdServiceUserDefinedEventListener) oldValue,
				                                   (NdServiceUserDefinedEventListener) newValue);
    }
    /**
     * Each call removes one occurrence, matched by identity. Removing A from (A, A) leaves A.
     */
    protected Object subtractValues (Object oldValue, Object newValue)
    {
        return NdServiceUserDefinedEventMulticaster.remove ((NdServiceUserDefinedEventListener) oldValue,
				                           (NdServiceUserDefinedEventListener) newValue);
    }

	/**
	 * Adds the listener to those receiving events regarding the specified
	 * key. If the key is <code>null</code>, then adds the listener
	 * to the list of default listeners.
	 * @param key A key.
	 * @param listener An NdServiceUserDefinedEventListener.
	 */
	public void addListener (String key, NdServiceUserDefinedEventListener listener)
	{
		// During dispatch the key is compared with the event's client context id, so it must be a
		// client context id to ever match.
		putListener (key, listener);
	}
	
	/**
	 * Removes a listener. 
	 * @param key A key, or <code>null</code> for the default listeners.
	 * @param listener An NdServiceUserDefinedEventListener.
	 */
	public void removeListener (String key, NdServiceUserDefinedEventListener listener)
	{
		removeFromListener (key, listener);
	}
	
	/**
	 * <p>Removes all listeners associated with the given key; when the key is
	 * <code>null</code>, removes the default listeners.</p>
	 * @param serviceId A key, or <code>null</code>.
	 */
	public void clearListener (String serviceId)
	{
		dropListener (serviceId);
	}
	
	/**
	 * <p>Adds a listener that is called whenever the dispatcher reports a new server event associated
	 * with the given service session ID.</p>
	 * 
	 * @param sessionId A service session ID.
	 * @param listener An NdServiceUserDefinedEventListener object.
	 */
	public void addSessionListener (NdServiceSessionId sessionId, NdServiceUserDefinedEventListener listener)
	{
		putSessionListener (sessionId, listener);
	}
	
	/** 
	 * <p>Removes a listener associated with the service session ID.</p>
	 * 
	 * @param sessionId A service session ID.
	 * @param listener An NdServiceUserDefinedEventListener object.
	 */
	public void removeSessionListener (NdServiceSessionId sessionId, NdServiceUserDefinedEventListener listener)
	{
		removeFromSessionListener (sessionId, listener);
	}
	
	/**
	 * <p>Removes all associated user-defined event listeners.</p>
	 * 
	 * @param sessionId A service session ID.
	 */
	public void clearSessionListener (NdServiceSessionId sessionId)
	{
		dropSessionListener (sessionId);
	}
	
	/**
	 * <p>Determines if there is a listener for the specified session ID and key.
	 * If there is a default listener, then the method returns <code>true</code>
	 * regardless of the session ID and key. Otherwise it returns <code>true</code>
	 * if there is a listener for the session ID or for the key.</p>
	 * 
	 * @param sessionId The service session ID.
	 * @param key A key, or <code>null</code>.
	 * @return true if there is a listener; otherwise, false.
	 */
	public boolean hasListener (NdServiceSessionId sessionId, String key)
	{
		return hasRegisteredListener (sessionId, key);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.quarilix.server.base.NdServiceUserDefinedEventListener#onServiceUserDefinedEvent(com.quarilix.server.base.NdServiceUserDefinedEvent)
	 */
	public void onServiceUserDefinedEvent (NdServiceUserDefinedEvent evt)
	{
		// Lookup order is session, then client context, then default. Every level that has a
		// listener is called, so a listener registered at two levels receives the event twice. An
		// exception from an earlier level stops the later ones.
		boolean handled = false;
		
		// First see if there's a session specific listener registered.
		Object sessListener = sessionListenerFor (evt.getServiceSessionId());
		if (sessListener != null)
		{
			NdServiceUserDefinedEventListener ptl = (NdServiceUserDefinedEventListener) sessListener; 
			ptl.onServiceUserDefinedEvent (evt);
			handled = true;
		}
		
		Object keyedListener = null;
		String clientContext = evt.getClientContextId ();
		// A null client context skips the keyed lookup, because Hashtable does not accept null
		// keys.
		if (clientContext != null)
		{
			keyedListener = keyedListenerFor (clientContext);
			if (keyedListener != null)
			{
				NdServiceUserDefinedEventListener ptl = (NdServiceUserDefinedEventListener) keyedListener;
				ptl.onServiceUserDefinedEvent (evt);
				handled = true;
			}
		}
		
		Object defListener = defaultListenerFor ();
		if (defListener != null)
		{
			NdServiceUserDefinedEventListener ptl = (NdServiceUserDefinedEventListener) defListener;
			ptl.onServiceUserDefinedEvent (evt);
			handled = true;
		}	
		
		// This is reached only when none of the three levels had a listener.
		if (! handled && sessListener == null && keyedListener == null && defListener == null)
		{
			dispatchUnhandled (evt);
		}
	}
	
	/**
	 * Called when no listener received the event. Does nothing by default.
	 * @param evt The event.
	 */
	protected void dispatchUnhandled (NdServiceUserDefinedEvent evt)
	{
	}
}
