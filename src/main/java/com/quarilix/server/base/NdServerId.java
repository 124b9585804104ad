package com.quarilix.server.base;

import com.quarilix.util.NdBaseObject;
import com.quarilix.util.ProbeException;
import com.quarilix.util.UniqueId;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
  An identifier for a server, made of the configuration name, the
  local host name and a UniqueId derived from the configurationName.
*/
public class NdServerId
  implements NdUID
    {

    static
      {
      // Runs once when the class is initialized, before any identifier is built.
      ProbeException.probe();
      }
    

    private String configurationName, hostName;

    private UniqueId uniqueId;


/** 
  Construct a unique identifier for a server.  <p>

  @param configurationName the name of the server's configuration.
*/

    public NdServerId(String configurationName)
      {
      // configurationName must be non-null; equals() and hashCode() call methods on it.
      NdBaseObject.advAssert(configurationName != null);

      this.configurationName = configurationName;

      UniqueId uid = new UniqueId(configurationName);
      uniqueId = uid;

      try
        {
        // The host name is resolved once and kept, so a later change of host name does not change
        // this id.
        InetAddress inetAddress = InetAddress.getLocalHost();

        hostName = inetAddress.getHostName();
        }
      catch (UnknownHostException uhe)
        {
        // On failure the localized UnknownHost text becomes the host name, so construction still
        // succeeds.
        hostName = NdStrings.lookup("UnknownHost");
        }
      }

/**
 Returns <code>true</code> if this NdServerId is equal to the object
 argument.
 The comparison is based on the following:
 <ul>                                               
 <li>The server configuration names of the two NdServerIds
     are equivalent.
 <li>The host names of the two NdServerIds
     are equivalent.
 <li>The UniqueIds of the two NdServerIds
     are equivalent.
 </ul>
*/

    public boolean equals(Object obj)
      {
      boolean retval = false;

      // All three parts must match, so ids with the same configuration name on different hosts are
      // not equal.
      if ((obj instanceof NdServerId) &&
          (((NdServerId)obj).configurationName.equals(configurationName)) &&
          (((NdServerId)obj).hostName.equals(hostName)) &&
          (((NdServerId)obj).uniqueId.equals(uniqueId)) )
        {
	retval = true;
	}

      return retval;
      }


    public int hashCode()
      {
      // Each term is divided by 3 so the sum cannot overflow: Integer.MAX_VALUE / 3 = 715827882,
      // and three of those add to 2147483646. It uses the same three fields as equals().
      int retval = 
        (configurationName.hashCode() / 3) + 
          (hostName.hashCode() / 3) + 
            (uniqueId.hashCode() / 3);

      return retval;
      }


/**
  Text representation of a NdServerId, in the form
  "hostName:configurationName".   <p>

  The <code>hostName</code> will contain the value of
  <code>java.net.InetAddress.getLocalHost().getHostName()</code>.
*/

   public String getIdentifierString()
      {

      StringBuffer sb = new StringBuffer(String.valueOf(hostName));
      sb.append(":");
      sb.append(configurationName);

      return sb.toString();

      }


/**
  Text representation of a NdServerId, in the form
  "hostName:configurationName (uniqueId)".   <p>

  The <code>hostName</code> will contain the value of
  <code>java.net.InetAddress.getLocalHost().getHostName()</code>.
*/

   public String getUniqueIdentifierString()
      {

      StringBuffer sb = new StringBuffer(getIdentifierString());
      sb.append(" (");
      sb.append(uniqueId.toString());
      sb.append(")");

      return sb.toString();

      }

  
/**
  Returns the configuration name.
*/

   public String getConfigurationName()
     {
     return configurationName;
     }
  

/**
  Returns a "hostname" indicating on which host the server is 
  running.
*/

   public String getHostName()
     {
     return hostName;
     }


/**
  Returns a description of a server.  
*/

   public String getDescription()
     {
     return NdStrings.formatTwo("ServerIdMsg", getConfigurationName(), getHostName());
     }

   public String toString()
     {
     return getIdentifierString();
     }

   }
