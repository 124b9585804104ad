/*
 * A stateful server deployment, keyed either by an explicit key or by a directory's canonical
 * path, whose sessions are NdJavaServiceSession wrappers. The inherited deployment machinery does
 * the work, while this class supplies the session factory hook and typed entry points.
 * createSession starts new sessions, loadSession overloads restore one from an object stream, a
 * byte array or an existing persistable session (each with or without a config file path), and
 * resetService resets a service. Each entry point casts the inherited result to
 * NdJavaServiceSession. That cast succeeds only for objects of that type, such as those built by
 * createPersistableServiceSession.
 */
package com.quarilix.server.deploy.java;

import com.quarilix.server.base.NdPersistableServiceSession;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.config.NdServerConfigFactory;
import com.quarilix.server.deploy.NdServiceSessionDeployment;
import com.quarilix.server.deploy.NdSynchronousStatefulServerDeployment;
import com.quarilix.server.local.NdLocalServerException;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;

public class NdSynchronousStatefulJavaServer
    extends NdSynchronousStatefulServerDeployment
{

    // server key: the canonical path of the directory, or the path as given if it cannot be resolved
    private static Object
    canonicalPathOf(String nubeansDirectory)
    {
        String key;
        try {
            // Different spellings of one directory map to a single key: from working directory
            // /srv/app, both "beans" and "./x/../beans" become "/srv/app/beans". A null argument
            // makes the File constructor throw NullPointerException, which this method does not
            // catch.
            key = new File(nubeansDirectory).getCanonicalPath();
        } catch (IOException e) {
            key = nubeansDirectory;
        }
        return key;
    }

    /**
     * Factory hook that wraps each deployment in a new NdJavaServiceSession. That constructor
     * activates the deployment if it is not active and may throw any of the declared exceptions.
     */
    protected NdPersistableServiceSession createPersistableServiceSession(final NdServiceSessionDeployment deployment)
            throws NdLocalServerException,
                   NdServiceSessionException,
                   NdServiceException
    {
        return new NdJavaServiceSession(deployment);
    }

    /**
     * Uses the caller's key as given, with configuration from the supplied factory; no path
     * canonicalization happens here.
     */
    public NdSynchronousStatefulJavaServer(Object serverKey,
                                        NdServerConfigFactory configFactory)
            throws NdLocalServerException
    {
        super(serverKey, configFactory);
    }

    public NdSynchronousStatefulJavaServer(String nubeansDirectory)
            throws NdLocalServerException
    {
        // The canonical path becomes the server key, while the directory string is passed on
        // exactly as the caller wrote it.
        super(canonicalPathOf(nubeansDirectory), nubeansDirectory);
    }

    public NdSynchronousStatefulJavaServer(String nubeansDirectory,
                                        Object serverVendorArguments[])
            throws NdLocalServerException
    {
        // Same keying as the one-argument constructor, with the vendor arguments array forwarded
        // to the superclass.
        super(canonicalPathOf(nubeansDirectory),
              nubeansDirectory,                                         
              serverVendorArguments);
    }
    
    public NdJavaServiceSession createSession(String serviceName,
                                              String configFilePath)
            throws NdLocalServerException, 
                   NdServiceSessionException, 
                   NdServiceException
    {
        // Creates a session for the named service with the given config file path; the overload
        // below omits the path.
        return (NdJavaServiceSession)createDeploymentSession(
                                         serviceName, configFilePath);
    }
    
    public NdJavaServiceSession createSession(String serviceName)
            throws NdLocalServerException,
                   NdServiceSessionException,
                   NdServiceException
    {
        return (NdJavaServiceSession)createDeploymentSession(serviceName);
    }

    public NdJavaServiceSession loadSession(
                                    String serviceName,
                                    ObjectInputStream persistenceStream,
                                    String configFilePath
                                   )
            throws NdLocalServerException,
                   NdServiceSessionException,
                   NdServiceException
    {
        // Restores a session from a Java object stream; the next overload does the same without a
        // config file path.
        return (NdJavaServiceSession)
               loadDeploymentSession(serviceName,
                                     persistenceStream,
                                     configFilePath
                                    );
    }
   
   public NdJavaServiceSession loadSession(
                                   String serviceName,
                                   ObjectInputStream persistenceStream
                                  )
           throws NdLocalServerException,
                  NdServiceSessionException,
                  NdServiceException
   {
       return (NdJavaServiceSession)
              loadDeploymentSession(serviceName,
                                    persistenceStream
                                   );
   }
   
   public NdJavaServiceSession loadSession(
                                   String serviceName,
                                   byte persistenceBytes[],
                                   String configFilePath
                                  )
           throws NdLocalServerException,
                  NdServiceSessionException,
                  NdServiceException
   {
       // Restores a session from serialized bytes, for example bytes produced by
       // NdJavaServiceSession.getSessionState; the next overload omits the path.
       return (NdJavaServiceSession)
              loadDeploymentSession(serviceName,
                                    persistenceBytes,
                                    configFilePath
                                   );
   }
   
   public NdJavaServiceSession loadSession(
                                   String serviceName,
                                   byte persistenceBytes[]
                                  )
           throws NdLocalServerException,
                  NdServiceSessionException,
                  NdServiceException
   {
       return (NdJavaServiceSession)
              loadDeploymentSession(serviceName,
                                    persistenceBytes
                                   );
   }
   
   public NdJavaServiceSession loadSession(
                                   String serviceName,
                                   NdPersistableServiceSession
                                       persistableServiceSession,
                                   String configFilePath
                                  )
           throws NdLocalServerException, 
                  NdServiceSessionException, 
                  NdServiceException
   {
       // Restores a session from a live persistable session. NdJavaServiceSession.cloneSession
       // calls this form and passes its client context id as the third argument.
       return (NdJavaServiceSession)
              loadDeploymentSession(serviceName,
                                    persistableServiceSession,
                                    configFilePath
                                    );
   }
         
   public NdJavaServiceSession loadSession(
                                   String serviceName,
                                   NdPersistableServiceSession
                                       persistableServiceSession
                                  )
           throws NdLocalServerException,
                  NdServiceSessionException,
                  NdServiceException
   {
       return (NdJavaServiceSession)
              loadDeploymentSession(serviceName,
                                    persistableServiceSession
                                  );
   }
   
    public void resetService(String serviceName) throws NdLocalServerException 
    {
        // Forwards to the inherited resetDeploymentService for the named service.
        resetDeploymentService(serviceName);
    }
}
