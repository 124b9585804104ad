/*
 * Checks the creation of a compilation Job against the fabric8 Kubernetes mock server, and the
 * check of the job's response file. start points the client at the mock through system properties
 * and queues the cluster's answers: the current pod, a 404 for the job name, the created job on
 * POST, and from then on the job as succeeded. Expectations queued with once are used up by the
 * first matching request. Tests read recorded requests to find the POST, so requests left over by
 * one test would be read by the next; the second test drains its own.
 */
package com.quarilix.server.deploy.dmp.k8sjob;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.fabric8.kubernetes.api.model.Container;
import io.fabric8.kubernetes.api.model.PodBuilder;
import io.fabric8.kubernetes.api.model.PodList;
import io.fabric8.kubernetes.api.model.Quantity;
import io.fabric8.kubernetes.api.model.batch.Job;
import io.fabric8.kubernetes.api.model.batch.JobBuilder;
import io.fabric8.kubernetes.client.server.mock.KubernetesServer;
import io.fabric8.kubernetes.client.utils.Serialization;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import okhttp3.mockwebserver.RecordedRequest;

/** The compilation Job against kubernetes-server-mock; namespace, pod, image and registry come from the
 *  environment variables that the build (surefire) sets. */
class NdDMK8sJobProviderTest
{
    /**
     * The expected job name is the fixed prefix, then the instance UUID u1 set in start, then the
     * project id loans.
     */
    static final String NS = "dm-design";
    static final String JOB = "dmk8scompilationjob-u1-loans";
    static final String[] SETTINGS = {"kubernetes.master", "kubernetes.trust.certificates", "kubernetes.auth.tryKubeConfig",
        "kubernetes.auth.tryServiceAccount", "DMP_COMPONENT_INSTANCE_UUID"};
    static final String JOBS = "/apis/batch/v1/namespaces/" + NS + "/jobs";
    /**
     * No HTTPS and no CRUD mode, so the server answers only the requests queued with expect().
     */
    static KubernetesServer cluster = new KubernetesServer(false, false);

    /** The cluster's answers: the pod this runs in, no job at first, then the created job, which has succeeded. */
    @BeforeAll
    static void start()
    {
        // before() starts the mock server, which must happen before getMasterUrl is read below.
        cluster.before();
        // The values line up with SETTINGS by index: the master URL, trusted certificates, no
        // kubeconfig or service account lookup, and u1 as the instance UUID.
        String[] values = {cluster.getClient().getMasterUrl().toString(), "true", "false", "false", "u1"};
        for (int i = 0; i < SETTINGS.length; i++)
            System.setProperty(SETTINGS[i], values[i]);
        // The pod is answered on every lookup, because of always; the test later checks the job's
        // label and memory limit.
        cluster.expect().get().withPath("/api/v1/namespaces/" + NS + "/pods/dm-pod").andReturn(200, new PodBuilder()
            .withNewMetadata().withName("dm-pod").addToLabels("com.fico.dmp/env", "design").endMetadata()
            .withNewSpec().addNewContainer().withName("dm").withNewResources()
            .addToLimits("memory", new Quantity("4Gi")).addToRequests("memory", new Quantity("2Gi"))
            .endResources().endContainer().endSpec().build()).always();
        Job job = new JobBuilder().withNewMetadata().withName(JOB).withUid("j1").endMetadata()
            .withNewStatus().withSucceeded(1).endStatus().build();
        // The first GET finds no job (404), the single POST creates it, and every later GET sees
        // it with one succeeded pod.
        cluster.expect().get().withPath(JOBS + "/" + JOB).andReturn(404, "").once();
        cluster.expect().post().withPath(JOBS).andReturn(201, job).once();
        cluster.expect().get().withPath(JOBS + "/" + JOB).andReturn(200, job).always();
        // Pod lookups by the job's controller uid j1 return an empty list.
        cluster.expect().get().withPath("/api/v1/namespaces/" + NS + "/pods?labelSelector=controller-uid%3Dj1")
            .andReturn(200, new PodList()).always();
    }

    @AfterAll
    static void stop()
    {
        for (String s : SETTINGS)
            System.clearProperty(s);
        cluster.after();
    }

    @Test
    void createsCompilationJobAndReadsItsResponse(@TempDir File dir) throws Exception
    {
        String request = "{\"UUID\":\"loans-abc123\",\"projectId\":\"loans\"}";
        assertTrue(NdDMK8sJobProvider.createK8sJobForCompilation(request, "loans", dir));

        Job created = null;
        // Takes recorded requests, waiting up to a second for each, until a POST is found or none
        // are left; the POST body is the Job the provider built.
        for (RecordedRequest r; created == null && (r = cluster.getMockServer().takeRequest(1, TimeUnit.SECONDS)) != null; )
            if (r.getMethod().equals("POST"))
                created = Serialization.unmarshal(r.getBody().readUtf8(), Job.class);
        Container container = created.getSpec().getTemplate().getSpec().getContainers().get(0);
        assertEquals(JOB, created.getMetadata().getName());
        assertEquals("registry.local/fico/dm-dev-k8s-job:7.4", container.getImage());
        assertEquals("2560Mi", container.getResources().getLimits().get("memory").toString());
        // The compilation request reaches the job as the first environment variable, Base64
        // encoded.
        assertEquals(request, new String(Base64.getDecoder().decode(container.getEnv().get(0).getValue())));
        assertEquals("design", created.getMetadata().getLabels().get("com.fico.dmp/env"));

        File response = new File(dir, "compilation-response.json");
        Files.writeString(response.toPath(), "{\"isCompilationJobSuccessful\":true,\"hasCompilationErrors\":false,\"UUID\":\"loans-abc123\"}");
        // The response file is accepted when its UUID matches the request's (loans-abc123); with
        // the request changed to xyz789, the same file raises NdK8sJobException.
        assertTrue(NdDMK8sUtil.checkIfK8sJobCompilationIsSuccessful(request, response, new File(dir, "log")));
        String otherRequest = request.replace("abc123", "xyz789");
        assertThrows(NdK8sJobException.class, () -> NdDMK8sUtil.checkIfK8sJobCompilationIsSuccessful(otherRequest, response, new File(dir, "log")));
        // A compilation whose request is gone was stopped: no job is created for it.
        assertThrows(NdK8sJobTerminationException.class, () -> NdDMK8sJobProvider.createK8sJobForCompilation(request, "loans", new File(dir, "gone")));
    }

    @Test
    void jobWhoseRetriedPodSucceededIsASuccess(@TempDir File dir) throws Exception
    {
        String name = "dmk8scompilationjob-u1-rates";
        // One failed and one succeeded pod: the provider is still expected to return true.
        Job job = new JobBuilder().withNewMetadata().withName(name).withUid("j1").endMetadata()
            .withNewStatus().withFailed(1).withSucceeded(1).endStatus().build();
        // Queued after start's expectations but for another job name, so the 404, 201 and 200
        // sequence plays again for rates.
        cluster.expect().get().withPath(JOBS + "/" + name).andReturn(404, "").once();
        cluster.expect().post().withPath(JOBS).andReturn(201, job).once();
        cluster.expect().get().withPath(JOBS + "/" + name).andReturn(200, job).always();
        try {
            assertTrue(NdDMK8sJobProvider.createK8sJobForCompilation("{\"projectId\":\"rates\"}", "rates", dir));
        } finally { // leaves the other case only its own requests to read
            while (cluster.getMockServer().takeRequest(100, TimeUnit.MILLISECONDS) != null);
        }
    }
}
