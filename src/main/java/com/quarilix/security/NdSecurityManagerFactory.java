package com.quarilix.security;

import com.quarilix.security.java.NdRuleExecutionSecurityManager;

/**
 * Installs the product's security manager, the {@link NdRuleExecutionSecurityManager}.
 */
public class NdSecurityManagerFactory
{
    public static void install()
    {
        NdRuleExecutionSecurityManager.getInstance().install();
    }
}
