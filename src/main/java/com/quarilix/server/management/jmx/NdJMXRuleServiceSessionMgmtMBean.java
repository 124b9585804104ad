/*
 * Adds to the rule service session management bean an accessor for its JMX ObjectName.
 */
package com.quarilix.server.management.jmx;

import com.quarilix.server.management.NdRuleServiceSessionMgmtBean;

import javax.management.ObjectName;

public interface NdJMXRuleServiceSessionMgmtMBean extends NdRuleServiceSessionMgmtBean {
    
    public ObjectName getBeanObjectName();
}
