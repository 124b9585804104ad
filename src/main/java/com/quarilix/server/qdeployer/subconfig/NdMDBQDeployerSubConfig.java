/*
 * Adds reply and request domain type strings to the EJB sub-config, inheriting vendor, dynamic
 * settings and all Java generation settings; both new fields stay null until set.
 */
package com.quarilix.server.qdeployer.subconfig;

public class NdMDBQDeployerSubConfig extends NdEJBQDeployerSubConfig {
    public String getReply() {
         return reply;
    }
    
    public void setReply(String newReply) {
         reply = newReply;
    }

    public String getRequestDomainType() {
         return(requestDomainType);
    }     

    public void setRequestDomainType(String newRequestDomainType) {
        requestDomainType = newRequestDomainType;
    }    
        
    private String reply;
    private String requestDomainType;
}
