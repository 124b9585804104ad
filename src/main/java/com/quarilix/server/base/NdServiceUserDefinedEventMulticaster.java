package com.quarilix.server.base;

/**
 * Chains user-defined event listeners so that several listeners receive
 * the same event.
 * 
 * @see NdServiceUserDefinedEvent
 * @see NdServiceUserDefinedEventListener
 * @see NdServiceUserDefinedEventDispatcher
 * @see NdService
 */

public class NdServiceUserDefinedEventMulticaster
	extends NdMulticasterBase
	implements NdServiceUserDefinedEventListener
{
    /**
     * The base class calls this when removal rebuilds a pair, so rebuilt chains keep this type.
     * Both arguments must be NdServiceUserDefinedEventListener or the cast throws
     * ClassCastException.
     */
    protected Object createPair (Object a, Object b)
    {
        return new NdServiceUserDefinedEventMulticaster ((NdServiceUserDefinedEventListener) a,
        		                                   (NdServiceUserDefinedEventListener) b);
    }
	
		protected NdServiceUserDefinedEventMulticaster (NdServiceUserDefinedEventListener a,
				                                                     NdServiceUserDefinedEventListener b)
	    {
	        // Dispatch calls first and then second; if first throws, second is not reached.
	        super (a, b);
	    }

		/**
		 * Chains listener <code>b</code> on to listener <code>a</code>, yielding
		 * a new compound listener.
		 * @param a     A listener or <code>null</code>.
		 * @param b     The listener to add.
		 * @return     A listener that is <code>a</code> followed by <code>b</code>.
		 */
	    public static NdServiceUserDefinedEventListener combine (NdServiceUserDefinedEventListener a,
				                                               NdServiceUserDefinedEventListener b)
	    {
	    	// This follows the same rule as combineNonNull: a null side returns the other side,
	    	// and only two non-null listeners form a new pair.
	    	NdServiceUserDefinedEventListener result;
	    	if (a == null)
	    	{
	    		result = b;    		
	    	}    	
	    	else 
	    	{
		    	if (b == null)
		    	{
		    		result = a;
		    	}
		    	else
		    	{
			        result = new NdServiceUserDefinedEventMulticaster (a, b);
		    	}
	    	}
	    	return result;
	    }
	    
	    /**
	     * Removes listener <code>oldl</code> from listener <code>l</code>. If
	     * <code>oldl</code> was the only one left in <code>l</code>, the result
	     * is <code>null</code>, not <code>l</code>.
	     * @param l     A listener.
	     * @param oldl     A listener to remove.
	     * @return The listener or <code>null</code>.
	     */
	    public static NdServiceUserDefinedEventListener remove (NdServiceUserDefinedEventListener l, NdServiceUserDefinedEventListener oldl)
	    {
	        // Removal matches by identity and returns null when nothing remains. A listener
	        // combined twice must be removed twice.
	        return (NdServiceUserDefinedEventListener) removeFrom (l, oldl);
	    }    		
			
		/*
			 * (non-Javadoc)
			 * @see com.quarilix.server.base.NdServiceUserDefinedEventListener#onServiceUserDefinedEvent(com.quarilix.server.base.NdServiceUserDefinedEvent)
			 */
		public void onServiceUserDefinedEvent (NdServiceUserDefinedEvent evt)
		{
			((NdServiceUserDefinedEventListener) first).onServiceUserDefinedEvent (evt);
			((NdServiceUserDefinedEventListener) second).onServiceUserDefinedEvent (evt);
		}
}
