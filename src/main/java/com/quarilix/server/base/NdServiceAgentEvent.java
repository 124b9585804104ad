/*
 * Abstract base for events about a service agent's work for one client, carrying the service id as
 * source plus a session id and a client context id. EventObject's source field is transient, so
 * after serialization only the serviceId field still holds the service id.
 */
package com.quarilix.server.base;

import java.io.Serializable;
import java.util.EventObject;

public abstract class NdServiceAgentEvent
  extends EventObject
  implements Serializable

     {
     
     private NdServiceId serviceId;
     
     private NdServiceSessionId serviceSessionId;

     private String clientContextId;

     public NdServiceAgentEvent(NdServiceId serviceId, 
			        NdServiceSessionId serviceSessionId, 
			        String clientContextId)
	   {
	   super(serviceId);

	   this.serviceId = serviceId;
	   this.serviceSessionId = serviceSessionId;

	   this.clientContextId = clientContextId;
	   }
            
           
      public NdServiceId getServiceId()
         {
         return serviceId;
         }                
              
    
       public NdServiceSessionId getServiceSessionId()
	 {
	 return serviceSessionId;
	 }
        


        public String getClientContextId()
            {
            return clientContextId;
            }
		
		}
