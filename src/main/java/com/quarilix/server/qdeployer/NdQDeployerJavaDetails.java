package com.quarilix.server.qdeployer;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdServiceAgentValueMapperFactory;
import com.quarilix.server.config.NdServiceClientContextFactory;
import com.quarilix.server.config.NdServiceEntryPointConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.qdeployer.filegen.NdQDeployerDeploymentGenerator;
import com.quarilix.server.qdeployer.filegen.NdQDeployerJavaExtractor;
import com.quarilix.server.qdeployer.filegen.NdQDeployerJavaFileGeneratorImpl;
import com.quarilix.server.qdeployer.subconfig.NdJavaQDeployerSubConfig;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdWrappedRuntimeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Deployment details for Java-family targets. The sub config's target language picks the template
 * directory and decides which Server/Client templates are required.
 */
public class NdQDeployerJavaDetails extends NdQDeployerDetails {
	public NdQDeployerJavaDetails()
		throws NdRomException {
		super();

		// Installs the Java file generator. addDeploymentCode later asks this generator for its
		// templates.
		setDeploymentGenerator(
			new NdQDeployerDeploymentGenerator(
				new NdQDeployerJavaFileGeneratorImpl()));
	}

	@Override
	protected void setServiceDefaultsForDepEnv() {
		//set the DotNET ValueMapper
		if (NdDotNETLib.isDotNETSupportEnabled()) {
			// Only done when .NET support is enabled. Otherwise the service's value mapper factory
			// is left as it was.
			getService().setServiceAgentValueMapperFactory(
				new NdServiceAgentValueMapperFactory(
					"com.quarilix.engines.rules.dotnet.NdRulesDotNETValueMapper"));
		}
	}

	@Override
	public String getDeploymentEnvironmentDirectory() {
		// A null or unrecognised target language falls back to "java". For example, "Visual Basic"
		// maps to the directory "VB".
		String lTargetLanguage = getSubConfig().getTargetLanguage();
		String lReturn = "java";

		if (lTargetLanguage != null) {
			if (lTargetLanguage.equals("J#")) {
				lReturn = "J#";
			} else if (lTargetLanguage.equals("C#")) {
				lReturn = "C#";
			} else if (lTargetLanguage.equals("Visual Basic")) {
				lReturn = "VB";
			}
		}

		return lReturn;
	}

	@Override
	public void createExtractor() throws NdRomException {
		//create the java extractor with the project
		if (getProject() != null) {
			// With no project, no extractor is set here.
			setExtractor(
				new NdQDeployerJavaExtractor(
					getProject(),
					getSchemaSupport(),
					getSubConfig().getTargetLanguage()));
		}

	}

	@Override
	public void createSubConfig() {
		setSubConfig(new NdJavaQDeployerSubConfig());
	}

	@Override
	public void addDeploymentCode() throws NdServerException {
		String lPrefix = getDeploymentCode().getPrefix();
		String lPack = getDeploymentCode().getPackage();
		final String lServer = "Server";
		// For example, prefix "Loan" gives "LoanServer".
		String lServerName = lPrefix + lServer;

		//if the dotNET library is installed
		if (NdDotNETLib.isDotNETSupportEnabled()) {
			//load the tables of the imported assemblies
			getAssemblyManager().loadImportedAssemblyTables(
				getProject().getBomSupport().getClassProviderResources());
		}

		//add any files pertaining to the specific implementation
		addDepCodeTemplatesToList(
			getDeploymentGenerator().getFileGenerator().getTemplates(this));
		setDisplaySuppressionTemplatesInList();

		// A server factory already set to the synchronous stateful server keeps its class name.
		// Any other factory is renamed to the generated server class.
		final String lSyncStateful = "com.quarilix.server.deploy.NdSynchronousStatefulServer";

		//set the name of the server
		if (!getServerConfig()
			.getServerFactory()
			.getJavaName()
			.equals(lSyncStateful)) {
			// A null or empty package leaves the name unqualified. With package "a.b", the name
			// becomes "a.b.LoanServer".
			if ((lPack != null) && (lPack.length() > 0)) {
				lServerName = lPack + "." + lServerName;
			}

			getServerConfig().getServerFactory().setJavaName(lServerName);
		}

		//register the InvocationMapper entry points classes
		try {
			// NdRomException is wrapped in an unchecked exception because this method only
			// declares NdServerException.
			registerInvokerMapperEntryPoints();
		} catch (NdRomException e) {
			throw new NdWrappedRuntimeException(e);
		}

	}

	///////////////////////////////////////////////////////////////////////////////////////
	//
	// private methods
	//
	///////////////////////////////////////////////////////////////////////////////////////

	private void registerInvokerMapperEntryPoints()
		throws NdRomException, NdServerException {
		// remove the generic InvocationMapperEntryPointResult class
		getDeploymentFiles().remove(getInvokerMapperEntryPointResultTemplate());

		// Add the NdInvocationMapperEntryPointResults source files
		// for each entry point
		NdDeployRulesServiceConfig[] serviceConfigs =
			getServerConfig().getDeployRulesServiceConfig();
		// The generic result template has already been removed. An early return therefore leaves
		// no entry point result files at all.
		if (serviceConfigs == null || serviceConfigs.length == 0) {
			return;
		}

		// Only the first service config's context factory is examined.
		NdServiceClientContextFactory contextFactory =
			serviceConfigs[0].getServiceClientContextFactory();
		if (!contextFactory.getJavaName().equals(
			"com.quarilix.server.deploy.rules.NdDeployInvokerMapperRulesServiceClientContext")) {
			// if the factory is not the InvokerMapperContextFactory, then
			// don't generate any entry point result classes.
			return;
		}

		NdServiceEntryPointConfig[] entryPointConfigs =
			contextFactory.getServiceEntryPointConfig();
		if (entryPointConfigs == null || entryPointConfigs.length == 0) {
			return;
		}

		final List list = new ArrayList(8);

		// Every entry point is first registered with null file and class names. Only those with
		// mapping arguments and a non-void return type are then re-registered with a generated
		// name.
		for (int i = 0; i < entryPointConfigs.length; i++) {
			NdDeployRulesServiceEntryPointConfig pointConfig =
				(NdDeployRulesServiceEntryPointConfig) entryPointConfigs[i];

			// register the original template and class name through that
			// 'registerEntryPointResultInfo' method, and then overwrite
			// it  -for each entry point- with a specialized name...
			registerEntryPointResultInfo(
				(NdDeployRulesServiceEntryPointConfig) entryPointConfigs[i],
				null,
				null);

			// Only generate entry point result classes when the function has mapping arguments.
			NdQDeployerJavaExtractor extractor =
				(NdQDeployerJavaExtractor) getExtractor();
			if (extractor.hasMappingArguments(getService(), pointConfig)) {
				// only generate the result class if the return
				// type isn't void.
				String returnType =
					extractor.extractFunctionalBoxedReturnType(
						getService(),
						pointConfig,
						true);

				// The comparison ignores case, so "Void" is skipped as well.
				if (!"void".equalsIgnoreCase(returnType)) {
					String fileNameTemplate =
						getInvokerMapperEntryPointResultTemplate();

					// "EntryPoint" in the name is replaced by the file-name-valid entry point id.
					// For example, FooEntryPointResult.java with id calc becomes
					// FoocalcResult.java, if "calc" is already valid.
					String newFileName =
						_createFileNameFromTemplateName(fileNameTemplate);

					// the 'EntryPoint' will be replaced
					// by the entry point id.
					newFileName =
						buildEntryPointFileName(
							newFileName,
							entryPointConfigs[i].getEntryPointId());

					list.add(newFileName);

					// The class name is the file name without its last extension, for example
					// FoocalcResult.
					String newClassName = stripFileExtension(newFileName);

					registerEntryPointResultInfo(
						(NdDeployRulesServiceEntryPointConfig) entryPointConfigs[i],
						newFileName,
						newClassName);
				}
			}
		}

		// We make an array of the filenames of the entry point result
		// files that were created.
		String[] fileNameArray = new String[list.size()];
		// The array may be empty. It is still added under the template's key.
		list.toArray(fileNameArray);

		// they are then added to the deployment files, under the key of
		// the template.
		addDepCodeTemplateToList(
			getInvokerMapperEntryPointResultTemplate(),
			new NdQDeployerFileInfo(fileNameArray));
	}

	/**
	 * The input must contain a '.'. Otherwise lastIndexOf returns -1 and substring throws
	 * StringIndexOutOfBoundsException.
	 */
	private String stripFileExtension(String in) {
		return in.substring(0, in.lastIndexOf('.'));
	}

	private String buildEntryPointFileName(
		String fileNameTemplate,
		String entryPointId) {

		return _replaceSubstring(
			fileNameTemplate,
			"EntryPoint",
			makeFileNameValid(entryPointId));
	}

	@Override
	public boolean hasRequiredTemplates(Vector aDeployFileNames) {
		// The language-specific pair is only checked when the base check passes.
		boolean lReturn = super.hasRequiredTemplates(aDeployFileNames);

		if (lReturn) {
			String lDepEnv = getDeploymentEnvironmentDirectory();

			// Each environment requires its own Server and Client pair, for example
			// PrefixServer.cs and PrefixClient.cs for C#. "java" and any other directory need the
			// .java pair.
			if (lDepEnv.equals("J#")) {
				if (aDeployFileNames.contains("PrefixServer.jsl")
					&& aDeployFileNames.contains("PrefixClient.jsl")) {
					lReturn = true;
				} else {
					lReturn = false;
				}
			} else if (lDepEnv.equals("C#")) {
				if (aDeployFileNames.contains("PrefixServer.cs")
					&& aDeployFileNames.contains("PrefixClient.cs")) {
					lReturn = true;
				} else {
					lReturn = false;
				}
			} else if (lDepEnv.equals("VB")) {
				if (aDeployFileNames.contains("PrefixServer.vb")
					&& aDeployFileNames.contains("PrefixClient.vb")) {
					lReturn = true;
				} else {
					lReturn = false;
				}
			} else {
				if (aDeployFileNames.contains("PrefixServer.java")
					&& aDeployFileNames.contains("PrefixClient.java")) {
					lReturn = true;
				} else {
					lReturn = false;
				}
			}
		}

		return lReturn;
	}

	@Override
	public boolean isNewWebService() {
		// This deployment type never reports itself as a new web service.
		return false;
	}
}
