package com.quarilix.server.util.mbpa;

import com.quarilix.dynobj.NdClasspathConfig;
import com.quarilix.server.config.NdFactory;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextConsumer;
import com.quarilix.util.NdExtensibleClassLoadingContextSupport;
import com.quarilix.util.NdNativeExtensibleClassLoadingContext;

/**
 * A factory class used for configuring {@link NdProcessInvoker} instances.
 * 
 */
public class NdProcessInvokerFactory extends NdFactory {
    /**
     * Zero-argument constructor. Will use {@link NdMBPAProcessInvoker} as a target invoker class.
     */
    public NdProcessInvokerFactory() {
        this(null);
    }
    
    /**
     * One-argument constructor.
     * 
     * @param className the name of a target invoker class to use.
     */
    public NdProcessInvokerFactory(String className) {
        this(className, new Object[]{});
    }
    
    /**
     * Two-argument constructor.
     * 
     * @param className the name of a target invoker class to use.
     * @param args an array of target invoker's constructor arguments.
     */
    public NdProcessInvokerFactory(String className, Object[] args) {
        // A null class name selects NdMBPAProcessInvoker.
        super((className != null) ? className : "com.quarilix.server.util.mbpa.NdMBPAProcessInvoker", args);
    }
    
    /**
     * Sets the classpath entries for the target invoker class.
     * 
     * @param classpathEntries an array of classpath entries to configure. 
     */
    public void setClasspathEntries(String[] classpathEntries) {
        // Also switches the factory's class loading context to an extensible one unless it is
        // already a native extensible context.
        this.setClasspathConfig(new NdClasspathConfig(classpathEntries));
        ensureExtensibleClassLoading();
    }
    
    public NdProcessInvoker newProcessInvoker() {
    	NdProcessInvoker invoker = (NdProcessInvoker)this.newInstance();
        
    	// The factory's context is passed on only when one is set and the invoker consumes it.
    	if ((this.getClassLoadingContext() != null)
    			&& (invoker instanceof NdClassLoadingContextConsumer))
            { ((NdClassLoadingContextConsumer)invoker).setClassLoadingContext(this.getClassLoadingContext()); }
        
    	return (invoker);
    }

    public NdProcessInvoker newProcessInvoker(boolean debuggingEnabled) {
        // debuggingEnabled is prepended to the configured arguments, so [a, b] becomes [Boolean,
        // a, b]. The target class needs a matching constructor, such as
        // NdMBPAProcessInvoker(boolean) with empty configured arguments.
        Object[] oldParams = this.getJavaMethodArg();
        Object[] newParams = new Object[oldParams.length + 1];
        
        newParams[0] = new Boolean(debuggingEnabled);
        System.arraycopy(oldParams, 0, newParams, 1, oldParams.length);
        
        NdProcessInvoker invoker = (NdProcessInvoker)this.newInstance(newParams);
        
        if ((this.getClassLoadingContext() != null)
                && (invoker instanceof NdClassLoadingContextConsumer))
            { ((NdClassLoadingContextConsumer)invoker).setClassLoadingContext(this.getClassLoadingContext()); }
        
        return (invoker);
        }
    
    private void ensureExtensibleClassLoading() {
        NdClassLoadingContext currentClassLoadingContext
            = super.getClassLoadingContext();
        // The current context, possibly null, is handed to tryNewExtensibleClassLoadingContext.
        if ((currentClassLoadingContext == null)
                || !(currentClassLoadingContext instanceof NdNativeExtensibleClassLoadingContext))
            { setClassLoadingContext(NdExtensibleClassLoadingContextSupport.tryNewExtensibleClassLoadingContext(null, currentClassLoadingContext)); }
    }
}
