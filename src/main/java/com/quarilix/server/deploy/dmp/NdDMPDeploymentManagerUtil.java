/*
 * Drives the deployment manager resource over HTTP on localhost, calls NdDMPDeploymentManager
 * directly, and copies a project's deployment files into the servlet container. One static
 * HttpClient and one configured ObjectMapper are built when the class loads and are shared by all
 * calls. createDeploymentManagerForProject creates, updates or shuts down the manager after a
 * deploy or undeploy, then copies the war or context descriptor from
 * DMP_DATA_DIR/DMP-INF/deployments into CATALINA_HOME. The other two methods send the existence
 * check, creation and registration requests to the resource, adding a bearer token from the
 * security context when running inside the component.
 */
package com.quarilix.server.deploy.dmp;

import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fico.dmp.context.DMPContext;
import com.fico.dmp.security.oauth2.Oauth2ClientException;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class NdDMPDeploymentManagerUtil {

  private static HttpClient httpClient;

  private static ObjectMapper objectMapper;

  private static final String DMANAGER_URL = "http://localhost:8080/rest/blazeadvisor/rma/api/dmanager";

  static {
    // This local variable shadows the field and is assigned to it once configuration is complete.
    ObjectMapper objectMapper = new ObjectMapper();
    objectMapper.enable(SerializationFeature.INDENT_OUTPUT);
    objectMapper.configure(
      DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    // Dates are serialized with millisecond precision in UTC, with a literal 'Z' suffix.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
      "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    objectMapper.setDateFormat(simpleDateFormat);
    NdDMPDeploymentManagerUtil.objectMapper = objectMapper;
    HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
    httpClient = httpClientBuilder.build();
  }

  /**
   * Synchronized on the class so that deploy and undeploy steps run one at a time. An undeploy
   * that leaves no entries in the deployments directory shuts the manager down, which blocks until
   * every registered project has been unregistered.
   */
  public static synchronized void createDeploymentManagerForProject(boolean undeploy, String projectName,
    boolean asWar) {
    try {
      File deploymentDir = new File(NdSystemProperties.getSystemProperty("DMP_DATA_DIR"), "DMP-INF/deployments");
      if (undeploy) {
        // Any remaining deployment means the manager stays up and only the named project is reset.
        if (deploymentDir.exists() && deploymentDir.listFiles().length > 0) {
          NdDMPDeploymentManager.updateDeploymentManager(projectName);
        }
        else {
          NdDMPDeploymentManager.shutdownDeploymentManager();
        }
      }
      else {
        if (NdDMPDeploymentManager.getDeploymentManager() == null) {
          NdDMPDeploymentManager.createDeploymentManager();
        }
        else {
          NdDMPDeploymentManager.updateDeploymentManager(projectName);
        }
        // A war is copied whenever it exists in the deployments directory, whether or not a copy
        // is already in webapps.
        if (asWar) {
          File war = new File(deploymentDir, projectName + ".war");
          if (war.exists()) {
            String to = NdSystemProperties.getSystemProperty("CATALINA_HOME") + "/webapps/" + war.getName();
            NdIOUtil.copyFile(war.getCanonicalPath(), to);
          }
        }
        else {
          // The descriptor projectName.xml goes to conf/Catalina/localhost and its war to webapps,
          // each only if no copy is there yet. An existing descriptor skips both copies. For
          // example, project "loans" uses loans.xml and loans.war.
          File tc = new File(deploymentDir, projectName + ".xml");
          String to = NdSystemProperties.getSystemProperty("CATALINA_HOME") + "/conf/Catalina/localhost/" + tc.getName();
          if (tc.exists() && !new File(to).exists()){
            NdIOUtil.copyFile(tc.getCanonicalPath(), to);
            String path = tc.getName();
            // The war name is cut at the first ".xml", so a project named "a.xml.b" maps to
            // "a.war", not "a.xml.b.war".
            String warName = path.substring(0, path.indexOf(".xml")) + ".war";
            File war = new File(deploymentDir, warName);
            String warDestination = NdSystemProperties.getSystemProperty("CATALINA_HOME") + "/webapps/" + warName;
            if (war.exists() && !new File(warDestination).exists()) {
              NdIOUtil.copyFile(war.getCanonicalPath(), warDestination);
            }
          }
        }
      }
    } catch (Exception e) {
      // Checked errors from the manager calls and from file copying all surface as an unchecked
      // NdWrappedRuntimeException.
      throw new NdWrappedRuntimeException(e);
    }
  }

  /**
   * Acts only inside the component in the design environment. It GETs the existence flag and POSTs
   * a creation request when the answer is not true.
   */
  public static void createDeploymentManagerForDesignEnvironmentIfNotAvailable() {
    if (NdDMPUtil.isInDmpComponent() && NdDMPUtil.isDesignEnvironment()) {
      try {
        HttpGet httpGet = new HttpGet(DMANAGER_URL);
        httpGet.addHeader(
          "Authorization",
          "Bearer " +
            DMPContext.getContext().getSecurityContext()
              .getClientAccessToken());
        HttpResponse httpResponse = NdDMPDeploymentManagerUtil.httpClient
          .execute(httpGet);
        int b;
        StringBuilder response = new StringBuilder();
        while ((b = httpResponse.getEntity().getContent().read()) != -1) {
          // Each byte is cast straight to a char, which is enough for the plain-text "true" or
          // "false" body the GET handler returns.
          response.append((char) b);
        }
        // Boolean(String) is true only for "true", ignoring case. "TRUE" skips the POST, while an
        // error body or an empty body counts as false and triggers it.
        Boolean dmExists = new Boolean(response.toString());
        if (!dmExists) {
          HttpPost httpPost = new HttpPost(DMANAGER_URL);
          httpPost.addHeader(
            "Authorization",
            "Bearer " +
              DMPContext.getContext().getSecurityContext()
                .getClientAccessToken());
          HttpResponse postResponse = NdDMPDeploymentManagerUtil.httpClient
            .execute(httpPost);
          // Consuming the entity releases the connection back to the shared client.
          EntityUtils.consume(postResponse.getEntity());
        }
      } catch (Oauth2ClientException e1) {
        throw new NdWrappedRuntimeException(e1);
      } catch (ClientProtocolException e1) {
        throw new NdWrappedRuntimeException(e1);
      } catch (IOException e1) {
        throw new NdWrappedRuntimeException(e1);
      }
    }
  }

  /**
   * Sends a JSON body such as {"projectId":"loans","afterUndeploy":true} to the registration
   * endpoint, in the design environment only. The response status is not checked, so only
   * transport and token errors surface, wrapped.
   */
  public static void manageRegisteredProjectsForDeploymentManager(String projectName,
    boolean afterUndeploy) {
    if (NdDMPUtil.isDesignEnvironment()) {
      try {
        String url = DMANAGER_URL
          + "/manageServerApplication";
        NdDMPDeploymentManagerRequest setting_id = new NdDMPDeploymentManagerRequest();
        setting_id.setProjectId(projectName);
        setting_id.setAfterUndeploy(afterUndeploy);
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(new StringEntity(objectMapper.writeValueAsString(setting_id)));
        httpPost.setHeader(HttpHeaders.CONTENT_TYPE, ContentType.APPLICATION_JSON.toString());
        // Outside the component no Authorization header is added.
        if (NdDMPUtil.isInDmpComponent()) {
          httpPost.addHeader(
            "Authorization",
            "Bearer " +
              DMPContext.getContext().getSecurityContext()
                .getClientAccessToken());
        }
        HttpResponse postResponse = NdDMPDeploymentManagerUtil.httpClient.execute(httpPost);
        EntityUtils.consume(postResponse.getEntity());
      } catch (Oauth2ClientException e1) {
        throw new NdWrappedRuntimeException(e1);
      } catch (ClientProtocolException e1) {
        throw new NdWrappedRuntimeException(e1);
      } catch (IOException e1) {
        throw new NdWrappedRuntimeException(e1);
      }
    }
  }
}
