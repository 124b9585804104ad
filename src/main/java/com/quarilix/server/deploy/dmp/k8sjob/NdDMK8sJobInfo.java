/*
 * Answers two REST GET requests about a project's Kubernetes compilation job. A static block runs
 * once when the class loads: it initializes the runtime, sets the hosting flag from the platform
 * context, and caches the component instance UUID. The first endpoint lists the jobs in the pod
 * namespace and reports whether any job name ends with a suffix built from that UUID and the
 * project id. The second endpoint reads the stored compilation response from the project cache
 * folder, or builds a default response when only a project copy is present.
 */
package com.quarilix.server.deploy.dmp.k8sjob;

import com.quarilix.objects.dmp.NdDMPCommonUtil;
import com.quarilix.server.deploy.dmp.NdDMPContext;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdHostingSettings;
import com.quarilix.util.NdRuntimeSetup;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fico.dmp.context.DMPContext;

import io.fabric8.kubernetes.api.model.batch.Job;
import io.fabric8.kubernetes.api.model.batch.JobList;
import io.fabric8.kubernetes.client.DefaultKubernetesClient;
import io.fabric8.kubernetes.client.KubernetesClient;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriInfo;

@Path("/blazeadvisor/rma/api/k8sjobinfo/")
public class NdDMK8sJobInfo {
	
	/**
	 * Set once by the static block. The job provider reads the same context call when it names
	 * jobs, so the suffix match below relies on both values being equal.
	 */
	private static String componentInstanceUuid = null;
	
	static {
		NdRuntimeSetup.initialize();
		
		// The hosting flag is set only when running in the platform and a context exists;
		// otherwise it is left as it was.
		if(NdDMPCommonUtil.isRunningInDMP()){
			NdDMPContext context  = NdDMPUtil.getContextFor(false);
			
			if(context != null){
				NdHostingSettings.setHostedOnFAC(context.isHostedOnFAC());
			}
		}
		
		componentInstanceUuid = DMPContext.getContext().getComponentContext().getComponentInstanceUUID();
	}
	
	@GET
	@Produces(MediaType.TEXT_PLAIN)
	@Path("getK8sCompilationJobInfo/{projectId}")
	public static Response getK8sCompilationJobInfo(@Context final HttpServletRequest req,
			@Context final HttpServletResponse response, @Context final UriInfo uriInfo, @PathParam("projectId") String projectId) {
		
		// Taken from the POD_NAMESPACE variable, as the job provider does; the fixed name is the default.
		String namespace = System.getenv("POD_NAMESPACE");
		if (namespace == null) {
			namespace = "fico-pto-tenant-design";
		}
		
		boolean isJobPresent = false;
		KubernetesClient client = null;
		try {
			
			client = new DefaultKubernetesClient();
			JobList jobs = client.batch().jobs().inNamespace(namespace).list();
			for(Job job : jobs.getItems()){
				// The match is on the suffix, not the exact name, and the project id is lowercased
				// first. For example, UUID 'u1' and project 'ABC' match a job named
				// 'dmk8scompilationjob-u1-abc'. The first match ends the loop.
				if(job.getMetadata().getName().endsWith("dmk8scompilationjob-"+componentInstanceUuid+"-"+projectId.toLowerCase())){
					isJobPresent = true;
					break;
				}
			}
			if(isJobPresent){
				// The body is the literal text 'true' or 'false'.
				return Response.status(Status.OK).type(MediaType.APPLICATION_JSON).entity(Boolean.TRUE.toString()).build();
			}else{
				return Response.status(Status.OK).type(MediaType.APPLICATION_JSON).entity(Boolean.FALSE.toString()).build();
			}
		} catch (Exception e) {
			// Any exception from building the client or listing the jobs gives a bare 500 with no
			// body. The finally block still runs.
			return Response.status(Status.INTERNAL_SERVER_ERROR).build();
		}finally{
			// A new client is made for each request, so it is closed here. It is null only if its
			// construction threw.
			if (client != null) {
				client.close(); 
			}
		}
		
	}
	
	
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("getK8sCompilationJobResponse/{projectId}")
	public static Response getK8sCompilationJobResponse(@Context final HttpServletRequest req,
			@Context final HttpServletResponse response, @Context final UriInfo uriInfo, @PathParam("projectId") String projectId) {
		
		Response result = null;
		NdDMK8sJobCompilationResponse kubernetesJobResponse = null;
		
		try {
			// The cache path is DMP_DATA_DIR/DMP-INF/projectCache/<projectId>.
			String systemTempDir = NdSystemProperties.getSystemProperty("DMP_DATA_DIR") + "/" + "DMP-INF";
			File projectCacheFolder = new File(systemTempDir, "projectCache" + "/" + projectId);
			// Rejects a projectId that resolves outside projectCache. For example, '../x'
			// canonicalizes to DMP-INF/x, fails the check and returns 500.
			if (!isInsideFolder(new File(systemTempDir, "projectCache"), projectCacheFolder)) {
				return Response.status(Status.INTERNAL_SERVER_ERROR).build();
			}
			
			File compilationResponseFile = new File(projectCacheFolder, "compilation-response.json");
			
			if (compilationResponseFile.exists())
			{
				ObjectMapper mapper = new ObjectMapper();
		        // Field visibility ANY lets Jackson fill private fields directly, without setters.
		        mapper.setVisibility(PropertyAccessor.FIELD, Visibility.ANY);
				kubernetesJobResponse = mapper.readValue(compilationResponseFile, NdDMK8sJobCompilationResponse.class);
				
				result = Response.status(Status.OK).type(MediaType.APPLICATION_JSON).entity(kubernetesJobResponse).build();
			}
			else
			{
				// If the folder does not exist, listFiles returns null, the length access throws,
				// and the catch below turns that into a 500.
				File[] innerFilesForProjectCache = projectCacheFolder.listFiles();
				
				boolean hasKubernetesMasterCopy = false; 
				for (int i = 0; i < innerFilesForProjectCache.length; i++) 
				{
					// A non-empty file whose name starts with 'advisor-project' yields a response
					// that reports neither success nor compilation errors. Further matches just
					// rebuild the same object.
					if((innerFilesForProjectCache[i].getName().startsWith("advisor-project")) && (innerFilesForProjectCache[i].length() > 0))
					{
						hasKubernetesMasterCopy = true; 
						
						kubernetesJobResponse = new NdDMK8sJobCompilationResponse();
						kubernetesJobResponse.setCompilationJobSuccessful(false);
						kubernetesJobResponse.setHasCompilationErrors(false);
					}
				}
				
				if(hasKubernetesMasterCopy) 
				{
					result = Response.status(Status.OK).type(MediaType.APPLICATION_JSON).entity(kubernetesJobResponse).build();
				}
				else
				{
					result = Response.status(Status.INTERNAL_SERVER_ERROR).build();
				}
			}
		} catch (Exception e) {
			return Response.status(Status.INTERNAL_SERVER_ERROR).build();
		}
		
		return result;
	}
	
	/**
	 * Appends a separator to the base before the prefix test. This way a sibling such as
	 * 'projectCache2' is not taken as inside 'projectCache', and the base folder itself does not
	 * count as inside.
	 */
	private static boolean isInsideFolder(File baseFolder, File target) throws IOException {
		String basePath = baseFolder.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}

}
