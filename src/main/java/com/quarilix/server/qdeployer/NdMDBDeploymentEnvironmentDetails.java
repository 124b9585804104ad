package com.quarilix.server.qdeployer;

/**
 * Details common to all MDB deployment environments.
 */
public class NdMDBDeploymentEnvironmentDetails 
    extends NdEJBDeploymentEnvironmentDetails {
    
    /**
     * Plain holder with no checks. Every field starts null, and each setter stores its argument as
     * given, null and empty strings included.
     */
    private String ejbJmsFactory;
    /**
     * Held separately from ejbJmsFactory. Setting one never changes the other.
     */
    private String ejbConnectionFactory;
    private String reply;
    private String ejbMessageType;
    /**
     * Not checked against MDB_DOMAIN_TYPE_TOPIC or MDB_DOMAIN_TYPE_QUEUE in NdQDeployerConstants.
     * Any string is kept.
     */
    private String requestDomainType;
    private String ejbRequestName;

   /** 
    * Returns queue/topic connection factory name.
    * 
    * @return Queue/topic connection factory name.
    */
    public String getEJBJMSFactory() {
        return ejbJmsFactory;
    }

   /** 
    * Sets queue/topic connection factory name.
    * 
    * @param ejbJmsFactory Queue/topic connection factory name.
    */
    public void setEJBJMSFactory(String ejbJmsFactory) {
        this.ejbJmsFactory = ejbJmsFactory;
    }

   /** 
    * Returns EJB Connection Factory.
    * 
    * @return EJB Connection Factory.
    */
    public String getEJBConnectionFactory() {
        return ejbConnectionFactory;
    }

   /** 
    * Sets the EJB Connection Factory.
    * 
    * @param ejbConnectionFactory EJB Connection Factory.
    */
    public void setEJBConnectionFactory(String ejbConnectionFactory) {
        this.ejbConnectionFactory = ejbConnectionFactory;
    }

   /** 
    * Returns reply queue/topic name.
    * 
    * @return Reply queue/topic name.
    */
    public String getReply() {
        return reply;
    }

   /** 
    * Sets reply queue/topic name.
    * 
    * @param reply Reply queue/topic name.
    */
    public void setReply(String reply) {
        this.reply = reply;
    }

   /** 
    * Returns MDB message type.
    * 
    * @return MDB message type.
    */
    public String getEJBMessageType() {
        return ejbMessageType;
    }

   /** 
    * Sets MDB message type.
    * 
    * @param ejbMessageType MDB message type.
    */
    public void setEJBMessageType(String ejbMessageType) {
        this.ejbMessageType = ejbMessageType;
    }

   /** 
    * Returns JMS domain.
    * 
    * @return JMS domain.
    */
    public String getRequestDomainType() {
        return requestDomainType;
    }

   /** 
    * Sets JMS domain.
    * 
    * @param requestDomainType JMS domain.
    */
    public void setRequestDomainType(String requestDomainType) {
        // The value is stored as given, with no case folding. Code that compares it to "Topic" or
        // "Queue" sees the exact string passed here.
        this.requestDomainType = requestDomainType;
    }

   /** 
    * Returns the EJB JNDI name for the request.
    * 
    * @return The EJB JNDI name for the request.
    */
    public String getEJBRequestName() {
        return ejbRequestName;
    }

   /** 
    * Sets the EJB JNDI name for the request.
    * 
    * @param ejbRequestName JNDI name for the request.
    */
    public void setEJBRequestName(String ejbRequestName) {
        this.ejbRequestName = ejbRequestName;
    }

}
