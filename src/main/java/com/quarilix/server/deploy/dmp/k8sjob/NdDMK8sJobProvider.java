/*
 * Runs a project's compilation as a Kubernetes batch job, waits for it to finish, and deletes such
 * jobs. Settings come from environment variables and the platform context, read once into static
 * fields at class load. createK8sJobForCompilation first copies labels and resource figures from
 * the current pod. It then deletes any job of the same name, submits a new job carrying the
 * compilation request, blocks until JOB_SUCCEEDED_FAILED_PREDICATE holds or 30 minutes pass, and
 * judges the job's final state. Creation, lookup and deletion all build the same name:
 * 'dmk8scompilationjob-', the component instance UUID and the project identifier. All calls share
 * one lazily created client.
 */
package com.quarilix.server.deploy.dmp.k8sjob;

import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;
import com.fico.dmp.context.DMPContext;

import io.fabric8.kubernetes.api.model.EnvVar;
import io.fabric8.kubernetes.api.model.Pod;
import io.fabric8.kubernetes.api.model.PodSpec;
import io.fabric8.kubernetes.api.model.Quantity;
import io.fabric8.kubernetes.api.model.batch.Job;
import io.fabric8.kubernetes.api.model.batch.JobBuilder;
import io.fabric8.kubernetes.api.model.batch.JobCondition;
import io.fabric8.kubernetes.api.model.batch.JobSpec;
import io.fabric8.kubernetes.client.DefaultKubernetesClient;
import io.fabric8.kubernetes.client.KubernetesClient;
import io.fabric8.kubernetes.client.KubernetesClientException;

import java.io.File;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

public class NdDMK8sJobProvider {
	
	private static NdLogger logger = NdLog4JConsoleFactory.getLogger(NdDMK8sJobProvider.class.getName());
	
	private static String podNamespace = System.getenv("POD_NAMESPACE");
	
	/**
	 * Name of the pod this code runs in. Its spec and labels serve as the template for each job.
	 */
	private static String podName = System.getenv("KUBERENTES_POD_NAME");
	
	private static String componentInstanceUuid = DMPContext.getContext().getComponentContext().getComponentInstanceUUID();
	
	/**
	 * Null when the variable is unset. createK8sJobForCompilation then replaces it with '0m', and
	 * because the field is static, that value stays for later calls.
	 */
	private static String debugTimeWindow = System.getenv("k8s_compilation_job_debug_time_window_in_minutes");

	private static String imageName = System.getenv("DM_IMAGE_NAME");
	
	private static String registryDomainName = System.getenv("DMP_DOCKER_REGISTRY_DOMAIN_NAME");
	
	/**
	 * Reuses the tag after the first colon of DM_IMAGE_NAME; for example, 'repo/app:7.1' gives the
	 * tag '7.1'. If the variable is missing or has no colon, class initialization throws.
	 */
	private static String jobImage = "fico/dm-dev-k8s-job:" + imageName.split(":")[1];

	/**
	 * Created on first use by getKubernetesClient and shared by every call. It is never closed
	 * here.
	 */
	private static KubernetesClient kubernetesClient = null;
	
	public static boolean createK8sJobForCompilation(String compilationRequest, String projectIdentifier, File compilationRequestFile) throws NdK8sJobException,NdK8sJobTerminationException {
		
		boolean result = false;
		
		try {
			// A missing request file is not treated as a job failure. It is reported as
			// NdK8sJobTerminationException with the process-termination message key.
			if(compilationRequestFile.exists()){
				KubernetesClient client = getKubernetesClient();
				
				Pod pod = client.pods().inNamespace(podNamespace).withName(podName).get();
				PodSpec spec = pod.getSpec();
				Map<String, String> labels = pod.getMetadata().getLabels();
				
				
				if(debugTimeWindow ==null){
					debugTimeWindow = "0m";
				}
				
				// Only the first container's limits and requests are used, passed to NdDMK8sUtil
				// to size the job's memory.
				Map<String, Quantity> podLimits = spec.getContainers().get(0).getResources().getLimits();
				Map<String, Quantity> podRequest = spec.getContainers().get(0).getResources().getRequests();
				
				// Copies the platform labels from this pod onto the job and its pod template. A
				// label missing on the pod is stored as null.
				Map<String, String> jobLabels = new HashMap<String, String>();
				jobLabels.put("fico.application.owner", "DecisionModeler");
				jobLabels.put("com.fico.dmp/componentId", labels.get("com.fico.dmp/componentId"));
				jobLabels.put("com.fico.dmp/env", labels.get("com.fico.dmp/env"));
				jobLabels.put("com.fico.dmp/instanceId", labels.get("com.fico.dmp/instanceId"));
				jobLabels.put("com.fico.dmp/kubeGroupId", labels.get("com.fico.dmp/kubeGroupId"));
				jobLabels.put("com.fico.dmp/solutionId", labels.get("com.fico.dmp/solutionId"));
				jobLabels.put("com.fico.dmp/tenantId", labels.get("com.fico.dmp/tenantId"));
				jobLabels.put("com.fico.dmp/awsRegion", labels.get("com.fico.dmp/awsRegion"));
				
				//Cleaning if the same job exist already
				deleteK8sJobForCompilation(projectIdentifier, false);
						
				// The pod restart policy is Never. The container receives the request
				// Base64-encoded in compilation_request, plus the debug window and DMP_ENV. It
				// gets one CPU as both request and limit, and memory derived from this pod's
				// figures.
				Job job = new JobBuilder()
						.withApiVersion("batch/v1").withNewMetadata().withName("dmk8scompilationjob-"+componentInstanceUuid + "-" + projectIdentifier).withLabels(jobLabels).endMetadata()
						.editOrNewSpec()
							.editOrNewTemplate()
								.withNewMetadata()
								.withLabels(jobLabels)
									.endMetadata()
								.editOrNewSpec()
								.addNewImagePullSecret().withName("dmpregistrykey").endImagePullSecret()
								.addNewContainer().withName("dmk8sjobcontainer-"+ componentInstanceUuid + "-" + projectIdentifier)
									.addToEnv(0, new EnvVar("compilation_request", Base64.getEncoder().encodeToString(compilationRequest.getBytes()), null))
									.addToEnv(1, new EnvVar("k8s_compilation_job_debug_time_window_in_minutes", debugTimeWindow, null))
									.addToEnv(2, new EnvVar("DMP_ENV", NdSystemProperties.getSystemProperty("DMP_ENV"), null))
									.withImage(registryDomainName + "/"+ jobImage)
									.withImagePullPolicy("IfNotPresent")
									.withTerminationMessagePolicy("FallbackToLogsOnError")
									.withNewResources()
										.addToRequests("cpu",new Quantity("1"))
									.addToRequests("memory",new Quantity(NdDMK8sUtil.getMemoryRequestForK8sJob(podRequest)))
										.addToLimits("cpu",new Quantity("1"))
										.addToLimits("memory", new Quantity(NdDMK8sUtil.calculateMemoryLimitForK8sJob(podLimits)))
								.endResources()
							.endContainer()
									.withRestartPolicy("Never")
								.endSpec()
							.endTemplate()
							.endSpec().build();	

				
				client.batch().jobs().inNamespace(podNamespace).create(job);
				
				logger.info(NdStrings.get("K8sJobCreationSuccess"));
				
				client.batch().jobs().inNamespace(podNamespace).withName("dmk8scompilationjob-"+ componentInstanceUuid + "-" + projectIdentifier).waitUntilCondition(JOB_SUCCEEDED_FAILED_PREDICATE, 30L, TimeUnit.MINUTES);
			
				// The job is fetched again after the wait, and this fetched state decides the
				// outcome.
				Job lastState = client.batch().jobs().inNamespace(podNamespace).withName("dmk8scompilationjob-"+componentInstanceUuid + "-" + projectIdentifier).get();
				// A job with at least one succeeded pod is treated as succeeded, even if earlier
				// pods failed.
				if(lastState != null && lastState.getStatus().getFailed() != null && !JOB_SUCCEEDED_PREDICATE.test(lastState)){
					// A job stopped by its active deadline is deleted and reported as terminated.
					// Setting that deadline to zero, as deleteK8sJobForCompilation does when
					// waiting, leads here.
					if(isDeadlineExceeded(lastState)){
						getKubernetesClient().batch().jobs().inNamespace(podNamespace).withName("dmk8scompilationjob-"+componentInstanceUuid + "-" + projectIdentifier).delete();						
						throw new NdK8sJobTerminationException(projectIdentifier, "K8sJobTerminationMessage");
					}
					
					logger.severe(NdStrings.get("K8sJobCompletionFailed"));
					// This exception is not caught by the first two handlers, so the generic catch
					// below logs a creation error and wraps it again in NdK8sJobException.
					throw new NdK8sJobException();
				}
				else if(lastState != null && lastState.getStatus().getSucceeded() != null){
					logger.info(NdStrings.get("K8sJobCompletionSuccess"));
					result = true;

					// After success, the job's log is copied into this server's log.
					String jobLog = client.batch().jobs().inNamespace(podNamespace).withName("dmk8scompilationjob-"+componentInstanceUuid + "-" + projectIdentifier).getLog();
					
					logger.info(jobLog);
				}
			}else{
				throw new NdK8sJobTerminationException(projectIdentifier, "K8sJobProcessTerminationMessage");
			}
		} catch (KubernetesClientException e) {
			logger.severe(NdStrings.get("K8sJobCreationError"));
			throw new NdK8sJobException(e);			
		} catch(NdK8sJobTerminationException e){
			// Rethrown unchanged so the termination keeps its own type rather than being wrapped
			// by the generic catch.
			throw e;
		} catch (Exception e) {
			logger.severe(NdStrings.get("K8sJobCreationError"));
			throw new NdK8sJobException(e);
		}
		
		return result;
	}
	
	/**
	 * Returns true only when a delete call is made and reports success. With waitForDeletion and
	 * active pods, the job is instead patched with a zero active deadline, so the cluster stops
	 * it, and the method returns false.
	 */
	public static boolean deleteK8sJobForCompilation(String projectIdentifier, boolean waitForDeletion){
		
		boolean result  = false;
		
		try {
			
			Job job = getKubernetesClient().batch().jobs().inNamespace(podNamespace).withName("dmk8scompilationjob-"+componentInstanceUuid + "-" + projectIdentifier).get();
			
			if(job != null){
				if(waitForDeletion && job.getStatus().getActive() != null && job.getStatus().getActive() > 0){
					JobSpec jobSpec = job.getSpec();
					jobSpec.setActiveDeadlineSeconds(0l);
					job.setSpec(jobSpec);
					
					getKubernetesClient().batch().jobs().inNamespace(podNamespace).withName("dmk8scompilationjob-"+componentInstanceUuid + "-" + projectIdentifier).patch(job);
				}else{
					Thread.sleep(200);
					result = getKubernetesClient().batch().jobs().inNamespace(podNamespace).withName("dmk8scompilationjob-"+componentInstanceUuid + "-" + projectIdentifier).delete();
				}
			}
		} catch (Exception e) {
			// Every error is logged and swallowed, so callers just get false.
			logger.severe(NdStrings.get("K8sJobDeletionError"));
		}
		
		return result;
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one shared client.
	 */
	private static synchronized KubernetesClient getKubernetesClient(){
		if(kubernetesClient == null){
			kubernetesClient = new DefaultKubernetesClient();
		}
		
		return kubernetesClient;
	}
	
	public static final Predicate<Job> JOB_SUCCEEDED_PREDICATE = new Predicate<Job>() {
		@Override
		public boolean test(Job item) {
			if (item != null && item.getStatus().getSucceeded()!=null && item.getStatus().getSucceeded()>0) {
				return true;
			}
			return false;
		}
	};

	/**
	 * Ends the wait on a deadline failure, on a failed count equal to
	 * COMPILATION_JOB_BACK_OFF_LIMIT, or on any succeeded pod. A failed count not yet equal to the
	 * limit keeps the wait going.
	 */
	public static final Predicate<Job> JOB_SUCCEEDED_FAILED_PREDICATE = new Predicate<Job>() {
		@Override
		public boolean test(Job item) {
			if (isDeadlineExceeded(item)) {
				return true;
			} else if (item != null && ((item.getStatus().getFailed() != null && item.getStatus().getFailed().equals(NdDMK8sJobConstants.COMPILATION_JOB_BACK_OFF_LIMIT))
					|| (item.getStatus().getSucceeded() != null && item.getStatus().getSucceeded() > 0))) {
				return true;
			}
			return false;
		}
	};
	
	/**
	 * True when any condition has type Failed, status True and reason DeadlineExceeded. A null job
	 * gives false.
	 */
	private static boolean isDeadlineExceeded(Job item) {
		boolean isDeadlineExceeded = false;
		
		if (item != null) {
			List<JobCondition> jobConditions = item.getStatus().getConditions();
			for (JobCondition jobCondition : jobConditions) {
				if (jobCondition.getStatus().equals("True") && jobCondition.getType().equals("Failed")
						&& jobCondition.getReason().equals("DeadlineExceeded")) {
					isDeadlineExceeded = true;
				}
			}
		}
		
		return isDeadlineExceeded;
	}
	
}
