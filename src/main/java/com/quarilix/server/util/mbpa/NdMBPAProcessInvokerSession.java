package com.quarilix.server.util.mbpa;

import com.hnc.core.common.TaggedObjectContext;

/**
 * A session object used by {@link NdMBPAProcessInvoker} to separate each non-completed invocation.
 * 
 */
public class NdMBPAProcessInvokerSession implements NdProcessInvokerSession {
    /**
     * Arguments accumulate until invoke. Each invoke replaces result but keeps the arguments for
     * reuse.
     */
    private NdMBPAProcessInvoker invoker;
    private TaggedObjectContext arguments;
    private TaggedObjectContext result;

    /**
     * Builds a new session object bound to an invoker.
     */
    protected NdMBPAProcessInvokerSession(NdMBPAProcessInvoker invoker) {
        super();
        
        this.invoker = invoker;
        this.arguments = new TaggedObjectContext();
    }

    /**
     * Adds an invocation argument to the session object.
     * 
     * @param key argument name.
     * @param value argument value.
     */
    @Override
    public void addArgument(String key, Object value) {
        this.arguments.put(key, value);
        }
    
    /**
     * Initiates an invocation.
     */
    @Override
    public void invoke() {
        this.result = this.invoker.invokeSession(this.arguments);
    }

    /**
     * Retrieves an invocation result kept under the specified name.
     * 
     * @param key the result name.
     * @return the retrieved result.
     */
    @Override
    public Object getInvocationResult(String key) {
        // Valid only after invoke, since result is null before.
        return this.result.get(key);
    }

    /**
     * Releases the invocation data compiled/deduced in this session.
     */
    protected void reset() {
        // Closes both contexts; result exists only once invoke has run.
        this.arguments.close();
        if (this.result != null) {
            this.result.close();
        }
    }
}
