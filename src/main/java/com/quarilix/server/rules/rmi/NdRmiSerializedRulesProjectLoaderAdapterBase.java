/*
 * Serves rules project files over RMI: main builds the adapter, derives a registry URL from the
 * command line and rebinds the adapter under it. getRulesProjectFileContents returns a file's
 * bytes and records its path and modification time per project id in m_projectFiles.
 * hasRemoteChanged and getLastModified read that record, so they report false and null for an id
 * until its file has been fetched. hasRemoteChanged also overwrites the stored time whenever it
 * sees a change.
 */
package com.quarilix.server.rules.rmi;

import com.quarilix.server.deploy.manager.NdDeploymentManagerRuntimeException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class NdRmiSerializedRulesProjectLoaderAdapterBase extends UnicastRemoteObject
   implements NdRmiSerializedRulesProjectLoaderAdapter
{

   // project id -> Object[] { file path, last-modified time (Long) }
   private Hashtable m_projectFiles = new Hashtable();

   private static final long NO_MODIFIED_TIME = -1;
   private static final String DEFAULT_HOST = "localhost";
   private static final String DEFAULT_NAME = "RMIProjectLoader";


   private static final String HOST_FLAG = "-host";
   private static final String HOST_FLAG_SHORT = "-h";
   private static final String PORT_FLAG = "-port";
   private static final String PORT_FLAG_SHORT = "-p";
   private static final String NAME_FLAG = "-name";
   private static final String NAME_FLAG_SHORT = "-n";
   private static final String DEFAULT_URL = "rmi://localhost/RMIProjectLoader";


   public NdRmiSerializedRulesProjectLoaderAdapterBase() throws RemoteException
   {
      super();
   }

   protected String getRmiUrlFromArgs(String[] args) throws NdDeploymentManagerRuntimeException
   {
      String result = null;

      int numArgs = args.length;


      String host = null;
      String port = null;
      String name = null;

      // A single argument is taken verbatim as the whole URL, with no flag parsing.
      if (numArgs == 1)
      {

         result = args[0];
      }
      else
      {
         for (int i = 0; i + 1 < numArgs; ++i)
         {
            if (args[i].equalsIgnoreCase(HOST_FLAG) || args[i].equalsIgnoreCase(HOST_FLAG_SHORT))
            {

               host = args[i + 1];
            }
            else if (args[i].equalsIgnoreCase(PORT_FLAG) || args[i].equalsIgnoreCase(PORT_FLAG_SHORT))
            {

               try
               {
                  // Parsing and reformatting normalizes the port, so "01099" becomes "1099"; a
                  // non-numeric value fails the whole call.
                  port = String.valueOf((new Integer(args[i + 1]).intValue()));
               }
               catch (NumberFormatException nfe)
               {
                  throw new NdDeploymentManagerRuntimeException(NdStrings
                     .getString("PortNumberInvalidFormat"), nfe);
               }
            }
            else if (args[i].equalsIgnoreCase(NAME_FLAG) || args[i].equalsIgnoreCase(NAME_FLAG_SHORT))
            {

               name = args[i + 1];
            }
         }

         if (host == null)
         {
            host = DEFAULT_HOST;
         }
         if (name == null)
         {
            name = DEFAULT_NAME;
         }

      }
      if (result == null)
      {
         result = "rmi://" + host;

         // Without a port the URL omits it, so the RMI naming default port applies.
         if (port != null)
         {
            result = result + ":" + port;
         }
         result = result + "/" + name;
      }
      return result;
   }

   public void registerAdapter() throws NdDeploymentManagerRuntimeException
   {
      registerAdapter(null);
   }

   public void registerAdapter(String rmiUrl) throws NdDeploymentManagerRuntimeException
   {
      String bindString = (rmiUrl != null) ? rmiUrl : DEFAULT_URL;
      try
      {

         // rebind replaces any object already bound under the same name instead of failing.
         Naming.rebind(bindString, this);
         System.out.println(NdStrings.getString("ReadyToProvideRulesProjectContents"));
      }
      catch (Exception e)
      {
         throw new NdDeploymentManagerRuntimeException(NdStrings
            .getString("ErrorRegisteringAdapter"), e);
      }
   }

   /**
    * An existing entry array is updated in place, so fetching the same id with a new path switches
    * which file is tracked. File.lastModified gives 0 for a missing file.
    */
   private void recordFileTimestamp(String filePath, String projectId)
   {
      long newFileTimestamp = new java.io.File(filePath).lastModified();
      Object[] existingProjLoaderInfo = null;
      if (m_projectFiles.containsKey(projectId))
      {
         existingProjLoaderInfo = (Object[])m_projectFiles.get(projectId);
      }
      else
      {
         existingProjLoaderInfo = new Object[2];

         m_projectFiles.put(projectId, existingProjLoaderInfo);
      }

      existingProjLoaderInfo[0] = filePath;
      existingProjLoaderInfo[1] = new Long(newFileTimestamp);
   }


   public byte[] getRulesProjectFileContents(String filePath, String projectId) throws RemoteException
   {
      FileInputStream fis = null;
      BufferedInputStream bis = null;
      Vector byteVector = null;
      try
      {
         // only files under the folder the adapter runs in are served
         if (!new File(filePath).getCanonicalFile().toPath().startsWith(new File("").getCanonicalFile().toPath()))
         {
            throw new FileNotFoundException(filePath);
         }
         // The timestamp is recorded before the read, so the id stays tracked even if reading then
         // fails; paths rejected above are not recorded.
         recordFileTimestamp(filePath, projectId);
         fis = new FileInputStream(filePath);
         bis = new BufferedInputStream(fis);
         byteVector = new Vector();
         // Reads one byte at a time into a Vector of Byte objects until read returns -1, then
         // copies them into an array of the final size.
         int readVal = bis.read();
         while (readVal != -1)
         {
            byteVector.addElement(new Byte((byte) readVal));
            readVal = bis.read();
         }
         byte[] resultBytes = new byte[byteVector.size()];
         Byte currVal = null;
         for (int i = 0; i < resultBytes.length; ++i)
         {
            currVal = (Byte) byteVector.elementAt(i);
            resultBytes[i] = currVal.byteValue();
         }
         return resultBytes;
      }
      catch (FileNotFoundException fnfe)
      {
         throw new RemoteException(NdStrings.formatOne("CantFindFile", filePath), fnfe);
      }
      catch (IOException ioe)
      {
         throw new RemoteException(NdStrings.formatOne("ErrorReadingFile",
            filePath), ioe);
      }
      finally
      {
         // A failure while closing throws here even after a successful read, and it replaces the
         // return value.
         try
         {
            if (fis != null)
            {
               fis.close();
            }
            if (bis != null)
            {
               bis.close();
            }
         }
         catch (IOException ioe)
         {
            throw new RemoteException(NdStrings.formatOne("ErrorReadingFile",
               filePath), ioe);
         }
      }
   }

   /**
    * Any difference from the stored time counts as a change, including a deleted file whose time
    * reads as 0. Storing the new time makes the next call return false until the file changes
    * again.
    */
   public boolean hasRemoteChanged(String projectId) throws RemoteException
   {
      boolean result = false;
      if (m_projectFiles.containsKey(projectId))
      {
         Object[] infoArray = (Object[])m_projectFiles.get(projectId);
         String projFilePath = (String)infoArray[0];
         long prevTimestamp = ((Long)infoArray[1]).longValue();
         if (projFilePath != null)
         {

            long currFileLastModified = new java.io.File(projFilePath).lastModified();

            if (currFileLastModified != prevTimestamp)
            {

               infoArray[1] = new Long(currFileLastModified);
               result = true;
            }

         }

      }
      return result;
   }

   public static void main(String[] args)
   {
      NdRmiSerializedRulesProjectLoaderAdapterBase adapter = null;
      try
      {

         // The constructor exports the object, so a RemoteException here means nothing was
         // registered, and only the stack trace is printed.
         adapter = new NdRmiSerializedRulesProjectLoaderAdapterBase();

         String url = adapter.getRmiUrlFromArgs(args);

         adapter.registerAdapter(url);
      }
      catch (NdDeploymentManagerRuntimeException se)
      {
         se.printStackTrace();
         try
         {
            // a failed start releases the adapter, so the VM exits
            UnicastRemoteObject.unexportObject(adapter, true);
         }
         catch (RemoteException e)
         {
         }
      }
      catch (RemoteException e)
      {
         e.printStackTrace();
      }

   }

   /**
    * Reads the file's current time rather than the stored one, so the result does not depend on
    * hasRemoteChanged having run; a missing file yields a Date at time 0.
    */
   public Date getLastModified(String projectId)
   {
      Date result = null;
      if (m_projectFiles.containsKey(projectId))
      {
         Object[] infoArray = (Object[])m_projectFiles.get(projectId);
         String projFilePath = (String)infoArray[0];
         if (projFilePath != null)
         {
            File theFile = new File(projFilePath);
            result = new Date(theFile.lastModified());
         }
      }
      return result;
   }

}
