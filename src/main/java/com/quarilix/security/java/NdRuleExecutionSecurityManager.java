package com.quarilix.security.java;

import java.security.Permission;

/**
 * A security manager that lets everything pass except, on a thread flagged as executing rules,
 * exiting the virtual machine and replacing the security manager. Installing it keeps a security
 * manager installed before; where the JVM forbids installing one, the flag has no effect.
 */
public class NdRuleExecutionSecurityManager extends SecurityManager
{
    private NdRuleExecutionSecurityManager()
    {
    }

    public static NdRuleExecutionSecurityManager getInstance()
    {
        return instance;
    }

    public synchronized void install()
    {
        if (System.getSecurityManager() == null) {
            try {
                System.setSecurityManager(this);
            }
            catch (UnsupportedOperationException e) {
                // The JVM was started with -Djava.security.manager=disallow.
            }
        }
    }

    /**
     * Flags (or unflags) the calling thread as executing rules.
     */
    public void setRuleExecutionFlag(boolean executingRules)
    {
        if (executingRules)
            ruleExecution.set(Boolean.TRUE);
        else
            ruleExecution.remove();
    }

    public void checkPermission(Permission permission)
    {
        if (ruleExecution.get() != null && permission instanceof RuntimePermission
            && (permission.getName().startsWith("exitVM") || permission.getName().equals("setSecurityManager")))
            throw new SecurityException("Not permitted during rule execution: " + permission);
    }

    public void checkPermission(Permission permission, Object context)
    {
        checkPermission(permission);
    }

    private static final NdRuleExecutionSecurityManager instance = new NdRuleExecutionSecurityManager();

    private final ThreadLocal ruleExecution = new ThreadLocal();
}
