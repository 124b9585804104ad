/*
 * Stores project cache files in a per-project folder under the DMP data directory,
 * <dataDir>/DMP-INF/projectCache/<projectName>, and creates that folder at construction. Whenever
 * an "advisor-project" cache is written, it saves the current time as an 8-byte long in a
 * companion file, and deleting such a cache also removes that file. Every cache read logs the
 * last-modified times of files whose names contain "adb".
 */
package com.quarilix.server.deploy.dmp;

import com.quarilix.server.deploy.dmp.k8sjob.NdDMK8sJobConstants;
import com.quarilix.server.deploy.manager.cache.NdFileProjectCacheStore;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Date;

public class NdDMPFileProjectCacheStore extends NdFileProjectCacheStore {
	public static File getProjectCacheDir(String rulesDataDir, String projectName) {
		return new File(rulesDataDir, "DMP-INF/projectCache/" + projectName);
	}

	public NdDMPFileProjectCacheStore(String projectName) {
		super();
		
		this.projectName = projectName;
		
		File projectCacheDir = getProjectCacheDir(NdDMPUtil.getDataDir(), this.projectName);
		// Throws only if the folder is absent and cannot be created; an existing folder is used as
		// is.
		if ((!projectCacheDir.exists()) && (!projectCacheDir.mkdirs())) {
			throw new RuntimeException(NdStrings.formatOne("FailedToCreateProjectCacheDir", projectCacheDir.getPath()));
		}

		setCacheFolder(projectCacheDir.getAbsolutePath());
	}
	
	@Override
	public void writeCache(String cacheName, byte[] advisorData) {
		super.writeCache(cacheName, advisorData);
		
		if (cacheName.startsWith("advisor-project")) {
			writeCompilationTime();		
		}
	}
	
	/**
	 * Returns -1 when the timestamp file cannot be read, for example before any advisor-project
	 * cache has been written.
	 */
	public long readCompilationTime() {
		long time = -1L;
		File compilationTimeFile = getCompilationTimeFile();
		try {
			time = ByteBuffer.wrap(NdIOUtil.readAllBytes(compilationTimeFile)).getLong();
		} catch (IOException ex) {
			logger.severe("Error reading timestamp from file " + compilationTimeFile.getAbsolutePath());
		}
		
		return time;
	}
	
	@Override
	public byte[] readCache(String cacheName) {
		byte[] advisorData = super.readCache(cacheName);
		logCacheFileUpdates();
		
		return advisorData;
	}
	
	@Override
	public void deleteCache(String cacheName) {
		super.deleteCache(cacheName);
		
		// Each delete also removes the deployment package response files listed in the k8s job
		// constants, whatever cache name was given.
		if (cacheName.startsWith("advisor-project")) {
			getCompilationTimeFile().delete();		
		}

		File projectCacheFolder = getProjectCacheFolder();
		for (File file : projectCacheFolder.listFiles()) {
			if (NdDMK8sJobConstants.DEPLOYMENT_PACKAGE_RESPONSE_FILES_LIST.contains(file.getName())) {
				file.delete();
			}
		}
	}

	public String getProjectName() {
		return this.projectName;
	}

	private void writeCompilationTime() {
		try {
			File timeFile = getCompilationTimeFile();
			Long nowLong = new Long(System.currentTimeMillis());
			// ByteBuffer writes big-endian, which matches the getLong in readCompilationTime.
			ByteBuffer timeBuffer = ByteBuffer.allocate(8); // long is 8 bytes
			timeBuffer.putLong(nowLong);
			
			NdIOUtil.writeAllBytes(timeFile, timeBuffer.array());
		} catch (Exception ex) {
			logger.severe("Error saving timestamp to file", ex);
		}
	}
	
	private File getCompilationTimeFile() {
		final File cacheDir = NdDMPFileProjectCacheStore.getProjectCacheDir(NdDMPUtil.getDataDir(), this.projectName);
		// For a project named "loan", this file is "projectCompilationTime-loan" in the project
		// cache folder.
		final File timeFile = new File(cacheDir, TIMESTAMP_FILE_PREFIX + "-" + this.projectName);
		
		return timeFile;
	}
	
	private File getProjectCacheFolder() {
		return NdDMPFileProjectCacheStore.getProjectCacheDir(NdDMPUtil.getDataDir(), this.projectName);
	}
	
	private void logCacheFileUpdates() {
		File projectCacheDir = NdDMPFileProjectCacheStore.getProjectCacheDir(NdDMPUtil.getDataDir(), projectName);
		
		File[] files = projectCacheDir.listFiles();
		int len = files.length;
		for (int i = 0; i < len; i++) {
			if (files[i].getName().contains("adb")) {
				logger.info(NdStrings.formatTwo("ProjectCacheFileLastUpdateInfo", files[i].getName(), new Date(files[i].lastModified())));
			}
		}
	}

	private String projectName = null;
	private static NdLogger logger = NdLog4JConsoleFactory
			.getLogger(NdDMPFileProjectCacheStore.class.getName());

	private static final String TIMESTAMP_FILE_PREFIX = "projectCompilationTime";
}
