/*
 * Exposes a REST resource that creates, reports, updates and shuts down one shared deployment
 * manager, and tracks which projects are registered with it. The static manager reference, the set
 * of registered project ids and a semaphore are shared by all handlers, and creation, update and
 * shutdown all serialize on the same lock object. A registration request adds a project only while
 * its war is present under CATALINA_HOME/webapps, and removes it after undeploy once the war is
 * gone. An after-undeploy request that leaves the set empty releases a permit, which lets a
 * waiting shutdown go on. Creation, update and shutdown act only in the design environment.
 */
package com.quarilix.server.deploy.dmp;

import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.deploy.manager.NdDeploymentManagerException;
import com.quarilix.util.HostingSupport;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.ProbeException;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Semaphore;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriInfo;

/**
 * Every handler is static and works on static state, so all requests share one manager. POST, GET
 * and DELETE on the base path create, report and shut down the manager, and the
 * manageServerApplication sub-path handles registration.
 */
@Path(value = "/blazeadvisor/rma/api/dmanager/")
public class NdDMPDeploymentManager {

  static {
    // Runs once when the class loads, before any request is served. A null context leaves the
    // hosting flag as it was.
    ProbeException.initialize();
    NdDMPContext context = NdDMPUtil.getContextFor(false);

    if (context != null) {
      HostingSupport.setHostedOnFAC(context.isHostedOnFAC());
    }
  }

  private static final NdLogger logger =
    NdLog4JConsoleFactory.getLogger(NdDMPDeploymentManager.class.toString());

  /**
   * Guards the null check and the assignment of deploymentManager, so that two concurrent
   * creations cannot both build a manager.
   */
  private static Object lock = new Object();

  /**
   * A copy-on-write set, because the registration handler changes it and reads its size without
   * taking the lock, while shutdown polls its size under the lock.
   */
  private static CopyOnWriteArraySet<String> registeredProjects =
    new CopyOnWriteArraySet<String>();

  /**
   * Starts with zero permits. Only after-undeploy requests that find the set empty release
   * permits, and only shutdown consumes them.
   */
  private static Semaphore undeploySemaphore = new Semaphore(0);

  /**
   * Volatile so that getDeploymentManager, which reads without the lock, sees the latest
   * assignment or the null left by shutdown.
   */
  private static volatile NdDeploymentManager deploymentManager;

  /**
   * Answers 201 even when nothing was built: outside design, when the config file is missing, or
   * when a manager already exists. Any Throwable is logged and answered with 500.
   */
  @POST
  public static Response createDeploymentManager(
    @Context HttpServletRequest request,
    @Context HttpServletResponse response) {
    Response r = null;

    try {
      createDeploymentManager();
      r = Response.status(Status.CREATED).build();
    } catch (final Throwable e) {
      logger.severe("An error occurred while creating a deployment manager : "
        + e.getLocalizedMessage(), e);
      r = Response.status(Status.INTERNAL_SERVER_ERROR).build();
    }

    return r;
  }

  @POST
  @Consumes(value = MediaType.APPLICATION_JSON)
  @Path(value ="manageServerApplication")
  public static Response updateRegistrationOfServerApplication(
    @Context HttpServletRequest request,
    @Context HttpServletResponse response,
    NdDMPDeploymentManagerRequest setting_id) {
    Response r = null;

    String projectId = setting_id.getProjectId();
    boolean afterUndeploy = setting_id.isAfterUndeploy();

    try {
      // A null or empty id skips all registration work, but the request still gets 200.
      if (projectId != null && !projectId.isEmpty()) {
        boolean isProjectDeployed = NdDMPDeploymentUtil.isProjectDeployed(projectId);

        // After an undeploy, the project is dropped only if its war is gone. If project A's war
        // still exists, A stays registered.
        if (afterUndeploy) {
          if (!isProjectDeployed) {
            registeredProjects.remove(projectId);
            logger.info("The project " + projectId
              + " has been un-registered with the deployment manager.");
          }
          // The permit is released whenever the set is empty at this point, even for an id that
          // was never registered. Each such request adds one permit for a blocked shutdown.
          if (registeredProjects.size() == 0) {
            undeploySemaphore.release();
          }
        } else {
          // Registration requires the war to be present under webapps. A duplicate id changes
          // nothing, because the set ignores it.
          if (isProjectDeployed) {
            registeredProjects.add(projectId);
            logger.info("The project " + projectId
              + " has been registered with the deployment manager.");
          }
        }
      }

      r = Response.status(Status.OK).build();
    } catch (final Throwable e) {
      logger.severe("An error occurred while registering the project "
        + projectId
        + " with the deployment manager : "
        + e.getLocalizedMessage(), e);
      r = Response.status(Status.INTERNAL_SERVER_ERROR).build();
    }

    return r;
  }

  /**
   * Builds the path DMP_DATA_DIR/DMP-INF/ndconfig.dmanager and creates a manager only if none
   * exists and that file is present, so repeated calls are harmless. The call from
   * updateDeploymentManager already holds the lock, which works because Java monitors are
   * reentrant.
   */
  public static void createDeploymentManager() throws NdDeploymentManagerException, IOException {
    if (NdDMPUtil.isDesignEnvironment()) {
      File configFile =  new File(NdSystemProperties.getSystemProperty("DMP_DATA_DIR") + "/" + "DMP-INF", "ndconfig.dmanager");
      synchronized (lock) {
        if (deploymentManager == null && configFile.exists()) {
          deploymentManager = NdDeploymentManager.createDeploymentManager(configFile.getCanonicalPath());
          logger.info("Deployment manager instance has been created : " + deploymentManager);
        }
      }
    }
  }

  /**
   * Always answers 200, with the plain-text body "true" or "false" depending on whether a manager
   * exists. NdDMPDeploymentManagerUtil parses this body.
   */
  @GET
  @Produces({ MediaType.TEXT_PLAIN })
  public static Response getDeploymentManager(
    @Context HttpServletRequest request,
    @Context HttpServletResponse response, @Context UriInfo uri) {
    Response r = null;

    if (getDeploymentManager() != null) {
      r = Response.status(Status.OK).type(MediaType.TEXT_PLAIN)
        .entity(Boolean.TRUE.toString()).build();
    } else {
      r = Response.status(Status.OK).type(MediaType.TEXT_PLAIN)
        .entity(Boolean.FALSE.toString()).build();
    }

    return r;
  }

  public static NdDeploymentManager getDeploymentManager() {
    return deploymentManager;
  }

  /**
   * With a manager present, this resets the named project's factories and cache managers through
   * the change monitor. Without one, it tries to create a manager. The cast depends on
   * NdDMPDeploymentManagerChangeMonitor's constructors having registered that monitor on the
   * manager.
   */
  public static void updateDeploymentManager(String projectName) throws NdDeploymentManagerException, IOException {
    if (NdDMPUtil.isDesignEnvironment()) {
      synchronized (lock) {
        if (deploymentManager != null) {
          NdDMPDeploymentManagerChangeMonitor changeMonitor = (NdDMPDeploymentManagerChangeMonitor)deploymentManager.getDeploymentManagerChangeMonitor();
          changeMonitor.resetProjects(projectName);
          logger.info("Deployment manager instance has been updated : " + deploymentManager);
        }
        else {
          createDeploymentManager();
        }
      }
    }
  }

  /**
   * Answers 204 on success, including when no manager existed. The response is held until every
   * registered project has been unregistered.
   */
  @DELETE
  public static Response shutdownDeploymentManager(
    @Context HttpServletRequest request,
    @Context HttpServletResponse response, @Context UriInfo uri) {
    Response r = null;

    try {
      shutdownDeploymentManager();
      r = Response.status(Status.NO_CONTENT).build();
    } catch (final Throwable e) {
      logger.severe("An error occurred while shutting down the deployment manager : "
        + e.getLocalizedMessage(), e);
      r = Response.status(Status.INTERNAL_SERVER_ERROR).build();
    }

    return r;
  }

  /**
   * Holds the lock while it waits, so create and update calls block until shutdown finishes. The
   * registration handler takes no lock, so it can still drain the set. Each pass through the loop
   * consumes one permit and then rechecks the size.
   */
  public static void shutdownDeploymentManager() throws NdDeploymentManagerException, InterruptedException {
    if (NdDMPUtil.isDesignEnvironment()) {
      synchronized (lock) {
        if (deploymentManager != null) {
          while (registeredProjects.size() > 0) {
            undeploySemaphore.acquire();
          }
          // Clears the extra permits left by earlier after-undeploy requests, so that a later
          // shutdown cannot pass its wait before its own projects are gone.
          undeploySemaphore.drainPermits();
          deploymentManager.shutdown();
          logger.info("Deployment manager instance has been shut down : " + deploymentManager);
          // Resetting the reference lets a later createDeploymentManager build a new instance.
          deploymentManager = null;
        }
      }
    }
  }
}
