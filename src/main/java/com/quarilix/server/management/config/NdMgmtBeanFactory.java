/*
 * Serves as the base for management bean factories, adding a publisher factory and a flag that
 * marks the bean class name as the built-in default. Subclasses set both in their constructors,
 * and the flag and publisher together decide what obtainIsDefault reports and which members
 * useInConfig writes out.
 */
package com.quarilix.server.management.config;

import com.quarilix.server.config.NdFactory;

public class NdMgmtBeanFactory extends NdFactory {
    private boolean javaNameDefault;
    private NdMgmtBeanPublisherFactory mgmtBeanPublisherFactory;

    public NdMgmtBeanFactory() {
        this(null);
    }

    public NdMgmtBeanFactory(String javaName) {
        this(javaName, new Object[0]);
    }

    public NdMgmtBeanFactory(String javaName, Object[] javaMethodArg) {
        super(javaName, javaMethodArg);
    }

    // Puts the given arguments in front of the current method arguments.
    protected void addJavaMethodArg(Object[] arg) {
        Object[] old = this.getJavaMethodArg();
        // Example: old [x, y] and arg [a] give [a, x, y]; callers must save and restore the old
        // array themselves.
        Object[] n = new Object[old.length + arg.length];
        System.arraycopy(arg, 0, n, 0, arg.length);
        System.arraycopy(old, 0, n, arg.length, old.length);
        this.setJavaMethodArg(n);
    }

    public NdMgmtBeanPublisherFactory getMgmtBeanPublisherFactory() {
        return this.mgmtBeanPublisherFactory;
    }

    public void setMgmtBeanPublisherFactory(NdMgmtBeanPublisherFactory mgmtBeanPublisherFactory) {
        this.mgmtBeanPublisherFactory = mgmtBeanPublisherFactory;
    }

    public boolean obtainIsDefault() {
        // The result is true only when the class name is default and a publisher factory exists
        // and is itself default; a missing publisher counts as not default.
        boolean ans = this.javaNameDefault;
        if (ans) {
            if (this.mgmtBeanPublisherFactory != null) {
                ans = this.mgmtBeanPublisherFactory.isDefault();
            } else {
                ans = false;
            }
        }

        return ans;
    }

    @Override
    public boolean useInConfig(String memberName) {
        // Default class names are left out of configuration, and so is a publisher factory that is
        // default or null; every other member defers to NdFactory.
        if (this.javaNameDefault && memberName.equals("javaName")) {
            return false;
        } else if (memberName.equals("mgmtBeanPublisherFactory")) {
            return this.mgmtBeanPublisherFactory != null ? !this.mgmtBeanPublisherFactory.isDefault() : false;
        } else {
            return super.useInConfig(memberName);
        }
    }

    protected void setJavaNameDefault(boolean isDefault) {
        this.javaNameDefault = isDefault;
    }
}
