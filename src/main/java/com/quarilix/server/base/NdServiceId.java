package com.quarilix.server.base;

import com.quarilix.util.NdBaseObject;

/**
    An identifier of a service, made of the server identifier and the
    service name.
*/
public class NdServiceId
    implements NdUID 
{

private String serviceName;

private NdServerId serverId;

/** 
  Construct a unique identifier for a service.  <p>

  @param serverId the identifier for the server.
  @param serviceName the name of the service in the server.
*/

public NdServiceId(NdServerId serverId, String serviceName)
{
    NdBaseObject.advAssert(serverId != null);
    NdBaseObject.advAssert(serviceName != null);

    this.serviceName = serviceName;
    this.serverId = serverId;
}

public boolean equals(Object obj)
{
boolean retval = false;

    // Delegates to NdServerId.equals, so the host name and UniqueId must match as well as the
    // service name.
    if ((obj instanceof NdServiceId) &&
        (((NdServiceId)obj).serviceName.equals(serviceName)) &&
        (((NdServiceId)obj).serverId.equals(serverId)) )
    {
    retval = true;
    }

return retval;
}


public int hashCode()
{
    return (serviceName.hashCode() / 2) + (serverId.hashCode() / 2);
}


   /**
  Text representation of a NdServiceId, in the form
  "hostName:configurationName.serviceName".  <p>

  The <code>hostName</code> will contain the value of
  <code>java.net.InetAddress.getLocalHost().getHostName()</code>.
  */
   
   public String getIdentifierString()
   {
       // Example: host "h", configuration "c" and service "s" give "h:c.s".
       StringBuffer sb = new StringBuffer(serverId.getIdentifierString());
       sb.append(".");
       sb.append(serviceName);
       
       return sb.toString();
   }

   
   /**
  Returns the service name component of this identifier.
*/

  public String getServiceName()
  {
  return serviceName;
  }


  public NdServerId getServerId()
  {
  return serverId;
  }


  /**
  Returns a description of a service.  
  */
  
  public String getDescription()
  {
      StringBuffer sb = new StringBuffer(NdStrings.formatTwo("ServiceIdMsg", 
              getServiceName(), getServerId().getDescription()));
      
      return sb.toString();
  }

  
  public String toString()
  {
      return getIdentifierString();
  }
}
