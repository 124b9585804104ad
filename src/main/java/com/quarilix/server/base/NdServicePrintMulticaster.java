package com.quarilix.server.base;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * <p>This class is needed so that service listeners can use multicasters to stack
 * print event listeners.</p>
 * 
 * @see NdServicePrintEvent
 * @see NdServicePrintDispatcher
 * @see NdService
 */

public class NdServicePrintMulticaster implements NdServicePrintListener
{
	/**
	 * first and second are never null. The constructor is private and only combine calls it, with
	 * two non-null listeners, and onServicePrintEvent and writeTo rely on that.
	 */
	private NdServicePrintListener first;
	private NdServicePrintListener second;
	
	private NdServicePrintMulticaster (NdServicePrintListener a, NdServicePrintListener b)
	{
		this.first = a;
		this.second = b;
	}

	/**
	 * Chains listener <code>b</code> on to listener <code>a</code>, yielding
	 * a new listener.
	 * @param a     A listener or <code>null</code>.
	 * @param b     The listener to add.
	 * @return     A listener that is <code>a</code> followed by <code>b</code>.
	 */
	public static NdServicePrintListener combine (NdServicePrintListener a,
			                                               NdServicePrintListener b)
    {
    	NdServicePrintListener result;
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
		        result = new NdServicePrintMulticaster (a, b);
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
	protected static NdServicePrintListener removeFrom (NdServicePrintListener l, 
												 NdServicePrintListener oldl)
	{
		NdServicePrintListener result;
		// A null chain or an exact match gives null, meaning no listener remains. A plain listener
		// that is not oldl is returned unchanged.
		if (l == oldl || l == null)
		{
			result = null;
		}
		else if (l instanceof NdServicePrintMulticaster)
		{
			result = ((NdServicePrintMulticaster) l).without (oldl);
		}
		else
		{
			result = l;
		}
		return result;
	}

	
	/**
	 * Removes listener <code>oldl</code> from listener <code>l</code>. 
	 * If <code>oldl</code> was the only one left in <code>l</code>, the 
	 * result is <code>null</code>, not <code>l</code>.
	 * @param l     A listener.
	 * @param oldl     A listener to remove.
	 * @return The listener or <code>null</code>.
	 */
	public static NdServicePrintListener remove (NdServicePrintListener l, NdServicePrintListener oldl)
	{
		return removeFrom (l, oldl);
	}

	private NdServicePrintListener without (NdServicePrintListener oldl)
	{
	    // An identity match on a direct child returns the other child, so a listener added twice
	    // loses one occurrence per call.
	    if (oldl == first)
	    {
			return second;
	    }
	    if (oldl == second)
	    {
			return first;
	    }        
	    // Example: removing B from ((A, B), C) gives f1 = A and f2 = C, and combine builds a new
	    // pair (A, C).
	    NdServicePrintListener f1 = removeFrom (first, oldl);
	    NdServicePrintListener f2 = removeFrom (second, oldl);
	    NdServicePrintListener r;
	    // Returning this when nothing changed lets the enclosing pair's identity check see no
	    // change and keep its own instance.
	    if (f1 == first && f2 == second)
	    {
	    	r = this;
	    }
	    else
	    {        
	    	r = combine (f1, f2);
	    }
	    return r;
	}
	
	
	/* (non-Javadoc)
	 * @see com.quarilix.server.base.NdServicePrintListener#onServicePrintEvent(com.quarilix.server.base.NdServicePrintEvent)
	 */
	public void onServicePrintEvent (NdServicePrintEvent evt)
	{
		// first runs before second; if first throws, second is not called.
		first.onServicePrintEvent (evt);
		second.onServicePrintEvent (evt);
	}
	
	/**
	 * Writes a compound listener to the output stream.
	 * @param s The stream.
	 * @param key The key.
	 * @throws IOException If an error occurs.
	 */
	protected void writeTo (ObjectOutputStream s, String key)
			throws IOException
	{
		// Leaves are written as key then listener, depth-first in chain order. Listeners that are
		// not serializable are skipped without any marker.
		if (first instanceof NdServicePrintMulticaster)
		{
			((NdServicePrintMulticaster) first).writeTo (s, key);
		}
		else if (first instanceof Serializable)
		{
			// only write serializable listeners
			NdDotNETLib.writeObjectHelper (s, key);
			NdDotNETLib.writeObjectHelper (s, first);
		}
		if (second instanceof NdServicePrintMulticaster)
		{
			((NdServicePrintMulticaster) second).writeTo (s, key);
		}
		else if (second instanceof Serializable)
		{
			// only write serializable listeners
			NdDotNETLib.writeObjectHelper (s, key);
			NdDotNETLib.writeObjectHelper (s, second);
		}
	}
	

	/**
	 * Writes a listener, which may be <code>null</code> or a multicaster, to the output stream.
	 * @param s The stream.
	 * @param key The key.
	 * @param o The listener object.
	 * @throws IOException If an error occurs.
	 */
	protected static void writeChild (ObjectOutputStream s, String key, NdServicePrintListener o)
			throws IOException
		{
			// A null listener writes nothing at all, so an empty slot leaves no trace in the
			// stream.
			if (o == null)
			{
				// null multicasters are not written to stream
			}
			else if (o instanceof NdServicePrintMulticaster)
			{
				((NdServicePrintMulticaster) o).writeTo (s, key);
			}
			else if (o instanceof Serializable)
			{
				// only write serializable listeners
				NdDotNETLib.writeObjectHelper (s, key);
				NdDotNETLib.writeObjectHelper (s, o);
			}
		}

}
