package com.quarilix.server.base;

import java.util.Hashtable;

/**
 * <p>NdListenerRegistry is a common base implementation of the part that adds
 * keyed and session listeners.</p>
 */

public abstract class NdListenerRegistry
{
	/**
	 * <p>Class constructor.</p>
	 */
	public NdListenerRegistry ()
	{
	}
	
	/**
	 * Gets the listener.
	 * @param key The key, or <code>null</code> to get the default listener.
	 * @return The listener.
	 */
    private Object lookupListener (String key)
    {
    	// A null key selects the default field, because Hashtable does not accept null keys.
    	Object result;
    	if (key == null)
    	{
    		result = defaultListener;
    	}
    	else
    	{
    		result = keyedListeners.get (key);
    	}
    	return result;
    }
	
	/**
	 * <p>Gets the listener</p>
	 * @param sessionId The session ID.
	 * @return The listener.
	 */
    private Object lookupSessionListener (NdServiceSessionId sessionId)
    {
	    // sessionId must not be null, because Hashtable.get throws NullPointerException for a null
	    // key.
	    return sessionListeners.get (sessionId);
    }
    
    /**
     * <p>Chains a new listener with any existing listener for <code>key</code>.
     * If <code>key</code> is <code>null</code>, set the default listener to be the
     * listener.</p>
     * 
     * @param key The key.
     * @param listener The listener.
     */
    protected synchronized void putListener (String key, Object listener)
    {
    	// The read and the write both happen under this object's lock, so concurrent adds to one
    	// key cannot drop a listener.
    	Object prevListener = lookupListener (key);
    	Object result = combineValues (prevListener, listener);
    	if (key == null)
    	{
    		defaultListener = result;
    	}    	
    	else
    	{
    		// result is null only when both the old and the new listener are null. Hashtable.put
    		// rejects null values, so a null listener must not be added under an unused key.
    		keyedListeners.put (key, result);
    	}
    }
    
    /**
     * Removes the specified listener. If no listener is left for the key,
     * the key's entry is removed.
     * @param key A key, or <code>null</code> to remove the default listener.
     * @param listener The listener.
     */
    public synchronized void removeFromListener (String key, Object listener)
    {
    	Object prevListener = lookupListener (key);
    	Object result = subtractValues (prevListener, listener);
    	if (key == null)
    	{
    		defaultListener = result;
    	}    	
    	else
    	{
    		// Hashtable cannot store null, so a chain that becomes empty removes its entry
    		// instead. The default slot is a plain field and simply becomes null.
    		if (result == null)
    		{
    			keyedListeners.remove (key);
    		}
    		else
    		{
    			keyedListeners.put (key, result);
    		}
    	}
    }
    
    /**
     * <p>Removes all listeners for the specified key. If <code>key</code> is
     * <code>null</code>, this removes the default listener.</p>
     * @param key The key.
     */
    public synchronized void dropListener (String key)
    {
    	if (key == null)
    	{
    		defaultListener = null;
    	}
    	else
    	{
    		keyedListeners.remove (key);
    	}
    }

    /**
     * <p>Chains a new listener with any existing listener for <code>sessionId</code>.</p>
     * 
     * @param sessionId  A session ID.
     * @param listener The listener.
     */
    public synchronized void putSessionListener (NdServiceSessionId sessionId, Object listener)
    {
    	Object prevListener = lookupSessionListener (sessionId);
    	Object result = combineValues (prevListener, listener);
    	// The same null rule as putListener applies: adding a null listener for a session with no
    	// entry makes put throw.
    	sessionListeners.put (sessionId, result);
    }
    
    /**
     * Removes the specified listener. If no listener is left for the session,
     * the session's entry is removed.
     * @param sessionId A session ID.
     * @param listener The listener.
     */
    public synchronized void removeFromSessionListener (NdServiceSessionId sessionId, Object listener)
    {
    	Object prevListener = lookupSessionListener (sessionId);
    	Object result = subtractValues (prevListener, listener);
    	if (result == null)
    	{
    		sessionListeners.remove (sessionId);
    	}
    	else
    	{
    		sessionListeners.put (sessionId, result);
    	}
    }
    
    /**
     * <p>Removes all listeners for the specified session ID.</p>
     * 
     * @param sessionId A session ID.
     */
    public synchronized void dropSessionListener (NdServiceSessionId sessionId)
    {
		sessionListeners.remove (sessionId);
    }
    
    /**
     * <p>Determines if there is a listener for the specified session ID and key.
     * If there is a default listener, then the method returns <code>true</code>
     * regardless of the session ID and key. Otherwise it returns <code>true</code>
     * if there is a listener for the session ID or for the key.</p>
     * 
     * @param sessionId The session ID.
     * @param key A key, or <code>null</code>.
     * @return true if there is a listener; otherwise, false.
     */
    public boolean hasRegisteredListener (NdServiceSessionId sessionId, String key)
    {
    	boolean result = false;
    	// A default listener decides the answer regardless of session and key. Otherwise sessionId
    	// must be non-null, since the session table is queried first, and a null key skips the
    	// keyed lookup to avoid Hashtable's NullPointerException.
    	if (defaultListener != null)
    	{
    		result = true;
    	}
    	else
    	{
    		Object l = sessionListeners.get (sessionId);
    		if (l != null)
    		{
    			result = true;
    		}
    		else if (key != null)
    		{
    			l = keyedListeners.get (key);
    			if (l != null)
    			{
    				result = true;
    			}
    		}
    	}
    	return result;
    }
    
	/**
	 * Gets the listener associated with a session ID.
	 * @param sessionId The session ID.
	 * @return The listener.
	 */
    protected Object sessionListenerFor (NdServiceSessionId sessionId)
    {
    	return sessionListeners.get (sessionId);
    }
    
	/**
	 * Gets the listener associated with a key.
	 * @param key The key.
	 * @return The listener.
	 */
    protected Object keyedListenerFor (String key)
    {
    	return keyedListeners.get (key);
    }
    
	/**
	 * Gets the default listener.
	 * @return The listener associated with the default key.
	 */
    protected Object defaultListenerFor ()
    {
    	return defaultListener;
    }

	/**
	 * Combines two listeners.
	 * @param oldValue The original listener value.
	 * @param newValue The new listener value.
	 * @return The result of combining the listeners.
	 */
    protected abstract Object combineValues (Object oldValue, Object newValue);
    
	/**
	 * Subtracts <code>newValue</code> from <code>oldValue</code>.
	 * @param oldValue The original listener value.
	 * @param newValue The listener to subtract.
	 * @return The result of subtracting the listener.
	 */
    protected abstract Object subtractValues (Object oldValue, Object newValue);
    
    /**
     * Null means there is no default listener. Each slot holds either one listener or a chain
     * built by combineValues.
     */
    private Object defaultListener;
    private Hashtable keyedListeners = new Hashtable ();
    private Hashtable sessionListeners = new Hashtable ();
}
