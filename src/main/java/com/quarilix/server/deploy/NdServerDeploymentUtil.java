/*
 * Static helpers that move a persistable service session between activated and passivated states
 * through its deployment object, acting only when the session is not already in the target state
 * and returning whether they acted.
 */
package com.quarilix.server.deploy;

import com.quarilix.server.base.NdPersistableServiceSession;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.local.NdLocalServerException;

public class NdServerDeploymentUtil
{
   /**
    * The internal deployment is cast to NdServiceSessionDeployment, so a deployment of another
    * type raises ClassCastException; returns true only when the session was activated and
    * passivateSession was called, false when nothing was done.
    */
   public static boolean passivateSession(NdPersistableServiceSession serviceSession) throws NdLocalServerException, NdServiceSessionException, NdServiceException
   {
      NdServiceSessionDeployment serviceSessionDeployment =
         (NdServiceSessionDeployment)serviceSession.getServiceSessionDeploymentInternal();
      boolean activated = serviceSessionDeployment.isActivated();
      if (activated)
      {
         serviceSessionDeployment.passivateSession();
      }
      return activated;
   }

   /**
    * Mirror of passivateSession: returns true when the session was not activated and
    * activateSession was called, false if it was already active.
    */
   public static boolean activateSession(NdPersistableServiceSession serviceSession) throws NdLocalServerException, NdServiceSessionException, NdServiceException
   {
      NdServiceSessionDeployment serviceSessionDeployment =
         (NdServiceSessionDeployment)serviceSession.getServiceSessionDeploymentInternal();
      boolean passivated = !serviceSessionDeployment.isActivated();
      if (passivated)
      {
         serviceSessionDeployment.activateSession();
      }
      return passivated;
   }
}
