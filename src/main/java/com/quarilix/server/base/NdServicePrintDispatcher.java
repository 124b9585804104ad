package com.quarilix.server.base;

/**
 * NdServicePrintDispatcher implements a listener registry by appropriately combining or 
 * subtracting respective listeners. The dispatcher should be used within
 * your listener object, along with the <code>onServicePrintEvent</code> 
 * method. 
 * 
 * <p>This dispatcher allows a service to dispatch
 * each reported "print" event directly to a 
 * registered listener.</p>
 */


public class NdServicePrintDispatcher 
	extends NdListenerRegistry 
	implements NdServicePrintListener
{
    /**
     * The new listener is chained after the existing one, so listeners under one key run in the
     * order they were added.
     */
    protected Object combineValues (Object oldValue, Object newValue)
    {
        return NdServicePrintMulticaster.combine ((NdServicePrintListener) oldValue,
    	                                          (NdServicePrintListener) newValue);
    }
    /**
     * Each call removes one occurrence, matched by identity. A listener added twice stays
     * registered after a single removal.
     */
    protected Object subtractValues (Object oldValue, Object newValue)
    {
        return NdServicePrintMulticaster.remove ((NdServicePrintListener) oldValue,
    	                                         (NdServicePrintListener) newValue);
    }

	/**
	 * Adds the listener to those receiving events regarding the specified
	 * key (client context ID). If the key is <code>null</code>, then adds the listener
	 * to the list of default listeners, which are called back for every event.
	 * @param      serviceId       A key, or <code>null</code> to add to the default listeners.
	 * @param      listener        An NdServicePrintListener.
	 */
	public void addListener (String serviceId, NdServicePrintListener listener)
	{
		// Despite the parameter name, dispatch matches this key against the event's client context
		// id, not a service id.
		putListener (serviceId, listener);
	}
	
	/**
	 * Removes a listener from the registry.
	 * @param      serviceId       A key, or <code>null</code> for the default listeners.
	 * @param      listener        An NdServicePrintListener.
	 */
	public void removeListener (String serviceId, NdServicePrintListener listener)
	{
		removeFromListener (serviceId, listener);
	}
	
	/**
	 * Removes all listeners associated with the given key; when the key is
	 * <code>null</code>, removes the default listeners.
	 * 
	 * @param      serviceId       A key, or <code>null</code>.
	 */
	public void clearListener (String serviceId)
	{
		dropListener (serviceId);
	}
	
	/**
	 * Adds a listener that is called whenever the dispatcher reports a new
	 * "print" event associated with the given service session ID.
	 * 
	 * @param      sessionId       A service session ID.
	 * @param      listener        An NdServicePrintListener object.
	 */
	public void addSessionListener (NdServiceSessionId sessionId, NdServicePrintListener listener)
	{
		putSessionListener (sessionId, listener);
	}
	
	/** 
	 * Removes a listener associated with the service session ID.
	 * 
	 * @param      sessionId       A service session ID.
	 * @param      listener        An NdServicePrintListener  object.
	 */
	public void removeSessionListener (NdServiceSessionId sessionId, NdServicePrintListener listener)
	{
		removeFromSessionListener (sessionId, listener);
	}
	
	/**
	 * Removes all associated "print" event listeners associated with the given 
	 * session ID.
	 * 
	 * @param      sessionId       A service session ID.
	 */
	public void clearSessionListener (NdServiceSessionId sessionId)
	{
		dropSessionListener (sessionId);
	}
	
	/**
	 * Determines if there is a listener for the specified session ID and key.
	 * If there is a default listener, then the method returns <code>true</code>
	 * regardless of the session ID and key. Otherwise it returns <code>true</code>
	 * if there is a listener for the session ID or for the key.
	 * 
	 * @param sessionId 	A service session ID.
	 * @param key 			A key, or <code>null</code>.
	 * @return true if there is a listener; otherwise, false.
	 */
	public boolean hasListener (NdServiceSessionId sessionId, String key)
	{
		return hasRegisteredListener (sessionId, key);
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see com.quarilix.server.base.NdServicePrintListener#onServicePrintEvent(com.quarilix.server.base.NdServicePrintEvent)
	 */
	public void onServicePrintEvent (NdServicePrintEvent evt)
	{
		// Delivery goes to the session listener first, then to the listener keyed by client
		// context, then to the default. Each matching level is called, so a listener registered at
		// several levels gets the event several times. An exception from one level prevents the
		// later ones.
		boolean handled = false;
		
		// First see if there's a session specific listener registered.
		Object sessListener = sessionListenerFor (evt.getServiceSessionId());
		if (sessListener != null)
		{
			NdServicePrintListener ptl = (NdServicePrintListener) sessListener; 
			ptl.onServicePrintEvent (evt);
			handled = true;
		}
		
		Object keyedListener = null;
		String clientContext = evt.getClientContextId ();
		// Hashtable does not accept null keys, so a null client context means no keyed lookup.
		if (clientContext != null)
		{
			keyedListener = keyedListenerFor (clientContext);
			if (keyedListener != null)
			{
				NdServicePrintListener ptl = (NdServicePrintListener) keyedListener;
				ptl.onServicePrintEvent (evt);
				handled = true;
			}
		}
		
		Object defListener = defaultListenerFor ();
		if (defListener != null)
		{
			NdServicePrintListener ptl = (NdServicePrintListener) defListener;
			ptl.onServicePrintEvent (evt);
			handled = true;
		}	
		
		// dispatchUnhandled runs only when all three lookups found nothing.
		if (! handled && sessListener == null && keyedListener == null && defListener == null)
		{
			dispatchUnhandled (evt);
		}
	}
	
	/**
	 * Called when no listener received the event. Does nothing by default.
	 * @param evt The event.
	 */
	protected void dispatchUnhandled (NdServicePrintEvent evt)
	{
	}
}
