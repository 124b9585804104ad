/*
 * Carries out project cache store management operations on a project cache manager, using the
 * deployment manager's default management bean to find project loader information. Clean
 * operations delete cache entries. Reload operations first clean, then call the project loaders
 * again for the affected services. cleanAllProjects and cleanProjects lock the project cache
 * manager while they iterate and delete. A missing project, service or loader info makes an
 * operation return without doing anything.
 */
package com.quarilix.server.deploy.manager.management;

import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.deploy.manager.NdDeploymentManagerException;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceInfo;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceProjectLoaderInfo;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceProjectLoaderInfoRemote;
import com.quarilix.server.deploy.manager.cache.NdCacheProjectInfo;
import com.quarilix.server.deploy.manager.cache.NdProjectCacheManager;

import java.rmi.RemoteException;
import java.util.Iterator;

/**
 * Delgate for all NdProjectCacheStore management operations.
 *
 */
public class NdDMProjectCacheStoreMgmtDelegate {

  /**
   * The cast requires the deployment manager's management bean to be an
   * NdDefaultDeploymentManagerMgmtBean; otherwise construction throws ClassCastException.
   */
  public NdDMProjectCacheStoreMgmtDelegate( NdDeploymentManager dmanager, NdProjectCacheManager pcache ) {
    _projectCacheManager = pcache;
    _deploymentManagerMgmtBean = (NdDefaultDeploymentManagerMgmtBean)dmanager.getDeploymentManagerMgmtBean();
  }

  /**
   * Converts each cached project info to its toString form, so three cache entries give a
   * three-element array.
   */
  public String[] getCachedProjectInfos() {
    String[] cacheProjectStringsArray = null;
    NdCacheProjectInfo[] cacheProjectInfosArray;

    cacheProjectInfosArray = _projectCacheManager.getCacheProjectInfos();
    if( cacheProjectInfosArray == null ) {
      // method always returns an array, an empty one when nothing is cached
      cacheProjectStringsArray = new String[ 0 ];
      return cacheProjectStringsArray;
    }
    cacheProjectStringsArray = new String[ cacheProjectInfosArray.length ];

    for( int i = 0 ; i < cacheProjectInfosArray.length; i++ ) {
      cacheProjectStringsArray[ i ] = cacheProjectInfosArray[ i ].toString();
    }
    return cacheProjectStringsArray;
  }

  /**
   * Cleans cache store for all projects for all services.
   */
  public void cleanAllProjects() {
    // Holding the lock across the whole iteration keeps other synchronized callers from changing
    // the cache while the ids are walked. cleanProjects takes the same lock again, which Java
    // monitors allow on the same thread.
    synchronized( _projectCacheManager ) {
      Iterator projectIds = _projectCacheManager.getAllProjectIds();
      while( projectIds.hasNext() ) {
        cleanProjects( (String)projectIds.next() );
      }
    }
  }

  /**
   * Cleans the cache of all services for the given project, if it is cached.
   */
  public void cleanProjects( String projectId ) {
    // Deletes only when the id exactly matches one of the cached project ids, so an unknown id
    // leaves the cache untouched. A null projectId throws NullPointerException once any id exists.
    synchronized( _projectCacheManager ) {
      boolean modifyCache = false;
      Iterator projectIds = _projectCacheManager.getAllProjectIds();
      while( projectIds.hasNext() ) {
        String id = (String)projectIds.next();
        if( projectId.equals( id ) ) {
          modifyCache = true;
          break;
        }
      }
      if( !modifyCache ) {
        return;
      }
  
      _projectCacheManager.deleteAllProjectCache( projectId );
    }
  }

  /**
   * Looks up the service configuration by name and deletes that project's cache for it; unlike
   * cleanProjects, it first checks nothing about whether the project is cached.
   */
  public void cleanProject( String projectId, String serviceName ) {
    NdServiceConfig serviceConfig = _projectCacheManager.getServiceConfig( serviceName );
    _projectCacheManager.deleteCache( projectId, serviceConfig );
  }

  public void reloadProjects( String projectId ) throws NdDeploymentManagerException {
    if( _projectCacheManager.getCacheProjectInfos() == null ) {
      // nothing cached, nothing to reload
      return;
    }
    // clean all service cache
    cleanProjects( projectId );
    // load project loaders for all services
    NdDeploymentManagerServiceProjectLoaderInfo[] projectLoaderInfos = null;
    // Runs after cleaning, so the cache of every service of the project has already been deleted
    // before its loader is called.
    projectLoaderInfos = getProjectLoaderInfos( projectId );
    if( projectLoaderInfos != null ) {
      for( int i = 0; i < projectLoaderInfos.length; i++ ) {
        loadProjectLoader( projectLoaderInfos[ i ] );
      }
    }
  }

  /**
   * Resolves the service by name first, so an unknown service returns before anything is cleaned.
   */
  public void reloadProject( String projectId, String serviceName ) throws NdDeploymentManagerException {
    // ask Project Cache Manager for appropriate service config
    NdServiceConfig serviceConfig = null;
    serviceConfig = _projectCacheManager.getServiceConfig( serviceName );
    if( serviceConfig == null ) {
      // there is no such a project in the cache or
      // service is wrong.
      
      return;
    }
    // clean given service cache
    cleanProject( projectId, serviceName );
    // load project loaders for given service
    loadProjectLoader( findProjectLoaderInfo( projectId, serviceConfig.getName() ) );
  }

  /**
   * The returned value is not kept; only the call is made, and a null info is ignored.
   */
  private void loadProjectLoader( NdDeploymentManagerServiceProjectLoaderInfo projectLoaderInfo ) throws NdDeploymentManagerException {
    if( projectLoaderInfo == null ) {
      return;
    }
    // A remote loader info is read through the remote getter, and its RemoteException is wrapped
    // in NdDeploymentManagerException; a local info uses getSerializedProjectLoader.
    if( projectLoaderInfo instanceof NdDeploymentManagerServiceProjectLoaderInfoRemote ) {
      try {
        ((NdDeploymentManagerServiceProjectLoaderInfoRemote)projectLoaderInfo).getRemoteSerializedProjectFileContents();
      } catch( RemoteException ex ) {
        throw new NdDeploymentManagerException( ex );
      }
    } else {
      projectLoaderInfo.getSerializedProjectLoader();
    }
  }

  /**
   * Scans the project's loader infos for a service name equal to the given one. Returns null when
   * the project has no management bean or when nothing matches.
   */
  private NdDeploymentManagerServiceProjectLoaderInfo findProjectLoaderInfo( String projectId, String serviceName )
    throws NdDeploymentManagerException {
    NdDeploymentManagerServiceProjectLoaderInfo projectLoaderInfo = null;
    NdDeploymentManagerServiceProjectLoaderInfo[] projectLoaderInfos = null;
    projectLoaderInfos = getProjectLoaderInfos( projectId );
    if( projectLoaderInfos != null ) {
      for( int i = 0; i < projectLoaderInfos.length; i++ ) {
        if( projectLoaderInfos[ i ].getServiceName().equals( serviceName ) ) {
          projectLoaderInfo = projectLoaderInfos[ i ];
        }
      }
    }
    return projectLoaderInfo;
  }

  /**
   * Returns null when no project loader management bean is registered for the project, which
   * callers treat as nothing to load.
   */
  private NdDeploymentManagerServiceProjectLoaderInfo[] getProjectLoaderInfos( String projectId )
    throws NdDeploymentManagerException {
    NdDeploymentManagerServiceProjectLoaderInfo[] loaderInfos = null;

    NdDefaultDMRulesProjectLoaderMgmtBean projectLoaderMgmtBean = null;
    projectLoaderMgmtBean = _deploymentManagerMgmtBean.findProjectLoaderMgmtBean( projectId );
    if( projectLoaderMgmtBean != null ) {
      loaderInfos = projectLoaderMgmtBean.getLoaderInfos( projectId );
    }
    return loaderInfos;
  }

  /**
   * Linear search of the project's service infos for the first one with the given service name;
   * returns null when there are no infos or no match.
   */
  private NdDeploymentManagerServiceInfo findServiceInfo( String projectId, String serviceName ) {
    NdDeploymentManagerServiceInfo[] serviceInfos = _deploymentManagerMgmtBean.getServiceInfo( projectId );
    if( serviceInfos == null ) {
      return null;
    }
    NdDeploymentManagerServiceInfo serviceInfo = null;
    for( int i = 0; i < serviceInfos.length; i++ ) {
      if( serviceInfos[ i ].getServiceName().equals( serviceName ) ) {
        serviceInfo = serviceInfos[ i ];
        break;
      }
    }
    return serviceInfo;
  }

  /** Project Cache Manager */
  private NdProjectCacheManager _projectCacheManager;

  /** Deployment Manager Management Bean. */
  private NdDefaultDeploymentManagerMgmtBean _deploymentManagerMgmtBean;

}
