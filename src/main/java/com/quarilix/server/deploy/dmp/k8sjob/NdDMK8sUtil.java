/*
 * Packages a rules project for compilation by a Kubernetes job, moves files through S3, and checks
 * the job's result. createCompilationPackageForS3Upload zips the workspace, the optional
 * repository, the project jars, a pruned deployment config and the license jars into one archive.
 * storeS3Resource uploads that archive and returns its bucket, region and access information,
 * which populateInfoForCompilationRequest turns into a JSON request with a random UUID.
 * checkIfK8sJobCompilationIsSuccessful later matches the job's response file against that UUID.
 * Every S3 call takes its credentials and bucket/folder options from the first provisioned service
 * whose id matches "dm-k8s-job", and the service list is fetched once and kept in a static field.
 */
package com.quarilix.server.deploy.dmp.k8sjob;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdDeploymentManagerConfigLoader;
import com.quarilix.server.config.NdDeploymentManagerConfigWriter;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.server.deploy.manager.NdDeploymentManagerException;
import com.quarilix.server.deploy.manager.cache.NdProjectCacheStoreFactory;
import com.quarilix.server.rules.NdRulesProjectInnovatorLoaderFactory;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;
import com.codahale.metrics.Counter;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fico.dmp.aws.credentials.DmpAWSCredentials;
import com.fico.dmp.aws.credentials.DmpAWSCredentialsProvider;
import com.fico.dmp.context.DMPContext;
import com.fico.dmp.core.DMPException;
import com.fico.dmp.manager.model.ServiceInstance;
import com.fico.dmp.security.oauth2.Oauth2ClientException;

import io.fabric8.kubernetes.api.model.Quantity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.RandomStringUtils;

public class NdDMK8sUtil {

	/**
	 * Passed both to the client builder and to configureAWSRequest, so the client and each request
	 * are set up for the same service entry.
	 */
	private static final String S3_SERVICE_KEY = "AmazonS3";
	/**
	 * Compared case-insensitively by SERVICE_ID_MATCHED_PREDICATE.
	 */
	private static final String SERVICE_ID = "dm-k8s-job";
	/**
	 * Filled on the first successful listProvisionedServices call and reused from then on; it is
	 * never refreshed.
	 */
	private static Collection<ServiceInstance> provisionedServices = null;
	private static NdLogger logger = NdLog4JConsoleFactory.getLogger(NdDMK8sUtil.class.getName());
	/**
	 * Both counters are registered when the class loads: the total counts every recorded job, the
	 * failed counter only failures.
	 */
	private static Counter compilationJobCounter = DMPContext.getContext().getMetricRegistry()
			.counter("blaze.dm_k8s_compilation_job_total");
	private static Counter failedCompilationCounter = DMPContext.getContext().getMetricRegistry()
			.counter("blaze.dm_k8s_compilation_job_failed_total");

	/**
	 * Every call adds one to the total, and a call with isFailed also adds one to the failed
	 * counter, so failed never exceeds total.
	 */
	public static void recordK8sCompilationJobMetrics(boolean isFailed) {
		if (isFailed && failedCompilationCounter != null) {
			failedCompilationCounter.inc();
		}
		if (compilationJobCounter != null) {
			compilationJobCounter.inc();
		}
	}

	public static final Predicate<ServiceInstance> SERVICE_ID_MATCHED_PREDICATE = new Predicate<ServiceInstance>() {

		@Override
		public boolean test(ServiceInstance service) {
			// A null service or any other id gives false, so findFirst picks the first instance of
			// the compilation-job service.
			if (service != null && SERVICE_ID.equalsIgnoreCase(service.getServiceId())) {
				return true;
			}
			return false;
		}
	};


	/**
	 * The object key is the "resourceFolder" option followed directly by uuId, with no separator
	 * added, so any delimiter must be part of the folder value. If the "bucketName" option is
	 * missing, null is returned instead of an exception, and the caller owns the returned stream.
	 */
	public static InputStream getS3ResourceStream(String uuId) throws NdK8sJobException {
		S3ObjectInputStream s3is = null;
		try {
			DmpAWSCredentials dmpAWSCredentials = getAwsCredentials();
			// Null means no provisioned service matched SERVICE_ID, so there is no cause to
			// attach.
			if (dmpAWSCredentials == null) {
				logger.severe(NdStrings.get("DMPAwsCredentialsError"));
				throw new NdK8sJobException();
			}
			AmazonS3 commonS3Client = (AmazonS3) dmpAWSCredentials.getAWSClientBuilder(S3_SERVICE_KEY)
					.build();
			String bucketNameKey = "bucketName";
			String fileFolderKey = "resourceFolder";
			String bucketName = getJobResourceOptions().get(bucketNameKey);
			String fileName = getJobResourceOptions().get(fileFolderKey);
			String keyName = fileName + uuId;
			if (bucketName != null) {
				GetObjectRequest getObjectRequest = new GetObjectRequest(bucketName, keyName);
				// The configured request that comes back replaces the original, so the
				// service-specific settings travel with the call.
				getObjectRequest = dmpAWSCredentials.configureAWSRequest(S3_SERVICE_KEY, getObjectRequest);
				com.amazonaws.services.s3.model.S3Object s3Obj = commonS3Client.getObject(getObjectRequest);
				s3is = s3Obj.getObjectContent();
			}
		} catch (Oauth2ClientException ee) {
			logger.severe(NdStrings.get("K8sJobS3DownloadError"));
			throw new NdK8sJobException(ee);
		} catch (AmazonServiceException ex) {
			logger.severe(NdStrings.get("K8sJobS3DownloadError"));
			throw new NdK8sJobException(ex);
		}
		return s3is;
	}

	/**
	 * Builds the same folder-plus-id key as getS3ResourceStream. Unlike the download, it does not
	 * check for a missing bucket option and logs nothing before wrapping a failure.
	 */
	public static void deleteS3Resource(String uuId) throws NdK8sJobException {
		try {
			DmpAWSCredentials dmpAWSCredentials = getAwsCredentials();

			if (dmpAWSCredentials == null) {
				logger.severe(NdStrings.get("DMPAwsCredentialsError"));
				throw new NdK8sJobException();
			}
			AmazonS3 commonS3Client = (AmazonS3) dmpAWSCredentials.getAWSClientBuilder(S3_SERVICE_KEY)
					.build();

			String bucketNameKey = "bucketName";
			String fileFolderKey = "resourceFolder";
			String bucketName = getJobResourceOptions().get(bucketNameKey);
			String fileName = getJobResourceOptions().get(fileFolderKey);

			String keyName = fileName + uuId;
			DeleteObjectRequest objectRequest = new DeleteObjectRequest(bucketName, keyName);
			objectRequest = dmpAWSCredentials.configureAWSRequest(S3_SERVICE_KEY, objectRequest);
			commonS3Client.deleteObject(objectRequest);
		} catch (Oauth2ClientException ee) {
			throw new NdK8sJobException(ee);
		} catch (AmazonServiceException ex) {
			throw new NdK8sJobException(ex);
		}
	}

	/**
	 * Uploads the file under the "resourceFolder" option plus the file's own name. It then builds
	 * the returned request from the credentials' access information, parsed as JSON, and
	 * overwrites the location fields with the values actually used.
	 */
	public static NdDMK8sJobS3Request storeS3Resource(File filePackage) throws NdK8sJobException {
		NdDMK8sJobS3Request s3Request = null;
		try {

			DmpAWSCredentials dmpAWSCredentials = getAwsCredentials();
			if (dmpAWSCredentials == null) {
				logger.severe(NdStrings.get("DMPAwsCredentialsError"));
				throw new NdK8sJobException();
			}
			AmazonS3 commonS3Client = (AmazonS3) dmpAWSCredentials.getAWSClientBuilder(S3_SERVICE_KEY)
					.build();

			String bucketNameKey = "bucketName";
			String fileFolderKey = "resourceFolder";
			String bucketName = getJobResourceOptions().get(bucketNameKey);
			String fileName = getJobResourceOptions().get(fileFolderKey);

			String keyName = fileName + filePackage.getName();

			PutObjectResult result = null; 

			// String concatenation never yields null, so only a missing bucket option skips the
			// upload, leaving the result null.
			if( bucketName != null && keyName != null){

				PutObjectRequest objectRequest = new PutObjectRequest(bucketName, keyName, filePackage);
				objectRequest = dmpAWSCredentials.configureAWSRequest(S3_SERVICE_KEY, objectRequest);
				result = commonS3Client.putObject(objectRequest);

				ObjectMapper infoMapper = new ObjectMapper();

				try {
					// The toString form of the access information must be JSON that maps onto
					// NdDMK8sJobS3Request, or the upload is reported as failed even though the
					// object was already stored.
					s3Request = infoMapper.readValue(dmpAWSCredentials.getAccessInformation().toString(), NdDMK8sJobS3Request.class);
				} catch (IOException e) {
					logger.severe(NdStrings.get("K8sJobS3UploadError"));
					throw new NdK8sJobException(e);
				}
				// Set after parsing, so these values win over any same-named values in the access
				// information.
				s3Request.setResourcePath(keyName);
				s3Request.setResourceFolder(fileName);
				s3Request.setBucket(bucketName);
				s3Request.setRegion(commonS3Client.getRegionName());
				s3Request.setPutObjResult(result);
			}

		} catch (Oauth2ClientException ee) {
			logger.severe(NdStrings.get("K8sJobS3UploadError"));
			throw new NdK8sJobException(ee);
		} catch (AmazonServiceException ex) {
			logger.severe(NdStrings.get("K8sJobS3UploadError"));
			throw new NdK8sJobException(ex);
		}
		return s3Request;
	}

	/**
	 * Creates outputPath and writes three inner zips into it, then an outer archive called name
	 * that holds them next to config and license files. The intermediate zips are left in
	 * outputPath, and the outer archive is returned.
	 */
	public static File createCompilationPackageForS3Upload(String appName, String outputPath, String name,
			NdProjectResource resource) throws NdK8sJobException {
		String dataPath = NdSystemProperties.getSystemProperty("DMP_DATA_DIR");
		String serverPath = NdSystemProperties.getSystemProperty("DMP_DEPLOY_DIR");

		try {
			
			// createDirectory fails if outputPath already exists or its parent is missing; the
			// catch below wraps that as NdK8sJobException.
			Files.createDirectory(new File(outputPath).toPath());

			// With a null parent, entries start at the directory's own name, for example
			// workspace/p/rules.xml.
			try (FileOutputStream srcFos = new FileOutputStream(outputPath+"/"+"rulesproject.zip");
					ZipOutputStream srcZos = new ZipOutputStream(srcFos)) {
				addDirToZipArchive(srcZos, new File(dataPath + "/DMP-INF/workspace"), null);
				srcZos.flush();
				srcFos.flush();
			}


			// The repository zip is built only with LCM on; the same check at the list below
			// decides whether it goes into the outer archive, so the two checks must agree.
			if(NdDMPUtil.isLcmEnabled()) {

				try (FileOutputStream lcmFos = new FileOutputStream(outputPath+"/"+"rulesprojectRepo.zip");
						ZipOutputStream lcmZos = new ZipOutputStream(lcmFos)) {
					addDirToZipArchive(lcmZos, new File(dataPath + "/DMP-INF/repository"), null);
					lcmZos.flush();
					lcmFos.flush();
				}
			}


			try (FileOutputStream dependencyFos = new FileOutputStream(outputPath+"/"+"projectJars.zip");
					ZipOutputStream dependencyZos = new ZipOutputStream(dependencyFos)) {
				addDirToZipArchive(dependencyZos, new File(dataPath + "/DMP-INF/projectJars"), null);
				dependencyZos.flush();
				dependencyFos.flush();
			}



			// The outer archive is flat: addFilesToZipArchive uses only each file's name, so two
			// listed files with the same name would collide as duplicate entries.
			try (FileOutputStream fos = new FileOutputStream(outputPath + "/" + name);
					ZipOutputStream zos = new ZipOutputStream(fos)) {

				List<File> listOfFiles = new ArrayList<File>();
				listOfFiles.add(new File(outputPath+"/"+"rulesproject.zip"));
				if(NdDMPUtil.isLcmEnabled()){
					listOfFiles.add(new File(outputPath+"/"+"rulesprojectRepo.zip"));
				}
				listOfFiles.add(new File(outputPath+"/"+"projectJars.zip"));

				listOfFiles.add(new File(serverPath + "/" + appName + "/WEB-INF/classes/com/quarilix/server/deploy/webservice/rma/ndconfig.server"));

				// Let's cleanup the default ndconfig file to keep entries only for the current project resource. It is used for remote compilation through k8s job. 
				File origFile = new File(dataPath + "/DMP-INF/ndconfig.dmanager");
				// The pruning works on a copy inside outputPath, so the data directory's own
				// ndconfig.dmanager keeps its entries for every project.
				File ndconfigFile = new File(outputPath, "ndconfig.dmanager");
				Files.copy(origFile.toPath(), ndconfigFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
				pruneDeploymentConfig(appName, ndconfigFile, resource);
				listOfFiles.add(ndconfigFile); 

				if(NdDMPUtil.isLcmEnabled()){
					// Include the project's location version file when present.
					File locationVersionFile = new File(dataPath,appName+"_"+"locationVersion");
					// Only added when present, so a project without a location version file still
					// packages.
					if(locationVersionFile.exists())
						listOfFiles.add(locationVersionFile);
				}

				// The core license is always listed. If it is missing, opening it throws
				// FileNotFoundException, which the first catch handles.
				String coreLicPath = DMPContext.getEnv("CATALINA_HOME") + "/lib/license.jar";
				listOfFiles.add(new File(coreLicPath));

				final File pmmlExecLicFile = new File(DMPContext.getEnv("CATALINA_HOME") + "/lib/license-pmml-executor.jar");
				// The PMML executor license is optional and is included only when it exists.
				if (pmmlExecLicFile.exists()) {
					listOfFiles.add(pmmlExecLicFile);
				}

				addFilesToZipArchive(zos, listOfFiles);
				zos.flush();
				fos.flush();
			}

		} catch (FileNotFoundException e) {
			logger.severe(NdStrings.formatOne("K8sJobCompilationPackageCreationIssue", appName));
			throw new NdK8sJobException(e);
		} catch (Exception ee) {
			logger.severe(NdStrings.formatOne("K8sJobCompilationPackageCreationIssue", appName));
			throw new NdK8sJobException(ee);
		}

		return new File(outputPath, name);
	}

	/**
	 * keyName serves both as the S3 key suffix and as the local file name under targetLoc.
	 */
	public static void downloadDeploymentPackageFromS3(String keyName, String targetLoc) throws NdK8sJobException {
		try {
			FileUtils.copyInputStreamToFile(getS3ResourceStream(keyName), new File(targetLoc, keyName));
		} catch (IOException ee) {
			throw new NdK8sJobException(ee);
		}
	}

	

	/**
	 * Uses the URL of the first matching service and the client access token of the security
	 * context to build a credentials provider. Returns null when no provisioned service matches,
	 * which callers turn into NdK8sJobException.
	 */
	private static DmpAWSCredentials getAwsCredentials() throws Oauth2ClientException, NdK8sJobException {
		DmpAWSCredentials dmpAWSCredentials = null;
		Collection<ServiceInstance> serviceInstances = listProvisionedServices();
		Optional<ServiceInstance> optioanl = serviceInstances.stream().filter(SERVICE_ID_MATCHED_PREDICATE).findFirst();
		if (optioanl.isPresent()) {
			ServiceInstance siteServiceInstance = optioanl.get();
			String serviceInstURI = siteServiceInstance.getUrl();
			String accessToken = DMPContext.getContext().getSecurityContext().getClientAccessToken();
			DmpAWSCredentialsProvider dmpAWSCredentialsProvider = new DmpAWSCredentialsProvider(accessToken,
					serviceInstURI);
			dmpAWSCredentials = dmpAWSCredentialsProvider.getCredentials();
		}
		return dmpAWSCredentials;
	}

	/**
	 * Returns the "resource" options map of the matching service, which holds bucketName and
	 * resourceFolder. Unlike getAwsCredentials, Optional.get here throws NoSuchElementException
	 * when no service matches.
	 */
	private static Map<String, String> getJobResourceOptions() throws NdK8sJobException {
		ServiceInstance serviceInstance = listProvisionedServices().stream().filter(SERVICE_ID_MATCHED_PREDICATE)
				.findFirst().get();
		return (Map<String, String>) serviceInstance.getOptions().get("resource");
	}

	/**
	 * A DMPException is wrapped and leaves the cache null, so the next call tries again. Each call
	 * returns a new read-only view of the cached collection.
	 */
	public static Collection<ServiceInstance> listProvisionedServices() throws NdK8sJobException {
		if (provisionedServices == null) {
			try {
				provisionedServices = DMPContext.getContext().getComponentContext().listServices();
			} catch (DMPException e) {
				throw new NdK8sJobException(e);
			}
		}
		return Collections.unmodifiableCollection(provisionedServices);
	}


	/**
	 * Walks the tree depth-first, building each entry name from the parent path: a directory
	 * "workspace" containing p/a.xml gives the entry workspace/p/a.xml. A null or missing
	 * directory adds nothing, and an empty directory becomes a single entry ending in "/".
	 */
	public static void addDirToZipArchive(ZipOutputStream zipArchive, File dirToZip, String parent) throws Exception {
		if (dirToZip == null || !dirToZip.exists()) {
			return;
		}
		String name = dirToZip.getName();
		if (null != parent && !parent.isEmpty()) {
			name = parent + "/" + dirToZip.getName();
		}
		if (dirToZip.isDirectory()) {
			if (dirToZip.listFiles().length == 0) {//Empty Folder
				ZipEntry zipEntry = new ZipEntry(name + "/");
				zipArchive.putNextEntry(zipEntry);
				zipArchive.closeEntry();
			} else {//Add sub-folder and files
				for (File file : dirToZip.listFiles()) {
					addDirToZipArchive(zipArchive, file, name);
				}
			}
		} else {
			FileInputStream fis = new FileInputStream(dirToZip);
			try {
				// Copies in 1 KB chunks until read returns -1 at end of file. The stream is closed
				// in finally even if writing to the archive fails.
				byte[] buffer = new byte[1024];
				ZipEntry zipEntry = new ZipEntry(name);
				zipArchive.putNextEntry(zipEntry);
				int len;
				while ((len = fis.read(buffer)) > 0) {
					zipArchive.write(buffer, 0, len);
				}
				zipArchive.closeEntry();
			} finally {
				fis.close();
			}
		}
	}

	/**
	 * Each file goes in under its bare name with no folder path. A null list adds nothing, and a
	 * missing file stops the loop with FileNotFoundException.
	 */
	public static void addFilesToZipArchive(ZipOutputStream zos, List<File> listOfFiles) throws Exception {
		if(null == listOfFiles)
			return;
		for (File file : listOfFiles) {
			FileInputStream fis = new FileInputStream(file);
			try {
				String name = file.getName();
				byte[] buffer = new byte[1024];
				ZipEntry zipEntry = new ZipEntry(name);
				zos.putNextEntry(zipEntry);
				int len;
				while ((len = fis.read(buffer)) > 0) {
					zos.write(buffer, 0, len);
				}
				zos.closeEntry();
			} finally {
				fis.close();
			}
		}
	}





	/**
	 * Writes each entry to targetDir plus the entry name, creating targetDir with a single mkdir
	 * if needed. Any entry that would resolve outside targetDir aborts extraction with an
	 * IOException.
	 */
	public static void unzipFile(File filePackage, String targetDir) throws IOException {
		ZipInputStream zis = new ZipInputStream(new FileInputStream(filePackage));
		try {
			ZipEntry zipEntry = null;
			byte[] buffer = new byte[1024];
			zipEntry = zis.getNextEntry();
			while (zipEntry != null) {
				String fileName = zipEntry.getName();
				File targetDirParent = new File(targetDir);  //Create the target directory.
				if (!targetDirParent.exists()) {
					targetDirParent.mkdir();
				}
				File targetDirFixFile = new File(targetDir + "/" + fileName); //Write the file to the directory
				// A trailing separator is added before the prefix test, so a sibling such as
				// /out2/x is not accepted as lying inside /out.
				String targetDirCanonicalPath = targetDirParent.getCanonicalPath();
				if (!targetDirCanonicalPath.endsWith(File.separator)) {
					targetDirCanonicalPath = targetDirCanonicalPath + File.separator;
				}
				if (!targetDirFixFile.getCanonicalPath().startsWith(targetDirCanonicalPath)) {
					throw new IOException("Zip entry is outside of the target directory: " + fileName);
				}
				FileOutputStream fos = new FileOutputStream(targetDirFixFile);
				try {
					int len;
					// Reading zis returns only the current entry's bytes and stops at its end, so
					// each file receives exactly one entry.
					while ((len = zis.read(buffer)) > 0) {
						fos.write(buffer, 0, len);
					}
				} finally {
					fos.close();
				}
				zipEntry = zis.getNextEntry();
			}
			zis.closeEntry();
		} finally {
			zis.close();
		}
	}

	/**
	 * Children are deleted before their directory because File.delete fails on a non-empty
	 * directory. The results of delete are ignored, so leftovers go unreported.
	 */
	public static void deleteDirectory(File dirToDelete) {
		if (dirToDelete.isDirectory()) {
			File[] files = dirToDelete.listFiles();
			if (files != null && files.length > 0) {
				for (File file : files) {
					deleteDirectory(file);
				}
			}
			dirToDelete.delete();
		} else {
			dirToDelete.delete();
		}
	}

	/**
	 * 
	 * @param limitsMap
	 * @return Total memory available for k8s compilation
	 */
	public static String calculateMemoryLimitForK8sJob(Map<String, Quantity> limitsMap) {
		// An environment value ending in Mi or Gi wins. Otherwise the limit is 62.5% of the
		// container's memory limit, always in Mi: "2Gi" gives 2 × 1024 × 62.5 / 100 = 1280, so
		// "1280Mi", and "1000Mi" gives "625Mi". A value in any other unit falls through both
		// branches and returns "".
		String memoryLimit = System.getenv("DM_K8S_COMPILATION_JOB_MEMORY_LIMIT_VALUE");
		if(memoryLimit != null && !memoryLimit.isEmpty() && isValidMemoryValue(memoryLimit)) {
			return memoryLimit;
		}
		String fullMemoryValue = limitsMap.get("memory").toString();
		String limitMemory = "";
		Integer actualMemoryValue = 0;

		if(fullMemoryValue.contains("Mi")) {
			// Everything before "Mi" must parse as an Integer, so a fractional value throws
			// NumberFormatException.
			actualMemoryValue = Integer.valueOf(fullMemoryValue.substring(0, fullMemoryValue.indexOf("Mi")));
			Double limitMemoryValue = (double)actualMemoryValue * 62.5 / 100;
			Long roundedVal = Math.round(limitMemoryValue);
			limitMemory = roundedVal.toString() + "Mi";
		} else if(fullMemoryValue.contains("Gi")) {
			actualMemoryValue = Integer.valueOf(fullMemoryValue.substring(0, fullMemoryValue.indexOf("Gi")));
			Double limitMemoryValue = (double)actualMemoryValue * 1024 * 62.5 / 100;
			Long roundedVal = Math.round(limitMemoryValue);
			limitMemory = roundedVal.toString() + "Mi";
		}
		return limitMemory;
	}

	/**
	 * 
	 * @param limitsMap
	 * @return Total memory available for k8s jobs
	 */
	public static String getMemoryRequestForK8sJob(Map<String, Quantity> limitsMap) {
		// The environment override has to pass the same suffix check as the limit. Otherwise the
		// full memory limit is returned unscaled, so the request is larger than the limit from
		// calculateMemoryLimitForK8sJob when both come from the same map.
		String memoryRequest = System.getenv("DM_K8S_COMPILATION_JOB_MEMORY_REQUEST_VALUE");
		if(memoryRequest != null && !memoryRequest.isEmpty() && isValidMemoryValue(memoryRequest)) {
			return memoryRequest;
		}
		return limitsMap.get("memory").toString();
	}

	/**
	 * Copies the temporary credentials and the S3 location from the upload result into a
	 * compilation request and serializes it as JSON. The returned string is the same one later
	 * passed to checkIfK8sJobCompilationIsSuccessful.
	 */
	public static String populateInfoForCompilationRequest(NdDMK8sJobS3Request requestPacket, String projectName) throws NdK8sJobException {
		String compilationRequestInfo = null;
		try {
			// set compile data
			NdDMK8sJobCompilationRequest compilationRequest = new NdDMK8sJobCompilationRequest();

			compilationRequest.setAccessKey(requestPacket.getCredentialInformation().getAccessKeyId());
			compilationRequest.setSecretKey(requestPacket.getCredentialInformation().getSecretKey());
			compilationRequest.setSessionKey(requestPacket.getCredentialInformation().getSessionToken());

			compilationRequest.setBucket(requestPacket.getBucket());
			compilationRequest.setRegion(requestPacket.getRegion());
			compilationRequest.setResourcePath(requestPacket.getResourcePath());
			compilationRequest.setResourceFolder(requestPacket.getResourceFolder());
			// projectName followed by "-" and six random letters or digits, for example
			// loans-a1B2c3. The job echoes this value in its response, and it is how a response is
			// matched to this request.
			compilationRequest.setUUID(projectName+"-"+RandomStringUtils.random(6, true, true));
			compilationRequest.setProjectId(projectName);
			if(NdDMPUtil.isLcmEnabled()) {
				compilationRequest.setlCMEnabled(true);
			} else {
				compilationRequest.setlCMEnabled(false);
			}

			ObjectMapper jsonInfo = new ObjectMapper();
			// Field visibility ANY lets Jackson write private fields that have no getter; the
			// response check reads with the same setting so both sides agree.
			jsonInfo.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
			compilationRequestInfo = jsonInfo.writeValueAsString(compilationRequest);
		} catch (JsonProcessingException ee) {
			throw new NdK8sJobException(ee);
		}  
		return compilationRequestInfo;
	}

	/**
	 * Returns false while the response file does not exist, and true only when the job reports
	 * success, its UUID equals the request's, and there are no compilation errors.
	 */
	public static boolean checkIfK8sJobCompilationIsSuccessful(
			String compileThiRequest,
			File fileOrDirToCheck,
			File compileLog) throws NdK8sJobException, NdCompilationException {

		boolean isJobCompiled = false;
		try {
			if(fileOrDirToCheck.exists()) {
				ObjectMapper jsonInfo = new ObjectMapper();
				jsonInfo.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
				NdDMK8sJobCompilationResponse response = jsonInfo.readValue(fileOrDirToCheck,
						NdDMK8sJobCompilationResponse.class);
				// The request is parsed back from its JSON only to recover the UUID that was sent.
				NdDMK8sJobCompilationRequest request = jsonInfo.readValue(compileThiRequest, NdDMK8sJobCompilationRequest.class);
				if(response.isCompilationJobSuccessful() && response.getUUID().equals(request.getUUID())) {
					// On compilation errors the log is dumped at info level, when present, before
					// the project-specific exception is thrown, so details show in the server log.
					if(response.hasCompilationErrors()) {
						int count = 0;
						if(compileLog.exists()) {
							logger.info(new String(Files.readAllBytes(compileLog.toPath())));
						}
						throw new NdK8sJobCompilationException(response.getProjectId());
					} else {
						isJobCompiled = true;
					}
				}else {
					// A job that reports failure, or a response for a different UUID, is treated
					// as a job error rather than a compile error.
					throw new NdK8sJobException();
				}
			}
		} catch (JsonProcessingException ee) {
			throw new NdK8sJobException(ee);
		}  catch (IOException e) {
			throw new NdK8sJobException(e);
		}
		return isJobCompiled;
	}

	
	/**
	 * Checks only the suffix, so the part before Mi or Gi is not validated here.
	 */
	private static boolean isValidMemoryValue(String memoryValue) {
		if(memoryValue.endsWith("Mi") || memoryValue.endsWith("Gi")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Loads the copied config and keeps only the loader factories whose id equals appName and the
	 * cache-store factories whose first Java method argument equals appName. It then writes the
	 * result back to the same path.
	 */
	private static void pruneDeploymentConfig(String appName, File ndconfigFile, NdProjectResource resource) throws NdDeploymentManagerException, IOException {
		NdDeploymentManagerConfigLoader loader = NdDeploymentManagerConfigLoader.getDefaultDeploymentManagerConfigLoader(resource.getClassLoadingContext());
		NdDeploymentManagerConfig config = loader.load(ndconfigFile.getCanonicalPath());
		List<NdRulesProjectInnovatorLoaderFactory> dmLoaderFactories = new ArrayList<>(Arrays.asList(config.getRulesProjectInnovatorLoaderFactory()));

		for (Iterator<NdRulesProjectInnovatorLoaderFactory> i = dmLoaderFactories.iterator(); i.hasNext(); ) {
			NdRulesProjectInnovatorLoaderFactory factory = i.next();
			if (!factory.getId().equals(appName)) {
				i.remove();
			}
		}
		// The config setters take arrays, so each filtered list is copied back into an array of
		// its final size.
		NdRulesProjectInnovatorLoaderFactory[] ndDmLoaderFacories = new NdRulesProjectInnovatorLoaderFactory[dmLoaderFactories.size()];
		for (int the = 0; the < dmLoaderFactories.size(); ++the) {
			ndDmLoaderFacories[the] = dmLoaderFactories.get(the);
		}
		config.setRulesProjectInnovatorLoaderFactory(ndDmLoaderFacories);

		List<NdProjectCacheStoreFactory> projCachedFactories = new ArrayList<>(Arrays.asList(config.getProjectCacheStoreFactory()));
		for (Iterator<NdProjectCacheStoreFactory> i = projCachedFactories.iterator(); i.hasNext(); ) {
			NdProjectCacheStoreFactory factory = i.next();
			if (!factory.getJavaMethodArg(0).equals(appName)) {
				i.remove();
			}
		}
		NdProjectCacheStoreFactory[] ndProjectCacheFactories = new NdProjectCacheStoreFactory[projCachedFactories.size()];
		for (int the = 0; the < projCachedFactories.size(); ++the) {
			ndProjectCacheFactories[the] = projCachedFactories.get(the);
		}
		config.setProjectCacheStoreFactory(ndProjectCacheFactories);

		NdDeploymentManagerConfigWriter writer = NdDeploymentManagerConfigWriter.getDefaultDeploymentManagerConfigWriter();
		// The old copy is deleted first, so the writer creates a new file at the same path.
		ndconfigFile.delete();
		writer.save(ndconfigFile.getPath(), config);

	}
}
