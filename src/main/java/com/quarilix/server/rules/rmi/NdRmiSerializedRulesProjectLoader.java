/*
 * Fetches a compiled rules project as bytes from a remote adapter found through the RMI registry
 * and loads it into an NdServerRulesAgent; it also reports whether and when the remote project
 * file changed. Constructors only store settings through initialize. getAdapter looks up the
 * remote stub lazily and caches it in m_adapter. getSerializedAgent, hasChanged and
 * getLastModified each try the cached stub first, then force one fresh lookup and retry, and wrap
 * a second failure in NdServerRuntimeException. The lookup name is the RMI URL if one is given,
 * else the base file path, else a fixed default name.
 */
package com.quarilix.server.rules.rmi;

import com.quarilix.objects.base.ProductScope;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.rules.NdRulesServiceConfig;
import com.quarilix.server.rules.NdSerializedRulesProjectLoader;
import com.quarilix.server.rules.NdServerRulesAgent;
import com.quarilix.server.rules.ModifiableResource;
import com.quarilix.util.NdClassLoadingContext;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.rmi.Naming;
import java.rmi.Remote;
import java.util.Date;

public class NdRmiSerializedRulesProjectLoader implements ModifiableResource,
        NdSerializedRulesProjectLoader, Serializable
{
   /**
    * Cached remote stub; it is null until the first getAdapter call and is cleared whenever a
    * refresh is forced.
    */
   private NdRmiSerializedRulesProjectLoaderAdapter m_adapter;
   private NdServerRulesAgent m_agent;
   private String m_baseFilePath;
   private String m_projectFilePath;
   private int m_compileOptions;
   private String m_projectId;
   private String m_rmiUrl;
   /**
    * Set only from an NdRulesServiceConfig; when non-null it is wrapped in a ProductScope and
    * passed to loadCompiled for every agent this loader builds.
    */
   private String m_descriptorOverride;


   public NdRmiSerializedRulesProjectLoader(NdServiceConfig config, String projectFilePath, int compileOptions,
         String projectId)
   {
      this(config, projectFilePath, compileOptions, projectId, null);
   }


   public NdRmiSerializedRulesProjectLoader(NdServiceConfig config, String projectFilePath, int compileOptions,
         String projectId, String rmiURL)
   {
      // Other NdServiceConfig types give no descriptor override, which later selects the
      // loadCompiled call without a ProductScope.
      initialize(config.getBaseFilePath(), projectFilePath, compileOptions, projectId, rmiURL, 
      (config instanceof NdRulesServiceConfig) ? ((NdRulesServiceConfig) config).executionEnvironmentDescriptorOverride() :null);
   }


   public NdRmiSerializedRulesProjectLoader(NdDeploymentManagerConfig config, String projectFilePath, int compileOptions,
         String projectId)
   {
      this(config, projectFilePath, compileOptions, projectId, null);
   }


   public NdRmiSerializedRulesProjectLoader(NdDeploymentManagerConfig config, String projectFilePath, int compileOptions,
         String projectId, String rmiURL)
   {
      // Deployment manager configs never carry a descriptor override.
      initialize(config.getBaseFilePath(), projectFilePath, compileOptions, projectId, rmiURL, null);
   }


   /**
    * Shared by all constructors and does no remote work, so construction does not need a reachable
    * registry; the null adapter makes the first use perform the lookup.
    */
   private void initialize(String baseFilePath, String projectFilePath, int compileOptions, String projectId,
         String rmiUrl, String descriptorOverride)
   {
      m_baseFilePath = baseFilePath;
      m_projectFilePath = projectFilePath;
      m_compileOptions = compileOptions;
      m_projectId = projectId;
      m_rmiUrl = rmiUrl;
      m_descriptorOverride = descriptorOverride;

      m_agent = null;
      m_adapter = null;
   }

   private NdRmiSerializedRulesProjectLoaderAdapter getAdapter(boolean refresh)
   {
      synchronized (this)
      {
         if (refresh || m_adapter == null)
         {
            // Cleared before the lookup so that a failed lookup leaves no stale stub behind, and
            // the next call looks up again.
            m_adapter = null;
            try
            {
               Remote remAdapter = null;

               if (m_rmiUrl != null)
               {
                  remAdapter = Naming.lookup(m_rmiUrl);
               }
               else if (m_baseFilePath != null)
               {

                  remAdapter = Naming.lookup(m_baseFilePath);
               }
               else
               {
                  remAdapter = Naming.lookup("RMIProjectLoaderDefURL");
               }
               // If the bound object is of another type, this cast throws, and the catch below
               // reports that as a load failure.
               m_adapter = (NdRmiSerializedRulesProjectLoaderAdapter) remAdapter;
            }
            catch (Exception e)
            {
               throw new NdServerRuntimeException(NdStrings.formatOne("FailureLoadingProject",
                  m_rmiUrl), e);
            }
         }
      }
      return m_adapter;
   }


   /**
    * Fetches the project bytes with the cached stub; any exception from the lookup or the remote
    * call leads to one refreshed lookup and retry. loadCompiled parses the bytes with the stored
    * compile options and the caller's class loading context. Null bytes, whether returned by the
    * adapter or left because no adapter was obtained, are thrown as a load failure rather than
    * returned as a null agent.
    */
   public NdServerRulesAgent getSerializedAgent(NdClassLoadingContext classLoadingContext)
   {
      NdServerRulesAgent result = null;
      NdRmiSerializedRulesProjectLoaderAdapter adapter = null;
      byte[] fileBytes = null;
      try
      {
         adapter = getAdapter(false);
         if (adapter != null)
         {
            fileBytes = adapter.getRulesProjectFileContents(m_projectFilePath, m_projectId);
         }
      }
      catch (Exception e)
      {
         try
         {

            adapter = getAdapter(true);
            if (adapter != null)
            {
               fileBytes = adapter.getRulesProjectFileContents(m_projectFilePath, m_projectId);
            }
         }
         catch (Exception ex)
         {
            throw new NdServerRuntimeException(NdStrings.formatOne("FailureLoadingProject",
               m_rmiUrl), ex);
         }
      }
      if (fileBytes != null)
      {

         try
         {
            ByteArrayInputStream bais = new ByteArrayInputStream(fileBytes);
            if (m_descriptorOverride != null)
            {
               result = NdServerRulesAgent.loadCompiled(bais, m_compileOptions, classLoadingContext, new ProductScope(m_descriptorOverride));
            }
            else
            {
               result = NdServerRulesAgent.loadCompiled(bais, m_compileOptions, classLoadingContext);

            }
         }
         catch (Exception e)
         {
            throw new NdServerRuntimeException(NdStrings.formatOne("FailureLoadingProject",
               m_rmiUrl), e);
         }
      }
      else
      {

         // The cause is an empty RuntimeException because no underlying exception exists to carry.
         throw new NdServerRuntimeException(NdStrings.formatOne("FailureLoadingProject",
            m_rmiUrl), new RuntimeException());
      }
      return result;
   }


   public String getId()
   {
      return m_projectId;
   }


   /**
    * Changes the id sent to the adapter by later calls; the adapter tracks timestamps per id, so a
    * new id starts with no recorded file.
    */
   public void setId(String idString)
   {
      m_projectId = idString;
   }


   /**
    * Returns false when no adapter is available. The adapter in this document overwrites its
    * stored timestamp when it reports a change, so each change comes back true once. It also
    * returns false for ids it has not yet served through getRulesProjectFileContents.
    */
   public boolean hasChanged()
   {
      boolean result = false;
      NdRmiSerializedRulesProjectLoaderAdapter adapter = null;
      try
      {
         adapter = getAdapter(false);
      }
      catch (Exception e)
      {
         try
         {

            adapter = getAdapter(true);
         }
         catch (Exception ex)
         {
            throw new NdServerRuntimeException(NdStrings.formatOne("FailureLoadingProject",
               m_rmiUrl), ex);
         }
      }
      if (adapter != null)
      {
         try
         {
            result = adapter.hasRemoteChanged(m_projectId);

         }
         catch (Exception e)
         {

            // A failed remote call triggers a refreshed lookup and one retry; a second failure is
            // thrown.
            try
            {
               adapter = getAdapter(true);
            }
            catch (Exception ex)
            {
               throw new NdServerRuntimeException(NdStrings.formatOne("FailureLoadingProject",
                  m_rmiUrl), ex);
            }
            if (adapter != null)
            {
               try
               {
                  result = adapter.hasRemoteChanged(m_projectId);
               }
               catch (Exception ex)
               {
                  throw new NdServerRuntimeException(NdStrings.formatOne("FailureLoadingProject",
                     m_rmiUrl), ex);
               }
            }
         }
      }
      return result;
   }


   /**
    * Uses the same retry pattern as hasChanged. Returns null when no adapter is available or when
    * the adapter has no file recorded for the id, which for the adapter in this document means the
    * project was never fetched.
    */
   public Date getLastModified()
   {
      Date result = null;
      NdRmiSerializedRulesProjectLoaderAdapter adapter = null;
      try
      {
         adapter = getAdapter(false);
      }
      catch (Exception e)
      {
         try
         {

            adapter = getAdapter(true);
         }
         catch (Exception ex)
         {
            throw new NdServerRuntimeException(NdStrings.formatOne("FailureLoadingProject",
               m_rmiUrl), ex);
         }
      }
      if (adapter != null)
      {
         try
         {
            result = adapter.getLastModified(m_projectId);
         }
         catch (Exception e)
         {
            try
            {

               adapter = getAdapter(true);
            }
            catch (Exception ex)
            {
               throw new NdServerRuntimeException(NdStrings.formatOne("FailureLoadingProject",
                  m_rmiUrl), ex);
            }
            if (adapter != null)
            {
               try
               {
                  result = adapter.getLastModified(m_projectId);
               }
               catch (Exception ex)
               {
                  throw new NdServerRuntimeException(NdStrings.formatOne("FailureLoadingProject",
                     m_rmiUrl), ex);
               }
            }
         }
      }
      else
         return null;
      return result;
   }
}
