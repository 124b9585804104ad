package com.quarilix.server.qdeployer.filegen;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.deploygen.NdDeploymentUtil;
import com.quarilix.server.qdeployer.NdQDeployerFileInfo;
import com.quarilix.server.qdeployer.NdQDeployerModel;
import com.quarilix.util.NdGenerator;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Retrieving runtime details for the Web Service deployment
 *  
 */
public class NdQDeployerWebServiceFileGeneratorImpl extends NdQDeployerJ2EEFileGeneratorImpl {

	private String displayNameRelative;

	/**
	 * Override to make the rule app title valid as a file name.
	 */
	@Override
	public String title(NdGenerator.CommandAttributes c) {
		// The title feeds generated file names, so it is made valid as a file name here.
		return NdDeploymentUtil.makeFileNameValid ( super.title( c ) );
	}

	/**
	 * Return the base name, which is the prefix followed by the rule app
	 * title, each with a capitalized initial.
	 */
	public String wsBaseName(NdGenerator.CommandAttributes c) {
		String prefix = capitalizeInitial(prefix(c));
		// For example, prefix "my" and title "rules" give "MyRules". The joined result is checked
		// again for file name validity.
		String base = NdDeploymentUtil.makeFileNameValid(prefix + capitalizeInitial(title(c)));

		// If we should strip off the underscore at end, then do so
		String underScore = c.getProperty("stripUnderscore");
		// The stripUnderscore value is parsed case-insensitively, whereas the proxy check below
		// needs exactly "true".
		if (underScore != null && new Boolean(underScore).booleanValue()) {
			base = NdDeploymentUtil.stripUnderScore(base, true);
		}

		// If it's a _PROXY_ service, then make the base name a valid proxy name
		String proxy = c.getProperty("proxy");
		if (proxy != null && proxy.equals("true")) {
			base = NdDeploymentUtil.makeValidProxyNameWithDigits(base);
		}

		return base;
	}

	protected String capitalizeInitial(String in) {
		// A null or empty input gives "". A single character is just upper-cased, for example "a"
		// becomes "A".
		if (in == null || in.length() == 0)
			return "";
		StringBuffer out = new StringBuffer();
		out.append(in.toUpperCase().substring(0, 1));
		if (in.length() > 1)
			out.append(in.substring(1));
		return out.toString();
	}

	/**
	 * Override method to set up the appropriate directories for the template
	 * loader. First is the deployment environment directory. Then is its sub
	 * type directory. Finally is the directory of the server class.
	 */
	@Override
	protected void getTemplateDirectories(NdQDeployerModel deploymentDetails, Vector directories) {
		// Directories are added from general to specific, for example env, env/sub, then
		// env/sub/server. Each path extends the previous one.
		String platform = deploymentDetails.getDeploymentEnvironmentDirectory();
		directories.addElement(platform);
		String j2eeVersion = deploymentDetails.getDeploymentEnvironmentSubTypeSubDirectory();
		platform += File.separator + j2eeVersion;
		directories.addElement(platform);
		String serverType = deploymentDetails.getDeploymentCode().getDirFromServerClass();
		platform += File.separator + serverType;
		directories.addElement(platform);
	}

	/**
	 * Generates the source once for each selected, not suppressed deployment
	 * file whose display name starts with the subDir attribute.
	 */
	public String fileList(NdGenerator.GeneratorSource g, NdGenerator.CommandAttributes c) {

		// Retrieve the subDir attribute
		String subDir = c.getProperty("subDir");
		// An empty subDir matches every display name.
		if (subDir == null)
			subDir = "";

		StringBuffer ostream = new StringBuffer("");
		// Retrieve the deployment details
		NdQDeployerModel deploymentDetails = getDeploymentDetails();
		Hashtable table = deploymentDetails.getDeploymentFiles();
		Hashtable descriptions = null;
		try {
			// The checked exception is wrapped because this generator method declares none.
			descriptions = getTemplateLoader(getDeploymentDetails()).getFileDescriptions();
		}
		catch (NdServerException ex) {
			throw new NdServerRuntimeException(ex);
		}

		// Hashtable enumeration order is unspecified, so the order of the generated entries is not
		// fixed.
		for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
			String fileNameWithPath = (String) keys.nextElement();
			NdQDeployerFileInfo deployFileInfo = (NdQDeployerFileInfo) table.get(fileNameWithPath);
			String displayName = deployFileInfo.getDisplayName();

			// If this is not a file of interest, skip it.
			if (!displayName.startsWith(subDir)) {
				continue;
			}
			// 1. only write out selected files
			// 2. only write out files that are not 'suppressed'
			if (deployFileInfo.isSelected() && !deployFileInfo.isDisplaySuppressed()) {
				// The per-file state is stored before generate(g), so the template sees this
				// file's values. The relative name is read back through
				// deploymentFileDisplayName().
				deploymentFileName(deployFileInfo.getFileName());
				storeRelativeDisplayName(displayName, subDir);
				// Output the deployment file description
				deploymentDescription((String) descriptions.get(toForwardSlashes(fileNameWithPath)));
				ostream.append(generate(g));
			}
		}
		return ostream.toString();
	}

	// Transform "\" to "/" in the file name.
	private String toForwardSlashes(String in) {
		StringBuffer out = new StringBuffer();
		int slash = in.indexOf("\\");

		// For example, "a\b\c" becomes "a/b/c", and "a\" becomes "a/".
		while (slash >= 0) {
			out.append(in.substring(0, slash)).append("/");
			in = in.substring(slash + 1);
			slash = in.indexOf("\\");
		}
		if (in.length() > 0) {
			out.append(in);
		}
		return out.toString();
	}

	/**
	 * displayName must start with subDir. For example, subDir "WEB-INF" with "WEB-INF/web.xml"
	 * gives "web.xml" where the separator is "/". Only the platform separator is stripped.
	 */
	private void storeRelativeDisplayName(String displayName, String subDir) {
		// Strip off the subDir
		String relName = displayName.substring(subDir.length());
		if (relName.startsWith(File.separator)) {
			relName = relName.substring(1);
		}
		displayNameRelative = relName;
	}

	/**
	 * Return the relative name of the file being deployed.
	 */
	public String deploymentFileDisplayName() {
		return displayNameRelative;
	}

}
