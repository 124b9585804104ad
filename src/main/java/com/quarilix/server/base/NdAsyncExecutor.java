package com.quarilix.server.base;

import com.quarilix.system.NdPooledExecutor;

/**
 * <P>A <CODE>NdAsyncExecutor</CODE> is a pooled executor whose maximum
 * pool size and blocking policy are given as strings.
 *
 * @see NdAsyncServiceAgentDispenser
 * @see NdServiceAgentDispenser
 * @see NdServiceAgentDispenserFactory
 * @see NdServiceConfig
 */

public class NdAsyncExecutor extends NdPooledExecutor
{
    /**
     * <P>A pool policy that selects <CODE>runWhenBlocked</CODE> for
     * requests arriving while the pool is blocked.
     */
    public static final String POLICY_NO_WAIT = "PolicyNoWait";

    /**
     * <P>A pool policy that selects <CODE>waitWhenBlocked</CODE> for
     * requests arriving while the pool is blocked.
     */
    public static final String POLICY_WAIT = "PolicyWait";

    /**
     * <P>A pool policy that selects <CODE>discardWhenBlocked</CODE> for
     * requests arriving while the pool is blocked.
     */
    public static final String POLICY_DISCARD = "PolicyDiscard";


    /**
     * construct a <CODE>NdAsyncExecutor</CODE> with a max pool size
     * of <CODE>Integer.MAX_VALUE</CODE> and a <CODE>POLICY_WAIT</CODE>
     * policy. 
     */
    public NdAsyncExecutor()
    {
        // Integer.MAX_VALUE goes through the string constructor as "2147483647", so both paths
        // share the same parsing.
        this(Integer.toString(Integer.MAX_VALUE));
    }

    /**
     * construct a <CODE>NdAsyncExecutor</CODE> with a given max pool
     * size and a <CODE>POLICY_WAIT</CODE> policy.
     */
    public NdAsyncExecutor(String max)
    {
        this(max, POLICY_WAIT);
    }

    /**
     * contruct a <CODE>NdAsyncExecutor</CODE> with a given max pool
     * size and pool policy.
     *
     * @param max the maximum pool size
     * @param policy a <CODE>POLICY_NO_WAIT</CODE>, <CODE>POLICY_WAIT</CODE>, or 
     * <CODE>POLICY_DISCARD</CODE> pool policy.
     */
    public NdAsyncExecutor(String max, String policy)
    {
        // max must be a decimal int string. Otherwise Integer.parseInt throws
        // NumberFormatException before any policy is applied.
        super(Integer.parseInt(max));

        // Matching is exact and case-sensitive. A string matching none of the three constants sets
        // no policy here, and a null policy throws NullPointerException.
        if(policy.equals(POLICY_NO_WAIT))
        {
            runWhenBlocked();
        }
        else if(policy.equals(POLICY_WAIT))
        {
            waitWhenBlocked();
        }
        else if(policy.equals(POLICY_DISCARD))
        {
            discardWhenBlocked();
        }
    }

}
