/*
 * Declares an object that names a management bean by type and bean name, and can publish or
 * unpublish it.
 */
package com.quarilix.server.management;

public interface NdMgmtBeanPublisher {
    public String getFullName();
    public String getBeanTypeName();
    public void setBeanTypeName(String typeName);
    public void setBeanName(String beanName);
    public String getBeanName();
    public void publish();
    public void unpublish();
}
