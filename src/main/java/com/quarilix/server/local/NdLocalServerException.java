package com.quarilix.server.local;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServerId;
import com.quarilix.util.NdBaseObject;

/**
 * Local Manager specific exception class.
 *
 * Thise exception class provides additional localization and
 * diagnostic information about exceptions caused by the local manager.
 *
 */

public class NdLocalServerException
   extends NdServerException
{
   /**
    * Never null, because every constructor goes through setServerId; getMessage relies on this.
    */
   private NdServerId serverId;


   private void setServerId (final NdServerId aServerId)
   {
      // This is checked here so that a null id fails at construction time, before getMessage ever
      // uses it.
      NdBaseObject.advAssert (aServerId != null);
      serverId = aServerId;
   }


   /**
    * Constructor that takes a serverId.
    *
    * @param  aServerId The ID of the LocalServer that caused this exception.
    *
    */

   public NdLocalServerException (final NdServerId aServerId)
   {
      // There is no message here, so getMessage returns only the server description.
      setServerId (aServerId);
   }


   /**
    * Constructor that takes a nested exception.
    *
    * @param aServerId The ID of the LocalServer that caused this exception.
    * @param aSource The original exception that caused this exception to occur.
    *
    */

   public NdLocalServerException (final NdServerId aServerId, final Throwable aSource)
   {
      super (aSource);
      setServerId (aServerId);
   }


   /**
    * Constructor that takes a text message.
    *
    * @param aServerId The ID of the LocalServer that caused this exception.
    * @param aMessage The text message to identify this exception.
    *
    */

   public NdLocalServerException (final NdServerId aServerId, final String aMessage)
   {
      super (aMessage);
      setServerId (aServerId);
   }


   /**
    * Constructor that takes both a nested exception and a text message.
    *
    * @param aServerId The ID of the LocalServer that caused this exception.
    * @param aSource The original exception that caused this exception to occur.
    * @param aMessage The text message to identify this exception.
    *
    */

   public NdLocalServerException (final NdServerId aServerId, final String aMessage, final Throwable aSource)
   {
      super (aMessage, aSource);
      setServerId (aServerId);
   }


   /**
    * Prepends the server description to the superclass message, if any.
    *
    * @return Returns the text message that describes the exception condition.
    *
    */

   public String getMessage ()
   {
      // The server description always comes first. For example, a description "Server A" and the
      // message "boom" give "Server A\nboom".
      StringBuffer mMessage = new StringBuffer (serverId.getDescription ());

      String mSuperClassMessage = super.getMessage ();

      // A null or empty message from the superclass adds nothing, so no trailing newline is added.
      if (mSuperClassMessage != null && mSuperClassMessage.length () > 0)
      {
         mMessage.append ("\n");
         mMessage.append (mSuperClassMessage);
      }

      return mMessage.toString ();
   }


   /**
    * Returns the Server ID that caused the exception.
    *
    * @return server ID
    *
    */

   public NdServerId getServerId ()
   {
      return serverId;
   }
}
