/*
 * Exposes one rules project to management: its id and name, the services using it, its
 * last-modified time and its load errors, plus reset and delete operations. The project's factory
 * comes from whichever constructor ran, and each accessor checks rulesProjectLoaderFactory first
 * before falling back to the serialized factory. Load outcomes arrive through
 * onRulesProjectLoaderEvent, which records or clears error messages per key and then refreshes
 * lastModified. Loader infos added with addLoaderInfo are detached from this listener in dispose.
 * getServiceNames and delete read the parent bean field, so setDeploymentManagerMgmtBean must run
 * before they are used.
 */
package com.quarilix.server.deploy.manager.management;

import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.deploy.manager.NdDeploymentManagerException;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServerManager;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceInfo;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceProjectLoaderInfo;
import com.quarilix.server.deploy.manager.NdManagedDeploymentManagerServerManager;
import com.quarilix.server.deploy.manager.NdMonitoredDeploymentManagerServiceProjectLoaderInfo;
import com.quarilix.server.deploy.manager.NdRulesProjectLoaderEvent;
import com.quarilix.server.deploy.manager.NdRulesProjectLoaderListener;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;
import com.quarilix.server.rules.ModifiableResource;
import com.quarilix.server.rules.NdRulesProjectInnovatorLoaderFactory;
import com.quarilix.server.rules.NdRulesProjectLoader;
import com.quarilix.server.rules.NdRulesProjectLoaderFactory;
import com.quarilix.server.rules.NdSerializedRulesProjectLoader;
import com.quarilix.server.rules.NdSerializedRulesProjectLoaderFactory;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NdDefaultDMRulesProjectLoaderMgmtBean extends NdDMMgmtBeanBase implements NdDMRulesProjectLoaderMgmtBean, NdRulesProjectLoaderListener {
   /**
    * The constructor builds a loader at once to read the initial last-modified time, so the
    * factory must already be usable with the deployment manager's config.
    */
   public NdDefaultDMRulesProjectLoaderMgmtBean(final NdDeploymentManager deploymentManager, final NdRulesProjectLoaderFactory deploymentManagerRulesProjectLoaderFactoryMgmtBean, final NdMgmtBeanPublisherFactory mgmtBeanPublisherFactory) {
      super(deploymentManager, mgmtBeanPublisherFactory);
      this.rulesProjectLoaderFactory = deploymentManagerRulesProjectLoaderFactoryMgmtBean;
      updateLastModified();
   }

   public NdDefaultDMRulesProjectLoaderMgmtBean(final NdDeploymentManager deploymentManager, final NdSerializedRulesProjectLoaderFactory deploymentManagerSerializedRulesProjectLoaderFactoryMgmtBean, final NdMgmtBeanPublisherFactory mgmtBeanPublisherFactory) {
      super(deploymentManager, mgmtBeanPublisherFactory);
      this.serializedRulesProjectLoaderFactory = deploymentManagerSerializedRulesProjectLoaderFactoryMgmtBean;
      updateLastModified();
   }
   
   @Override
   public String getBeanName() {
   	 return getProjectId();
   }

   @Override
   public void dispose() {
      // stop listening to the monitored loader infos
      Enumeration infos = loaderInfos.elements();
      // Every element is cast to the monitored type, which holds because addLoaderInfo only
      // accepts that type.
      while (infos.hasMoreElements()) {
         NdMonitoredDeploymentManagerServiceProjectLoaderInfo loaderInfo = (NdMonitoredDeploymentManagerServiceProjectLoaderInfo)infos.nextElement();
         loaderInfo.setRulesProjectLoaderListener(null);
      }
      super.dispose();
   }

   @Override
   public String getProjectId() {
      if (rulesProjectLoaderFactory != null)
         return rulesProjectLoaderFactory.getId();
      else
         return serializedRulesProjectLoaderFactory.getId();
   }

   @Override
   public String getProjectName() {
      if (rulesProjectLoaderFactory != null)
         return rulesProjectLoaderFactory.getProject();
      else
         return serializedRulesProjectLoaderFactory.getProject();
   }

   @Override
   public void setProjectName(final String projectName) {
      if (rulesProjectLoaderFactory != null)
         rulesProjectLoaderFactory.setProject(projectName);
      else
         serializedRulesProjectLoaderFactory.setProject(projectName);
   }

   @Override
   public String[] getServiceNames() {
      // Asks the parent bean for its server manager beans and collects, from each one, the
      // services using this project. When there are none it returns an empty array, not null.
      NdDMServerManagerMgmtBean[] serverManagerMgmtBeans = deploymentManagerMgmtBean.getRegisteredServerManagerMgmtBeans();
      if (serverManagerMgmtBeans == null || serverManagerMgmtBeans.length == 0) {
         return new String[0];
      }

      Vector serviceBeanNames = new Vector();
      for (int i = 0; i < serverManagerMgmtBeans.length; ++i) {
         // The cast requires every registered server manager bean to be the default
         // implementation.
         NdDefaultDMServerManagerMgmtBean serverManagerMgmtBean = (NdDefaultDMServerManagerMgmtBean)serverManagerMgmtBeans[i];
         String[] names = collectServiceNames(serverManagerMgmtBean.getServerManager());
         if (names != null) {
            for (int j = 0; j < names.length; ++j) {
               serviceBeanNames.addElement(names[j]);
            }
         }
      }

      String[] serviceNames = new String[0];
      if (!serviceBeanNames.isEmpty()) {
         serviceNames = new String[serviceBeanNames.size()];
         Enumeration e = serviceBeanNames.elements();
         int i = 0;
         while(e.hasMoreElements()) {
            serviceNames[i++] = ((String)e.nextElement());
         }
      }
      return serviceNames;
   }

   private String[] collectServiceNames(NdManagedDeploymentManagerServerManager serverManager) {
      // Walks every server of this server manager and keeps each service whose rules source id
      // equals this project's id. Each kept service becomes one string, formatted by NdStrings
      // under the key "NameInfo" from the service name, server name, server id and manager name.
      // For example, two servers that each run one service of this project yield two entries.
      String[] serverIds = serverManager.getRegisteredServerIds();
      Vector serviceNameVector = new Vector();
      if (serverIds != null) {
         for (int i = 0; i < serverIds.length; i++) {
            NdDeploymentManagerServiceInfo[] serviceInfos = serverManager.getServiceInfos(serverIds[i]);
            if (serviceInfos == null) {
               continue;
            }
            for (int j = 0; j < serviceInfos.length; j++) {
               if (serviceInfos[j].getRulesSourceId().equals(getProjectId())) {
                  String serviceName = serviceInfos[j].getServiceName();
                  String serverName = serviceInfos[j].getServerConfig().getName();
                  // The cast requires the managed server manager to also be an
                  // NdDeploymentManagerServerManager.
                  String serverManagerName = ((NdDeploymentManagerServerManager)serverManager).getServerManagerName();
                  serviceNameVector.addElement(NdStrings.formatString("NameInfo", serviceName, serverName, serverIds[i], serverManagerName));
               }
            }
         }
      }
      // An empty array rather than null is returned when nothing matches.
      String[] serviceNames = new String[0];
      if (!serviceNameVector.isEmpty()) {
         serviceNames = new String[serviceNameVector.size()];
         Enumeration e = serviceNameVector.elements();
         int i = 0;
         while(e.hasMoreElements()) {
            serviceNames[i++] = (String)e.nextElement();
         }
      }
      return serviceNames;
   }

   public Date getProjectLastModifiedTime() {
      return lastModified;
   }

   private void updateLastModified() {
      // The plain factory builds a fresh loader on every call. With the serialized factory,
      // lastModified changes only if the loader is a ModifiableResource; otherwise the previous
      // value stays, which starts as null.
      if (rulesProjectLoaderFactory != null) {
         lastModified = rulesProjectLoaderFactory.newRulesProjectLoader(getDeploymentManager().getConfig()).getLastModified();
      } else {
         NdSerializedRulesProjectLoader resourceFactory = serializedRulesProjectLoaderFactory.newSerializedRulesProjectLoader(getDeploymentManager().getConfig());
         if (resourceFactory instanceof ModifiableResource) {
            lastModified = ((ModifiableResource)resourceFactory).getLastModified();
         }
      }
   }

   @Override
   public boolean isLastLoadSuccessful() {
      // Success means that no error is outstanding. A later LOADED_SUCCESS event for the same key
      // clears that key's error.
      return errorMessages.isEmpty();
   }
   
   @Override
   public String[] getErrorMessages() {
      // The array is sized and filled while holding the table's lock, so its length matches the
      // entries that are copied. Messages come out in the Hashtable's enumeration order, not in
      // the order the events arrived.
      String[] result = new String[0];
      if (!isLastLoadSuccessful()) {
         synchronized(errorMessages) {
            result = new String[errorMessages.size()];
            Enumeration keys = errorMessages.keys();
            int i = 0;
            while (keys.hasMoreElements()) {
               String key = (String)keys.nextElement();
               String message = (String)errorMessages.get(key);
               result[i++] = message;
            }
         }
      }
      return result;
   }

   @Override
   public void requestReset() {
      getDeploymentManagerMgmtBean().requestReset(getProjectId());
   }

   @Override
   public void delete() {
      // Deletion is refused silently while the parent still reports a service info for this
      // project, that is, while some service still uses it.
      if (deploymentManagerMgmtBean.getServiceInfo(getProjectId()) != null) {
         // request rejected
         return;
      }

      NdRulesProjectLoaderFactory[] factories = null;
      NdDeploymentManagerConfig config = getDeploymentManager().getConfig();
      if (rulesProjectLoaderFactory != null) {
         if (rulesProjectLoaderFactory instanceof NdRulesProjectInnovatorLoaderFactory) {
            NdRulesProjectInnovatorLoaderFactory[] innovatorFactories = null;
            NdRulesProjectInnovatorLoaderFactory[] newFactories = null;
            // Reading the list, rebuilding it and setting it back all happen under the config's
            // lock, so two deletes running through this code cannot drop each other's removal.
            synchronized(config) {
               innovatorFactories = config.getRulesProjectInnovatorLoaderFactory();
               if (containsSame(innovatorFactories, rulesProjectLoaderFactory)) {
                  // containsSame has already confirmed a match, so the array that is one shorter
                  // has room for the rest. Entries are compared by identity, so removing B from
                  // [A, B, C] leaves [A, C].
                  newFactories = new NdRulesProjectInnovatorLoaderFactory[innovatorFactories.length - 1];
                  int j = 0;
                  for (int i = 0; i < innovatorFactories.length; ++i) {
                     if (innovatorFactories[i] != rulesProjectLoaderFactory) {
                        newFactories[j++] = innovatorFactories[i];
                     }
                  }
                  config.setRulesProjectInnovatorLoaderFactory(newFactories);
               }
            }
         } else {
            synchronized(config) {
               factories = config.getRulesProjectLoaderFactory();
               if (containsSame(factories, rulesProjectLoaderFactory)) {
                  NdRulesProjectLoaderFactory[] newFactories = new NdRulesProjectLoaderFactory[factories.length - 1];
                  int j = 0;
                  for (int i = 0; i < factories.length; ++i) {
                     if (factories[i] != rulesProjectLoaderFactory) {
                        newFactories[j++] = factories[i];
                     }
                  }
                  config.setRulesProjectLoaderFactory(newFactories);
               }
            }
         }
      } else {
         NdSerializedRulesProjectLoaderFactory[] serializedFactories = null;
         NdSerializedRulesProjectLoaderFactory[] newFactories = null;
         synchronized(config) {
            serializedFactories = config.getSerializedRulesProjectLoaderFactory();
            if (containsSame(serializedFactories, serializedRulesProjectLoaderFactory)) {
               newFactories = new NdSerializedRulesProjectLoaderFactory[serializedFactories.length - 1];
               int j = 0;
               for (int i = 0; i < serializedFactories.length; ++i) {
                  if (serializedFactories[i] != serializedRulesProjectLoaderFactory) {
                     newFactories[j++] = serializedFactories[i];
                  }
               }
               config.setSerializedRulesProjectLoaderFactory(newFactories);
            }
         }
      }
      // The bean is unpublished even when its factory was not found in the config.
      deploymentManagerMgmtBean.unpublishRulesProjectLoaderMgmtBean(this);
   }

   @Override
   public void onRulesProjectLoaderEvent(NdRulesProjectLoaderEvent event) {
      // Locking the table keeps these updates from interleaving with the copy made in
      // getErrorMessages.
      synchronized(errorMessages) {
         // LOADED_SUCCESS clears the error for this server manager, service and project.
         // LOADED_ERROR records or replaces it. Any other type stops tracking the event's
         // monitored entity.
         if (event.getEventType() == NdRulesProjectLoaderEvent.LOADED_SUCCESS) {
            String key = eventKey(event);
            if (errorMessages.containsKey(key)) {
               errorMessages.remove(key);
            }
         } else if (event.getEventType() == NdRulesProjectLoaderEvent.LOADED_ERROR) {
            String key = eventKey(event);
            errorMessages.put(key, event.getMessage());
         } else {
            // any other event: the loader is no longer tracked
            loaderInfos.removeElement(event.getMonitoredEntity());
         }
      }
      // lastModified is refreshed after every event type, outside the lock.
      updateLastModified();
   }

   private String eventKey(NdRulesProjectLoaderEvent event) {
      // The manager and service names are each prefixed with their length, so different pairs of
      // names never produce the same key.
      String manager = String.valueOf(event.getServerManagerName());
      String service = String.valueOf(event.getServiceName());
      // For example, manager "dm1", service "svc" and project "p" give "3:dm13:svcp".
      // String.valueOf turns a null name into "null" instead of throwing.
      return manager.length() + ":" + manager + service.length() + ":" + service + event.getProjectId();
   }

   /**
    * Matches by identity, not by equals, so an equal but separate factory object does not count.
    */
   private static boolean containsSame(final Object[] array, final Object item) {
      for (int i = 0; i < array.length; ++i) {
         if (array[i] == item) {
            return true;
         }
      }
      return false;
   }

   public void addLoaderInfo(final NdMonitoredDeploymentManagerServiceProjectLoaderInfo info) {
      loaderInfos.addElement(info);
   }

   /**
    * Only infos whose loader is present and whose loader id equals projectId are kept. When none
    * match, the result is null, not an empty array.
    */
   public NdDeploymentManagerServiceProjectLoaderInfo[] getLoaderInfos(final String projectId) throws NdDeploymentManagerException {
      Vector infos = new Vector();
      Enumeration e = loaderInfos.elements();
      while (e.hasMoreElements()) {
         NdDeploymentManagerServiceProjectLoaderInfo info = (NdDeploymentManagerServiceProjectLoaderInfo)e.nextElement();
         NdRulesProjectLoader loader = info.getProjectLoader();
         if (loader != null) {
            if (loader.getId().equals(projectId)) {
               infos.addElement(info);
            }
         }
      }
      NdDeploymentManagerServiceProjectLoaderInfo[] result = null;
      if (!infos.isEmpty()) {
         result = new NdDeploymentManagerServiceProjectLoaderInfo[infos.size()];
         infos.copyInto(result);
      }
      return result;
   }

   NdDeploymentManagerMgmtBean getDeploymentManagerMgmtBean() {
      return deploymentManagerMgmtBean;
   }

   void setDeploymentManagerMgmtBean(final NdDeploymentManagerMgmtBean deploymentManagerMgmtBean) {
     // The cast requires the parent to be the default implementation.
     this.deploymentManagerMgmtBean = (NdDefaultDeploymentManagerMgmtBean)deploymentManagerMgmtBean;
   }

   /**
    * Each constructor sets only one of these two factories and leaves the other null, and the null
    * checks in the accessors choose between them.
    */
   private NdRulesProjectLoaderFactory rulesProjectLoaderFactory = null;
   private NdSerializedRulesProjectLoaderFactory serializedRulesProjectLoaderFactory = null;
   /**
    * Keys come from eventKey and values are the event messages, so each server manager, service
    * and project keeps at most one outstanding error.
    */
   private Hashtable errorMessages = new Hashtable();
   /**
    * Holds the monitored loader infos that this bean listens to, so dispose can detach them later.
    */
   private Vector loaderInfos = new Vector();
   private NdDefaultDeploymentManagerMgmtBean deploymentManagerMgmtBean;
   private Date lastModified = null;
}
