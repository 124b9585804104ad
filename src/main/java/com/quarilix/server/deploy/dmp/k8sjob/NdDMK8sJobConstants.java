/*
 * Holds shared constants for creating and tracking Kubernetes compilation jobs: environment
 * variable names, Job and container settings, Job status values to match, file and path names,
 * metric names and label keys. It has no state or methods. The String fields are compile-time
 * constants, so their values are copied into the classes that use them, and changing one requires
 * recompiling those classes. The Integer and List fields are not compile-time constants and are
 * read at run time.
 */
package com.quarilix.server.deploy.dmp.k8sjob;

import java.util.Arrays;
import java.util.List;

public class NdDMK8sJobConstants {

    /**
     * These values are environment variable names, not the settings themselves. Changing a string
     * changes which variable is read, while renaming a field changes nothing at run time.
     */
    public static final String POD_NAMESPACE = "POD_NAMESPACE";
    public static final String POD_NAME = "KUBERENTES_POD_NAME";
    public static final String DM_IMAGE_NAME = "DM_IMAGE_NAME";
    public static final String IMAGE_PULL_POLICY_IF_NOT_PRESENT = "IfNotPresent";
    public static final String IMAGE_PULL_POLICY_ALWAYS = "Always";
    public static final String DMP_DOCKER_REGISTRY_DOMAIN_NAME_ENV_VAR = "DMP_DOCKER_REGISTRY_DOMAIN_NAME";

    /**
     * This is the Kubernetes API group and version for Job objects.
     */
    public static final String API_VERSION = "batch/v1";
    public static final String COMPILATION_JOB_NAME_PREFIX = "dmk8scompilationjob";
    public static final String COMPILATION_JOB_IMAGE_NAME = "fico/dm-dev-k8s-job";
    public static final String DMP_REGISTRY_KEY = "dmpregistrykey";
    /**
     * These are Kubernetes pod restart policies. OnFailure restarts a failed container in place,
     * while Never makes the Job start a new pod for each retry.
     */
    public static final String RESTART_POLICY_ON_FAILURE = "OnFailure";
    public static final String RESTART_POLICY_NEVER = "Never";
    public static final String COMPILATION_JOB_CONTAINER_NAME_PREFIX = "dmk8sjobcontainer";
    /**
     * With this Kubernetes policy, when a container fails without writing a termination message,
     * the end of its log is used as the message.
     */
    public static final String COMPILATION_JOB_TERMINATION_MESSAGE_POLICY = "FallbackToLogsOnError";
    /**
     * This is the Kubernetes backoffLimit: the number of retries after which the Job is marked
     * failed.
     */
    public static final Integer COMPILATION_JOB_BACK_OFF_LIMIT= 2 ;
    public static final String DMP_ENV_VAR_NAME = "DMP_ENV";
    /**
     * This is the default limit on concurrent compilation jobs, and the environment variable named
     * on the next line is meant for the same limit.
     */
    public static final Integer COMPILATION_JOB_CONCURRENT_RUNS_DEFAULT_LIMIT = 2;
    public static final String COMPILATION_JOB_CONCURRENT_RUNS_LIMIT_ENV_VARIABLE = "DM_K8S_COMPILATION_JOB_CONCURRENT_RUNS_LIMIT_VALUE";

    /**
     * These three values match a Kubernetes Job status condition. A Job stopped by its active
     * deadline reports type Failed, status True and reason DeadlineExceeded.
     */
    public static final String COMPILATION_JOB_STATUS_CONDITION_STATUS_TRUE = "True";
    public static final String COMPILATION_JOB_STATUS_CONDITION_TYPE_FAILED = "Failed";
    public static final String COMPILATION_JOB_STATUS_CONDITION_REASON_DEADLINE_EXCEEDED = "DeadlineExceeded";
    public static final String COMPILATION_JOB_TERMINATION_MESSAGE = "K8sJobTerminationMessage";
    public static final String COMPILATION_JOB_PROCESS_TERMINATION_MESSAGE = "K8sJobProcessTerminationMessage";

    public static final String COMPILATION_JOB_REQUEST_JSON = "compilation_request";
    public static final String COMPILATION_JOB_DEBUG_TIME_WINDOW_IN_MINUTES = "k8s_compilation_job_debug_time_window_in_minutes";
    /**
     * CPU quantities use Kubernetes notation, where "1" means one full core. Because the request
     * equals the limit, the container is given exactly one core.
     */
    public static final String COMPILATION_JOB_CPU_RESOURCE_REQUEST = "1";
    public static final String COMPILATION_JOB_CPU_RESOURCE_LIMIT = "1";
    public static final String CPU_RESOURCE = "cpu";
    public static final String MEMORY_RESOURCE = "memory";
    /**
     * These are separators for building names and paths.
     */
    public static final String COLON = ":";
    public static final String HYPHEN = "-";
    public static final String FORWARD_SLASH = "/";
    public static final String K8S_COMPILATION_JOB_MEMORY_REQUEST_ENV_VARIABLE = "DM_K8S_COMPILATION_JOB_MEMORY_REQUEST_VALUE";
    public static final String K8S_COMPILATION_JOB_MEMORY_LIMIT_ENV_VARIABLE = "DM_K8S_COMPILATION_JOB_MEMORY_LIMIT_VALUE";
    
    public static final String TEMP_PROJECT_COMPILATION_DIR_NAME = "tempProjectCompilation";
    public static final String ADVISOR_PROJECT_ADB_FILE_NAME = "advisor-project.adb";
    public static final String ZIP_EXTENSION = ".zip";
    public static final String DEPLOYMENT_MANAGER_FILE_EXTENSION = ".dmanager";
    public static final List<String> DEPLOYMENT_PACKAGE_RESPONSE_FILES_LIST = Arrays.asList("blaze_compilation.txt", "compilation_report.txt", "compilation-response.json");

    /**
     * Both paths begin with a slash, so they resolve from a root rather than from the current
     * directory.
     */
    public static final String PROJECT_NDCONFIG_SERVER_LOCATION = "/WEB-INF/classes/com/quarilix/server/deploy/webservice/rma/ndconfig.server";
    public static final String PROJECT_NDCONFIG_DMANAGER = "ndconfig.dmanager";
    public static final String PROJECT_NDCONFIG_DMANAGER_LOCATION = "/DMP-INF/ndconfig.dmanager";
    public static final String PROJECT_LOCATION_VERSION_JSON_FILE = "_locationVersion";
    public static final String COMPILATION_RESPONSE_JSON = "compilation-response.json";
    public static final String COMPILATION_REPORT_TEXT = "compilation_report.txt";

    /**
     * These are the metric names for counting all compilation jobs and the failed ones.
     */
    public static final String DM_K8S_COMPILATION_JOB_TOTAL = "blaze.dm_k8s_compilation_job_total";
    public static final String DM_K8S_COMPILATION_JOB_FAILED_TOTAL = "blaze.dm_k8s_compilation_job_failed_total";

    /**
     * These are Kubernetes label keys, with one fixed value for the owner label.
     */
    public static final String K8S_LABEL_APPLICATION_OWNER = "fico.application.owner";
    public static final String K8S_LABEL_APPLICATION_OWNER_VALUE = "DecisionModeler";
    public static final String K8S_LABEL_APPLICATION_VERSION = "fico.application.version";
    public static final String K8S_LABEL_APPLICATION_VERSION_VALUE = "";
    public static final String K8S_LABEL_COMPONENT_ID = "com.fico.dmp/componentId";
    public static final String K8S_LABEL_ENV = "com.fico.dmp/env";
    public static final String K8S_LABEL_INSTANCE_ID = "com.fico.dmp/instanceId";
    public static final String K8S_LABEL_KUBE_GROUP_ID = "com.fico.dmp/kubeGroupId";
    public static final String K8S_LABEL_SOLUTION_ID = "com.fico.dmp/solutionId";
    public static final String K8S_LABEL_TENANT_ID = "com.fico.dmp/tenantId";
    public static final String K8S_LABEL_AWS_REGION = "com.fico.dmp/awsRegion";

}
