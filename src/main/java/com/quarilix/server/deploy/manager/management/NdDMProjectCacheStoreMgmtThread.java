package com.quarilix.server.deploy.manager.management;

import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.deploy.manager.NdDeploymentManagerException;
import com.quarilix.server.deploy.manager.cache.NdProjectCacheManager;

/**
 * Separate thread for managing Projects Cache store.
 * This thread gets requests through NdDMProjectCacheStoreMgmtChannel, decides
 * what operation to perform and performs it on Project Cache Manager,
 * one request at a time.
 *
 */
public class NdDMProjectCacheStoreMgmtThread extends Thread {

  /**
   * Builds its own delegate. The channel is shared with whoever posts requests.
   */
  public NdDMProjectCacheStoreMgmtThread(
    NdDeploymentManager deploymentManager,
    NdProjectCacheManager projectCacheManager,
    NdDMProjectCacheStoreMgmtChannel channel ) {
    _delegate = new NdDMProjectCacheStoreMgmtDelegate( deploymentManager, projectCacheManager );

    _channel = channel;
  }

  /**
   * Polling with a one-second timeout rechecks the stop flag at least once a second. Any result is
   * put before take() is called, and the request is taken only after processing finishes.
   * Interrupts are swallowed and the loop continues.
   */
  public void run() {
    while( !_stopRequested ) {
      try {
        NdDMProjectCachStoreMgmtRequest request = (NdDMProjectCachStoreMgmtRequest)_channel.poll( 1 * 1000 );
        if( request != null ) {
          processRequest( request );
          _channel.take();
        }
      } catch( InterruptedException ex ) {
        // Ignored.
      }
    }
  }

  /**
   * Sets the stop flag; the thread ends after finishing any request in progress, within about a
   * second.
   */
  public void requestStop() {
    _stopRequested = true;
  }

  /**
   * Requests with a wrong parameter count return without any result, and unknown types do nothing.
   * Only GET_CACHED_PROJECT_INFOS and failed reloads put a result on the channel.
   */
  protected void processRequest( NdDMProjectCachStoreMgmtRequest request ) {
    int requestType = request.getType();
    String[] params = request.getParams();
    switch( requestType ) {
      case NdDMProjectCachStoreMgmtRequest.CLEAN_ALL_PROJECTS: {
        cleanAllProjects();
        break;
      }
      case NdDMProjectCachStoreMgmtRequest.CLEAN_PROJECTS: {
        if( ( params == null ) || ( params.length != 1 ) ) {
          // wrong parameters, do nothing
          return;
        }
        cleanProjects( params[ 0 ] );
        break;
      }
      case NdDMProjectCachStoreMgmtRequest.CLEAN_PROJECT: {
        if( ( params == null ) || ( params.length != 2 ) ) {
          // wrong parameters, do nothing
          return;
        }
        cleanProject( params[ 0 ], params[ 1 ] );
        break;
      }
      case NdDMProjectCachStoreMgmtRequest.RELOAD_PROJECTS: {
        if( ( params == null ) || ( params.length != 1 ) ) {
          // wrong parameters, do nothing
          return;
        }
        try {
          reloadProjects( params[ 0 ] );
        } catch( NdDeploymentManagerException ex ) {
          reportException( ex );
        }
        break;
      }
      case NdDMProjectCachStoreMgmtRequest.RELOAD_PROJECT: {
        if( ( params == null ) || ( params.length != 2 ) ) {
          // wrong parameters, do nothing
          return;
        }
        try {
          reloadProject( params[ 0 ], params[ 1 ] );
        } catch( NdDeploymentManagerException ex ) {
          reportException( ex );
        }
        break;
      }
      case NdDMProjectCachStoreMgmtRequest.GET_CACHED_PROJECT_INFOS: {
        String result[] = getCachedProjectInfos();
        
        _channel.putResult( result );
        break;
      }
    }
  }

  /**
   * Hands the exception back through the channel as the request result.
   */
  private void reportException( Exception ex ) {
    // The reader must check the result's type, since it may be a String[] or an exception.
    _channel.putResult( ex );
  }

  public String[] getCachedProjectInfos() {
    return _delegate.getCachedProjectInfos();
  }

  /**
   * Cleans cache store for all projects for all services.
   */
  public void cleanAllProjects() {
    _delegate.cleanAllProjects();
  }

  public void cleanProjects( String projectId ) {
    _delegate.cleanProjects( projectId );
  }

  public void cleanProject( String projectId, String serviceName ) {
    _delegate.cleanProject( projectId, serviceName );
  }

  public void reloadProjects( String projectId ) throws NdDeploymentManagerException {
    _delegate.reloadProjects( projectId );
  }

  public void reloadProject( String projectId, String serviceName ) throws NdDeploymentManagerException {
    _delegate.reloadProject( projectId, serviceName );
  }

  private volatile boolean _stopRequested = false;

  /** Delegate performing the cache store operations. */
  private NdDMProjectCacheStoreMgmtDelegate _delegate;

  /** Channel the requests arrive through. */
  private NdDMProjectCacheStoreMgmtChannel _channel;

}
