/*
 * Runs one deployment generation pass over a model. It first has the model's extractor correct the
 * entry point functionals. When .NET support is on, it also prepares the deployment directory and
 * copies the imported assemblies into it. It then points each private Java server manager factory
 * at its deployment manager configuration. Next it walks the model's table of deployment files,
 * sends each selected template to a matching generator, marks it generated and leaves multi-step
 * files for a second loop. Finally it runs and deletes an optional post-generation batch script
 * and calls finalizeGeneration on the shared file generator.
 */
package com.quarilix.server.qdeployer.filegen;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdDeploymentManagerServerManagerFactory;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploy.webservice.NdWsdlDefinitionModel;
import com.quarilix.server.deploy.webservice.NdWsdlDefinitionModelGenerator;
import com.quarilix.server.deploygen.NdConfigDefinitionToQDeployerModelAdapter;
import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.qdeployer.NdQDeployerConstants;
import com.quarilix.server.qdeployer.NdQDeployerFileInfo;
import com.quarilix.server.qdeployer.NdQDeployerModel;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdCommandResult;
import com.quarilix.util.NdCommandExecutor;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NdQDeployerDeploymentGenerator implements NdQDeployerConstants {

	/**
	 * Handles every template that has no dedicated generator. Its template is reset before each
	 * file, and it also receives the final finalizeGeneration call.
	 */
	private NdQDeployerFileGeneratorImpl    fileGenerator;

	public NdQDeployerDeploymentGenerator( NdQDeployerFileGeneratorImpl fileGenerator )
	{
		setFileGenerator( fileGenerator );
	}

	public NdQDeployerDeploymentGenerator() {
		this( new NdQDeployerJavaFileGeneratorImpl() );
	}

	public void         setFileGenerator( NdQDeployerFileGeneratorImpl fileGenerator )
	{
		this.fileGenerator = fileGenerator;
	}

	public NdQDeployerFileGeneratorImpl  getFileGenerator()
	{
		return fileGenerator;
	}

	public void generateDeployment(NdQDeployerModel model) throws NdServerException {
		try {
			// Runs before anything is generated, so every later generator sees the corrected entry
			// points. A repository error is rewrapped as a server exception.
			model.getExtractor().correctInvalidEntryPointFunctionals( model );
		} catch (NdRomException ex) {
			throw new NdServerException( NdStrings.get("ErrorGettingExtractorDuringGeneration"), ex );
		}

		if (NdDotNETLib.isDotNETSupportEnabled()) {
			// The directory is created before the assemblies are copied into it. If mkdirs fails,
			// generation stops.
			File prefixDir = new File(model.getDeploymentCode().getDirectory());
			if (!prefixDir.exists()) {
				if (!prefixDir.mkdirs()) {
					throw new NdServerException( NdStrings.formatOne("ErrorCreatingFile", prefixDir.getName()) );
				}
			}
			model.getAssemblyManager().copyImportedAssembliesToDeploymentDirectory(model.getDeploymentCode().getDirectory());
		}

		Hashtable deploymentFiles = model.getDeploymentFiles();

		// The resource-loading flag below comes from the deployment environment, which only the
		// config-definition adapter exposes. Any other model type is rejected with the
		// missing-configuration message.
		if (!(model instanceof NdConfigDefinitionToQDeployerModelAdapter)) {
			throw new NdServerException( NdStrings.get("ErrorNoDeploymentManagerConfigurationFileFound") );
		}
		boolean usesJavaRes = ((NdConfigDefinitionToQDeployerModelAdapter)model).getDeploymentEnvironmentEnum().getLoadsConfigurationsFromResources();

		NdDeploymentManagerServerManagerFactory[] deploymentManagerServerManagerFactory =
				model.getServerConfig().getDeploymentManagerServerManagerFactory();

		if (deploymentManagerServerManagerFactory != null) {
			NdQDeployerFileInfo enterpriseServer = null;
			NdQDeployerFileInfo deploymentManager = null;
			for (int i = 0; i < deploymentManagerServerManagerFactory.length; i++) {
				if (NdDeploymentConstants.ServerManagerType.JAVA_PRIVATE.equals(NdDeploymentConstants.ServerManagerType.valueOf(
						deploymentManagerServerManagerFactory[i].getJavaName()))) {
					
					if (!usesJavaRes) {
						// The first JAVA_PRIVATE factory either finds both the selected server and
						// dmanager entries or throws below. The scan therefore runs once per call,
						// and later factories reuse the cached entries.
						if (enterpriseServer == null) {
							Enumeration keys = deploymentFiles.keys();
							while (keys.hasMoreElements()) {
								String templateName = (String)keys.nextElement();
								NdQDeployerFileInfo info = (NdQDeployerFileInfo) deploymentFiles.get(templateName);
								if (info.isSelected()) {
									if ("Prefix.server".equals(templateName)) {
										enterpriseServer = info;
										if ((enterpriseServer != null) && (deploymentManager != null)) {
											break;
										}
									} else if ("Prefix.dmanager".equals(templateName)) {
										deploymentManager = info;
										if ((enterpriseServer != null) && (deploymentManager != null)) {
											break;
										}
									}
								}
							}
						}
					}
					
					if (!usesJavaRes && deploymentManager == null){
						throw new NdServerException( NdStrings.get("ErrorNoDeploymentManagerConfigurationFileFound") );
					}
					
					// With resource loading, the path is the fixed resource name. Otherwise the
					// dmanager file's path is made relative to the server file, and both entries
					// must have been found.
					if (usesJavaRes) {
						deploymentManagerServerManagerFactory[i].setPrivateDeploymentManagerConfigPath("ndconfig.dmanager");
					} else {
						if (enterpriseServer == null) {
							throw new NdServerException( NdStrings.formatOne( "ErrorLoadingFileDescription", "Server configuration") );
						}
						deploymentManagerServerManagerFactory[i].setPrivateDeploymentManagerConfigPath( 
								NdIOUtil.getRelativePath(enterpriseServer.getFileName(), deploymentManager.getFileName()));
					}
				}
			}
		}
		// Multi-step entries are collected here and generated only after all single-step files.
		// Hashtable enumeration order is unspecified, so the order of files within each loop is
		// too.
		Vector vector = null;
		Enumeration keys = deploymentFiles.keys();
		while (keys.hasMoreElements()) {
			String templateName = (String)keys.nextElement();
			NdQDeployerFileInfo info = (NdQDeployerFileInfo) deploymentFiles.get(templateName);
			if (info.isSelected()) {
				if ("Prefix.server".equals(templateName)) {
					// The server and dmanager templates each get a fresh dedicated generator
					// rather than the shared one.
					new NdQDeployerARSFileGeneratorImpl().generateFile( model, info.getFileName() );
				} else if ("Prefix.dmanager".equals(templateName)) {
					new NdQDeployerDManagerFileGeneratorImpl().generateFile( model, info.getFileName() );
				} else if ("PrefixTitleService.wsdl".equals(templateName)) {
					// The WSDL is written only when .NET support is off. The Java WSDL model is
					// built, written to the file, and its schema files go into that file's parent
					// directory.
					if (!NdDotNETLib.isDotNETSupportEnabled()) {
						String wsdlFile = info.getFileName();
						NdWsdlDefinitionModelGenerator generator = NdWsdlDefinitionModelGenerator.newInstanceForJava();
						generator.generateModel( model );
						NdWsdlDefinitionModel wsdlModel = generator.getWsdlDefinitionModel();
						new WsdlFileWriter().writeWsdl(wsdlModel, wsdlFile);
						QDeployerSchemaFileGenerator.create().generate( wsdlModel, new File(wsdlFile).getParent() );
					}
				} else if (!info.isMultiStep()) {
					// The entry point result template is not expanded into its own file name.
					// Instead it is expanded once for each name in its file list.
					if (templateName.equals(model.getInvokerMapperEntryPointResultTemplate())) {
						info.setTemplateName(templateName);
						generateResultClasses(model, info);
					} else {
						// The shared generator is reused for every template, so its template must
						// be set before each generateFile call.
						getFileGenerator().setTemplate(templateName);
						getFileGenerator().generateFile(model, info.getFileName());
					}
				} else {
					if (vector == null) {
						vector = new Vector();
					}
					vector.addElement(info);
				}
				// Set for every selected entry, including multi-step entries whose generation
				// comes later and WSDL entries skipped under .NET.
				info.setGenerated(true);
			}
		}
		if (vector != null && vector.size() > 0) {
			for (int i = 0; i < vector.size(); i++) {
				generateMultiStepFile(
					model,
					(NdQDeployerFileInfo) vector.elementAt(i)
				);
			}
		}

		// Optional hook: the script is run with the deployment directory as its argument, then
		// deleted so it runs only once. If the script fails, the exception propagates before the
		// delete, so the script stays in place.
		String postScript = model.getDeploymentCode().getDirectory() + NdQDeployerDefFileGeneratorImpl.FILE_SEP + "_ND_PostGenerate.bat";
		File _f = new File( postScript );
		if (_f.exists()) {
			runPostGenerationScript(model.getDeploymentCode().getDirectory(), postScript);
			_f.delete();
		}

		getFileGenerator().finalizeGeneration( model );
	}


	/**
	 * A null or empty file list does nothing. Otherwise one generator gets the template once and
	 * generates each listed file in order.
	 */
	private void generateResultClasses(NdQDeployerModel model, NdQDeployerFileInfo info) throws NdServerException {
		String[] resultClasses = info.getFileList();
		if (resultClasses != null && resultClasses.length != 0) {
			NdResultClassGenerator generator = new NdResultClassGenerator();
			generator.setTemplate(info.getTemplateName());
			for (int i = 0; i < resultClasses.length; i++) {
				generator.generateFile(model, resultClasses[i]);
			}
		}
	}



	public void generateMultiStepFile(NdQDeployerModel model, NdQDeployerFileInfo fileInfo) throws NdServerException
	{
	}

	protected void runPostGenerationScript(String workDir, String scriptPath) throws NdServerException
	{
		try {
			// The working directory is the script's only argument. A non-zero exit code is
			// reported as a server exception carrying the script path and directory.
			NdCommandResult cres = NdCommandExecutor.execute(scriptPath, new String[] { workDir }, null, null);
			int rc = cres.getExitCode();
			if (rc != 0) {
				String msg = NdStrings.formatTwo("ErrorRunningPostGenerationScript", scriptPath, workDir);
				// In debug mode the message and the captured command output are printed to
				// standard error before the exception is thrown.
				if (NdSystemProperties.isDebugModeEnabled()) {
					System.err.println( msg );
					String[] out = cres.getOutput();
					if (out != null && out.length > 0) {
						System.err.println("Command output: ");
						for (int i=0; i<out.length; i++) {
							System.err.println( out[i] );
						}
					}
					String[] err = cres.getOutput();
					if (err != null && err.length > 0) {
						System.err.println("Command errors: ");
						for (int i=0; i<err.length; i++) {
							System.err.println( err[i] );
						}
					}
				}
				throw new NdServerException( msg );
			}
		} catch (NdServerException ex) {
			// Rethrown as is so the exit-code failure is not wrapped a second time. Any other
			// failure from the executor is wrapped with the same message.
			throw ex;
		} catch (Exception ex) {
			throw new NdServerException( NdStrings.formatTwo("ErrorRunningPostGenerationScript", scriptPath, workDir), ex );
		}
	}


	/**
	 * Generates per-entry-point result classes. It remembers the model and file name passed to
	 * generateFile so that the two lookups below can find the entry point configuration for that
	 * file.
	 */
	public static class NdResultClassGenerator extends NdQDeployerJavaFileGeneratorImpl {
		private NdQDeployerModel  model;
		private String            fileName;

		@Override
		public
		void generateFile(NdQDeployerModel model, String fileName) throws NdServerException
		{
			// Must run before either lookup method, which read these fields to resolve the entry
			// point configuration.
			this.fileName = fileName;
			this.model = model;
			super.generateFile( model, fileName );
		}

		public		String functionalResultType() throws NdServerException, NdRomException {
			NdDeployRulesServiceEntryPointConfig cfg = model.getServiceEntryPointConfig( fileName );
			// Resolves the boxed return type of the entry point's functional for this file. True
			// is passed as the last argument.
			return model.getExtractor().extractFunctionalBoxedReturnType( model.getService(), cfg, true );
		}

		public	String	entryPointResultClassName()
		{
			NdDeployRulesServiceEntryPointConfig cfg = model.getServiceEntryPointConfig( fileName );
			// The result class name is keyed by the id of the entry point configured for this
			// file.
			return model.getInvokerMapperEntryPointResultClassName( cfg.getEntryPointId() );
		}

	}

}
