package com.quarilix.server.base;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * <p>A multicaster is used to build chains of listeners by adding members. The
 * multicaster is almost like a linked list, except that this base class always has
 * only exactly two items.</p>
 * 
 * <p>A multicaster is used by the {@link NdListenerRegistry} as part of dispatching
 * events for keyed and session listeners.</p>
 */
public abstract class NdMulticasterBase
{
    /**
     * Chains listener <code>b</code> on to listener <code>a</code>, yielding
     * a new compound listener.
     * @param a A listener or <code>null</code>.
     * @param b A listener or <code>null</code>.
     * @return     A listener that is <code>a</code> followed by <code>b</code>.
     */
    protected Object combineNonNull (Object a, Object b)
    {
    	// Null stands for an empty chain, so a null side returns the other side and creates no
    	// pair. Two nulls give null.
    	Object result;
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
		        result = createPair (a, b);
	    	}
    	}
    	return result;
    }
    
    
    /**
     * <p>Removes <code>oldl</code> from this pair. If nothing was removed,
     * this pair itself is returned.</p>
     * @param oldl Listener to remove.
     * @return    The modified listener.
     */
    protected Object without (Object oldl)
    {
        // Matching is by identity, not equals. A match on a direct child drops only that child and
        // returns the other one untouched.
        if (oldl == first)
        {
			return second;
        }
        if (oldl == second)
        {
			return first;
        }        
        // Otherwise both branches are searched. Example: removing B from ((A, B), C) gives f1 = A
        // and f2 = C, so a new pair (A, C) is built.
        Object f1 = removeFrom (first, oldl);
        Object f2 = removeFrom (second, oldl);
        Object r;
        // Nested calls return the same instance when nothing changed, so this identity check
        // detects a no-op and the unchanged chain is not rebuilt.
        if (f1 == first && f2 == second)
        {
        	r = this;
        }
        else
        {        
        	r = combineNonNull (f1, f2);
        }
        return r;
    }
	
    /**
     * Creates a pair for two listeners. This method must be implemented by derived classes.
     * @param a The first listener.
     * @param b The second listener.
     * @return A pair consisting of the two listeners.
     */
	abstract Object createPair (Object a, Object b);	
	
	/**
	 * Constructs a pair from two listeners.
	 * @param a The first listener.
	 * @param b The second listener.
	 */
	 
	protected NdMulticasterBase (Object a, Object b)
	{
		first = a;
		second = b;
	}

	/**
	 * Removes <code>oldl</code> from <code>l</code>.
	 * The result is <code>null</code> if <code>l</code> is <code>null</code>
	 * or is <code>oldl</code> itself.
	 * @param l A listener.
	 * @param oldl The listener to subtract.
	 * @return The result of subtracting the listener.
	 */
	protected static Object removeFrom (Object l, Object oldl)
	{
		Object result;
		// A null chain or an exact match both give an empty chain. A plain listener that is not
		// oldl is returned as it is.
		if (l == oldl || l == null)
		{
			result = null;
		}
		else if (l instanceof NdMulticasterBase)
		{
			result = ((NdMulticasterBase) l).without (oldl);
		}
		else
		{
			result = l;
		}
		return result;
	}
	
	/**
	 * Writes a listener, which may be <code>null</code> or a multicaster, to the output stream.
	 * @param s The stream.
	 * @param key The key.
	 * @param o The listener object.
	 * @throws IOException If an error occurs.
	 */
	protected static void writeChild (ObjectOutputStream s, String key, Object o)
			throws IOException
		{
			// Each serializable leaf is written as its key followed by the listener, first before
			// second. Null and non-serializable listeners write nothing, so a reader sees only
			// key/listener pairs.
			if (o == null)
			{
				// null multicasters are not written to stream
			}
			else if (o instanceof NdMulticasterBase)
			{
				((NdMulticasterBase) o).writeTo (s, key);
			}
			else if (o instanceof Serializable)
			{
				// only write serializable listeners
				NdDotNETLib.writeObjectHelper (s, key);
				NdDotNETLib.writeObjectHelper (s, o);
			}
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
		// first and second are non-null in pairs built through combineNonNull, which only pairs
		// two non-null values.
		if (first instanceof NdMulticasterBase)
		{
			((NdMulticasterBase) first).writeTo (s, key);
		}
		else if (first instanceof Serializable)
		{
			// only write serializable listeners
			NdDotNETLib.writeObjectHelper (s, key);
			NdDotNETLib.writeObjectHelper (s, first);
		}
		if (second instanceof NdMulticasterBase)
		{
			((NdMulticasterBase) second).writeTo (s, key);
		}
		else if (second instanceof Serializable)
		{
			// only write serializable listeners
			NdDotNETLib.writeObjectHelper (s, key);
			NdDotNETLib.writeObjectHelper (s, second);
		}
	}
	

	/**
	 * The first element. This is either a listener or a nested multicaster.
	 */
	protected Object first;
	
	/**
	 * The second element. This is either a listener or a nested multicaster.
	 */
	protected Object second;
}
