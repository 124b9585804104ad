package com.quarilix.server.deploy.manager.management;

/**
 * Represents a request for Deployment Managers project cache store (management).
 * This class is used by NdDMProjectCacheStoreMgmtChannel to indicate which
 * kind of operation should be performed on NdDMProjectCacheStoreMgmtThread.
 * See {@link NdDMProjectCacheStoreMgmtChannel} for more information.
 *
 */
public class NdDMProjectCachStoreMgmtRequest {

  /**
   * Clean all cache entries.
   */
  public static final int CLEAN_ALL_PROJECTS = 1;

  /**
   * Clean all service cache entries for given projects.
   */
  public static final int CLEAN_PROJECTS = 2;

  /**
   * Clean cache for given project and service.
   */
  public static final int CLEAN_PROJECT = 3;

  /**
   * Reload given project.
   */
  public static final int RELOAD_PROJECTS = 4;

  /**
   * Reload project by service.
   */
  public static final int RELOAD_PROJECT = 5;

  /**
   * Get project cache entries.
   */
  public static final int GET_CACHED_PROJECT_INFOS = 6;

  /**
   * For requests without parameters: CLEAN_ALL_PROJECTS and GET_CACHED_PROJECT_INFOS.
   */
  public NdDMProjectCachStoreMgmtRequest( int type ) {
    this( type, null );
  }

  /**
   * params must match the type. CLEAN_PROJECTS and RELOAD_PROJECTS take one project id.
   * CLEAN_PROJECT and RELOAD_PROJECT take a project id, then a service name. The thread ignores
   * any other count.
   */
  public NdDMProjectCachStoreMgmtRequest( int type, String[] params ) {
    _type = type;
    _params = params;
  }

  public int getType() {
    return _type;
  }

  public String[] getParams() {
    return _params;
  }

  private int _type;

  private String[] _params;
}
