package com.quarilix.server.rules;

import com.quarilix.engines.rules.NdExecutionModeOptions;
import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.innovator.NdAbstractInnovatorRepositoryAccessor;
import com.quarilix.server.innovator.NdInnovatorRepositoryAccessor;
import com.quarilix.server.innovator.NdInnovatorRepositoryAccessorFactory;
import com.quarilix.server.innovator.NdPromItemExtractorFactory;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.deploy.NdFilteredPromProjectExtractor;
import com.quarilix.template.repository.deploy.NdPromDefaultItemExtractor;
import com.quarilix.template.repository.deploy.NdPromEntityContentExtractor;
import com.quarilix.template.repository.deploy.NdPromItemExtractor;
import com.quarilix.template.repository.deploy.NdRomExtractor;
import com.quarilix.template.repository.deploy.NdRomExtractorConfig;
import com.quarilix.template.repository.deploy.NdRomExtractorConfigLoader;
import com.quarilix.template.repository.deploy.NdRomExtractorFactory;
import com.quarilix.template.repository.deploy.ProjectResourceBuilder;
import com.quarilix.template.repository.impl.PromItemDirectoryUtil;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.template.repository.util.RomProjectPathUtil;
import com.quarilix.util.NdClassLoadingContext;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Vector;

/**
 * This class provides Rules project loader, which gets Prom rules projects from Innovator repository
 * using the default behaviors from the super class, {@link NdRulesProjectInnovatorLoader}. One major
 * difference from its parent is this class use {@link NdRomExtractorFactory NdExtractorFactory} to
 * transform the {@link NdPromRulesProject NdPromRulesProject} from its Prom format into the {@link NdProjectResource}.
 * <p>
 * Additionally, this class uses {@link NdPromItemExtractor NdPromItemExtractor} to select the
 * deployable items of the Prom rules project.
 * </p>
 */
public class NdRulesProjectPromInnovatorLoader extends NdRulesProjectInnovatorLoader implements NdRomSchemaConstants {

	/**
	 * Last modified times parallel to deployableItems by index, filled by loadLastModifiedTimes
	 * and updated in place by hasAnyProjectItemChanged; the two arrays must be rebuilt together.
	 */
	private Date[] lastModifiedTimes2;
	/**
	 * If set, prom item extractor from the factory is used.
	 */
	private NdPromItemExtractorFactory itemExtractorFactory;

	/**
	 * If set, this extractor config is used to transform the project.
	 */
	protected NdRomExtractorConfig _extractorConfig;
	private String extractorLocation;
	private NdRomExtractorConfig itemExtractorConfig;
	private String itemExtractorLocation;

	/**
	 * The Prom project
	 */
	protected NdPromRulesProject rulesProject;

	/**
	 * Deployable Prom items, which includes the rules project and the items the extractor selects.
	 */
	protected NdPromItem[] deployableItems = null;
	/**
	 * Number of deployable items without the rules project itself, so it can be compared directly
	 * with countDeployableItems.
	 */
	private int deployableItemCount;

	/**
	 * If true, for versioned repositories the project is
	 * updated to the latest version when checked for changes.
	 * No effect if repository not versioned.
	 */
	private boolean monitorRepositoryChangesEnabled;

	/**
	 * This extractor is used to get the deployable items within the
	 * Prom project.
	 */
	private NdPromItemExtractor promItemExtractor;

	/**
	 * The connection services.
	 */
	private NdRomConnectionContext connectionContext;

	/**
	 * Repository connection mode for connecting to Innovator.
	 */
	protected static final int _REPOSITORY_OPEN = 1;

	/**
	 * Repository disconnection mode for disconnecting from Innovator.
	 */
	protected static final int _REPOSITORY_CLOSE = -1;

	/**
	 * Creates a loader for the rules project at {@code projectPath}
	 * located in a repository.
	 *
	 * @param config is the specifications used to connect to the repository.
	 * @param projectPath is the fully qualified path.
	 * @param factory used to connect to an Innovator repository.
	 */
	public NdRulesProjectPromInnovatorLoader(NdServiceConfig config,
		String projectPath,
		NdInnovatorRepositoryAccessorFactory factory)
	{
		// Without a rules path or item extractor factory, _getItemExtractor falls back to the
		// default extractor unless an item extractor config or location is set.
		this(config, projectPath, null, factory, null);
	}

	/**
	 * Creates a loader for the rules project at {@code projectPath}
	 * located in a repository.
	 *
	 * @param config is the specifications used to connect to the repository.
	 * @param projectPath is the fully qualified path.
	 * @param rulesPath is the path to a Rules Set.
	 * @param factory used to connect to an Innovator repository.
	 */
	public NdRulesProjectPromInnovatorLoader(NdServiceConfig config,
		String projectPath,
		String rulesPath,
		NdInnovatorRepositoryAccessorFactory factory)
	{
		this(config, projectPath, rulesPath, factory, null);
	}

	/**
	 * Creates a loader for the rules project at {@code projectPath}
	 * located in a repository.
	 *
	 * @param config is the specifications used to connect to the repository.
	 * @param projectPath is the fully qualified path.
	 * @param factory used to connect to an Innovator repository.
	 * @param itemExtractorFactory the factory to create the item extractor after connecting
	 */
	public NdRulesProjectPromInnovatorLoader(NdServiceConfig config,
		String projectPath,
		NdInnovatorRepositoryAccessorFactory factory,
		NdPromItemExtractorFactory itemExtractorFactory)
	{
		this(config, projectPath, null, factory, itemExtractorFactory);
	}

	/**
	 * Creates a loader for the rules project at {@code projectPath}
	 * located in a repository.
	 *
	 * @param config is the specifications used to connect to the repository.
	 * @param projectPath is the fully qualified path.
	 * @param rulesPath is the path to a Rules Set.
	 * @param factory used to connect to an Innovator repository.
	 * @param itemExtractorFactory the factory to create the item extractor after connecting
	 */
	public NdRulesProjectPromInnovatorLoader(NdServiceConfig config,
		String projectPath,
		String rulesPath,
		NdInnovatorRepositoryAccessorFactory factory,
		NdPromItemExtractorFactory itemExtractorFactory)
	{
		// Only the item extractor factory is kept here; the other values go to the parent loader.
		super(config, projectPath, rulesPath, factory);
		this.itemExtractorFactory = itemExtractorFactory;
	}

	/**
	 * Creates a loader for the rules project at {@code projectPath}
	 * located in a repository.
	 *
	 * @param config is the specifications used to connect to the repository.
	 * @param projectPath is the fully qualified path.
	 * @param factory used to connect to an Innovator repository.
	 */
	public NdRulesProjectPromInnovatorLoader(NdDeploymentManagerConfig config,
		String projectPath,
		NdInnovatorRepositoryAccessorFactory factory)
	{
		this(config, projectPath, null, factory, null);
	}

	/**
	 * Creates a loader for the rules project at {@code projectPath}
	 * located in a repository.
	 *
	 * @param config is the specifications used to connect to the repository.
	 * @param projectPath is the fully qualified path.
	 * @param rulesPath is the path to a Rules Set.
	 * @param factory used to connect to an Innovator repository.
	 */
	public NdRulesProjectPromInnovatorLoader(NdDeploymentManagerConfig config,
		String projectPath,
		String rulesPath,
		NdInnovatorRepositoryAccessorFactory factory)
	{
		this(config, projectPath, rulesPath, factory, null);
	}

	/**
	 * Creates a loader for the rules project at {@code projectPath}
	 * located in a repository.
	 *
	 * @param config is the specifications used to connect to the repository.
	 * @param projectPath is the fully qualified path.
	 * @param factory used to connect to an Innovator repository.
	 * @param itemExtractorFactory the factory to create the item extractor after connecting
	 */
	public NdRulesProjectPromInnovatorLoader(NdDeploymentManagerConfig config,
		String projectPath,
		NdInnovatorRepositoryAccessorFactory factory,
		NdPromItemExtractorFactory itemExtractorFactory)
	{
		this(config, projectPath, null, factory, itemExtractorFactory);
	}

	/**
	 * Creates a loader for the rules project at {@code projectPath}
	 * located in a repository.
	 *
	 * @param config is the specifications used to connect to the repository.
	 * @param projectPath is the fully qualified path.
	 * @param rulesPath is the path to a Rules Set.
	 * @param factory used to connect to an Innovator repository.
	 * @param itemExtractorFactory the factory to create the item extractor after connecting
	 */
	public NdRulesProjectPromInnovatorLoader(NdDeploymentManagerConfig config,
		String projectPath,
		String rulesPath,
		NdInnovatorRepositoryAccessorFactory factory,
		NdPromItemExtractorFactory itemExtractorFactory)
	{
		super(config, projectPath, rulesPath, factory);
		this.itemExtractorFactory = itemExtractorFactory;
	}

	/**
	 * Sets if, for versioned repositories, the project is updated
	 * to the latest version when checked for changes.
	 * No effect if repository not versioned.
	 * Default is false.
	 */
	public void setMonitorRepositoryChangesEnabled(boolean monitorRepositoryChangesEnabled)
	{
		this.monitorRepositoryChangesEnabled = monitorRepositoryChangesEnabled;
	}

	/**
	 * Gets if repository changes are monitored.
	 */
	public boolean getMonitorRepositoryChangesEnabled()
	{
		return monitorRepositoryChangesEnabled;
	}


	/**
	 * Sets the resource extractor config to extract the rules project.
	 * @param config
	 */
	public void setRomExtractorConfig(NdRomExtractorConfig config){
		this._extractorConfig=config;
	}

	/**
	 * Gets the resource extractor config to extract the rules project.
	 * @return The config of the resource extractor
	 */
	public NdRomExtractorConfig getRomExtractorConfig(){
		return this._extractorConfig;
	}

	/**
	 * Sets the location of the rules resource extractor config item in the rules project.
	 * <p>
	 * When set, the extractor config is loaded from that item every time the project is
	 * extracted, instead of the config set with {@link #setRomExtractorConfig}.
	 * </p>
	 * @param extractorLocation is the path and name of the config item within the rules project
	 */
	public void setExtractorLocation(String extractorLocation) {
		this.extractorLocation = extractorLocation;
	}

	/**
	 * Gets the instance at {@code configPath}.
	 *
	 * @param project is the prom project.
	 * @param configPath is the path to the config resource.
	 * @return the instance, or null if there is none at that path
	 * @throws NdRomException
	 */
	private NdPromInstance lookupInstance(NdPromProject project, String configPath) throws NdRomException
	{
		// Returns null rather than failing when the entry is missing, is not an item, or its
		// content is not an instance, so callers decide how to report it.
		NdLocation configLocation = NdLocationFactory.createLocation(configPath);
		NdPromEntry configEntry = project.lookupEntry(configLocation);

		NdPromInstance promInstance = null;
		if (configEntry instanceof NdPromItem) {
			NdPromItemContent content = ((NdPromItem)configEntry).getItemContent();
			if (content instanceof NdPromInstance) {
				promInstance = (NdPromInstance)content;
			}
		}
		return promInstance;
	}

	/**
	 * Gets the resource extractor config FROM WITHIN THE RULES PROJECT.
	 * @return The config
	 * @throws NdRomException
	 */
	private NdRomExtractorConfig loadExtractorConfig(NdPromProject project, String location) throws NdRomException {

		//load description, get xml section
		NdPromInstance config = lookupInstance(project, location);
		// A missing config item is a checked NdRomException, while template failures below surface
		// as the unchecked NdServerRuntimeException.
		if (config == null) {
			throw new NdRomException(NdStrings.formatOne("CannotFindInstanceAtLocation", location));
		}
		NdRomExtractorConfig romExtractorConfig = null;
		try {
			String xml = config.generateSection("xml");
			// A null xml section leaves the config null and is reported as a load failure further
			// down.
			if (xml != null) {
				// The config loader uses the project's class loading context, so getRulesProject
				// must set that context before extraction for classes to resolve against it.
				NdClassLoadingContext ldCtx = (project.getTemplateManager()
					.getProviderContext().getClassLoadingContext());

				StringBuffer sb = new StringBuffer(xml);
				romExtractorConfig = NdRomExtractorConfigLoader.getDefaultRomExtractorConfigLoader(ldCtx).load(sb);
			}
		}
		catch (NdTemplateException ex) {
			throw new NdServerRuntimeException(NdStrings.formatOne("FailureLoadingConfig", location), ex);
		}
		catch (NdTemplateResolveException ex) {
			throw new NdServerRuntimeException(NdStrings.formatOne("FailureLoadingConfig", location), ex);
		}

		if (romExtractorConfig == null) {
			throw new NdRomException(NdStrings.formatOne("FailureLoadingConfig", location));
		}
		return romExtractorConfig;
	}


	/**
	 * Creates a Prom rules project for manipulation and transformation into a deployable {@link NdProjectResource}.
	 */
	private NdPromRulesProject createRulesProject(NdRomConnectionContext connectCtx) throws NdRomException {
		// A null root means no repository is reachable, which is reported separately from a
		// project that cannot be found.
		NdRomDirectory root = connectCtx.getRoot();

		if (root != null) {
			String projectPath = getProjectPath();

			NdRomEntry projectEntry = root.lookupEntry(NdLocationFactory.createLocation(projectPath));

			// The project factory result is cast to NdPromRulesProject; any other project type
			// fails with ClassCastException.
			if (projectEntry instanceof NdRomProject)
				return ((NdPromRulesProject) connectCtx.getProjectFactory().createProject((NdRomProject) projectEntry));
			else
				throw new NdRomException(NdStrings.formatOne("CannotLocateProject", projectPath));
		} else {
			throw new NdRomException(NdStrings.getString("RepositoryDoesNotExist"));
		}
	}

	protected NdPromItemExtractor _getItemExtractor(NdRomSchemaSupport rsSupport)
		throws NdRomException
	{
		// Precedence: an extractor from the item extractor config or location comes first, then
		// the factory, then the default extractor.
		NdPromItemExtractor extractor = _getItemExtractorFromConfig(rsSupport);
		if (extractor == null) {
			if(this.itemExtractorFactory != null)
				extractor = this.itemExtractorFactory.newItemExtractor(this.getConfigItem());
			else
				extractor = new NdPromDefaultItemExtractor(rsSupport);
		}
		return extractor;
	}

	protected NdPromItemExtractor _getItemExtractorFromConfig(NdRomSchemaSupport rsSupport)
		throws NdRomException
	{
		NdPromItemExtractor extractor = null;
		NdRomExtractorConfig config = this.itemExtractorConfig;
		if (this.itemExtractorLocation != null) {
			NdPromRulesProject project = (this.rulesProject != null) ? this.rulesProject : createRulesProject(this.connectionContext);
			try {
				config = loadExtractorConfig(project, this.itemExtractorLocation);
			}
			finally {
				if (project != this.rulesProject)
					project.dispose();
			}
		}
		NdRomExtractorFactory factory = resolveExtractorFactory(null, config);
		if(factory == null)
			return extractor;

		NdRomExtractor itemExractor = factory.newExtractor(config,
			this.connectionContext);

		// A configured extractor that does not select Prom items is rejected instead of being
		// ignored.
		if((itemExractor instanceof NdPromItemExtractor)) {
			extractor = (NdPromItemExtractor)itemExractor;
		}
		else {
			throw new NdServerRuntimeException(NdStrings.formatOne("InvalidItemExtractorConfig", itemExractor));
		}
		return extractor;
	}

	private NdRomExtractorFactory resolveExtractorFactory(String location, NdRomExtractorConfig config) throws NdRomException {
		if (location != null) {
			// A location always wins over a directly set config, and the config item is reloaded
			// on every call.
			config = loadExtractorConfig(this.rulesProject, location);//Overwrite config if location is set
		}
		return config == null ? null : config.getRomExtractorFactory();
	}

	protected void _prepareGetRulesProject() {
		try {
			// Connecting first supplies the connection context that reloadDeployableItems uses to
			// create the project.
			connectRepository();
			reloadDeployableItems();
		}
		catch (NdRomException ex) {
			throw new NdServerRuntimeException(NdStrings.formatOne("FailureLoadingProject", getProjectPath()), ex);
		}
	}

	protected void _disposeProjectAndCloseConnection() throws NdRomException {
		try {
			// The finally block closes the connection even when disposing the project fails.
			disposeRulesProject();
		}
		finally {
			disconnectRepository();
		}
	}

	private void disconnectRepository() throws NdRomException {
		try {
			// The context is cleared in finally even if disconnect throws, so the same context is
			// never disconnected twice.
			if (this.connectionContext != null) {
				this.connectionContext.getConnectionManager().disconnect();
			}
		}
		finally {
			this.connectionContext = null;
		}
	}

	private void connectRepository() throws NdRomException {
		NdInnovatorRepositoryAccessorFactory repAccessorFactory = getRepositoryAccessorFactory();
		if (repAccessorFactory == null)
			throw new NdServerRuntimeException(NdStrings.getString("FailureLoadingProjectNoRepositoryAccessorFactorySpecified"));

		NdInnovatorRepositoryAccessor repAccessor = repAccessorFactory.newInnovatorRepositoryAccessor(this.getConfigItem());
		if (this.getConfigItem() instanceof NdDeploymentManagerConfig && (repAccessor instanceof NdAbstractInnovatorRepositoryAccessor)) {
			((NdAbstractInnovatorRepositoryAccessor)repAccessor).enableLocalRepository(((NdDeploymentManagerConfig)this.getConfigItem()).isLocalRepositoryEnabled());
		}

		// Any earlier connection is closed before the new context replaces it.
		disconnectRepository();
		this.connectionContext = repAccessor.getRepositoryConnectionContext();
		// use connection context from this
		// to get the resource accessor
		_setPromItemExtractor(_getItemExtractor(_getRomSchemaSupport()));
	}

	protected NdRomSchemaSupport _getRomSchemaSupport() {
		return new NdRomSchemaSupport(connectionContext.getSchemaManager());
	}

	protected void _setPromItemExtractor(NdPromItemExtractor extractor) {
		this.promItemExtractor = extractor;
	}

	private boolean isDirectoryItem(NdPromItem item)
	{
		// Items with content type 3 are expanded into their directory entries by both the counting
		// and the reload code.
		return NdPromProjectUtil.getContentType(item) == 3;
	}

	private int countDeployableItems() throws NdRomException
	{
		// Works on a separate project instance, disposed in finally, so the loaded rulesProject
		// and its cached times stay untouched.
		NdPromRulesProject prom_proj = createRulesProject(this.connectionContext);
		int cnt = 0;
		NdPromItem[] items;
		try {
			items = this.promItemExtractor.extract(prom_proj);

			if (items != null && items.length > 0) {
				for (int i = 0; i < items.length; i++) {
					// Directory expansion and ignored listing errors must match
					// reloadDeployableItems exactly, otherwise the counts differ on every check
					// and force a reload.
					if (isDirectoryItem(items[i])) {
						try {
							NdRomDirectory dir = PromItemDirectoryUtil.getDirectory(items[i]);
							if(dir != null)
								cnt +=  RomProjectPathUtil.listEntries(dir, false).length;
						}
						catch (NdRomException e) {
						}
					}
				}
			}
			else {
				items = new NdPromItem[0];
			}
		} finally {
			prom_proj.dispose();
		}
		// Example: 2 extracted items, one a directory with 3 entries, give 5.
		return items.length + cnt;
	}

	private void disposeRulesProject() {
		if (this.rulesProject != null) {
			deployableItems = null;
			rulesProject.dispose();
			rulesProject = null;
		}

	}
	private void reloadDeployableItems() throws NdRomException
	{
		// The previous project is disposed before a new one is created, so items held from the old
		// project must not be used afterwards.
		disposeRulesProject();
		this.rulesProject = createRulesProject(this.connectionContext);
		NdPromItem[] items = this.promItemExtractor.extract(rulesProject);
		Vector vector = new Vector();

		if (items != null && items.length > 0) {
			for(int i = 0; i < items.length; i++){
				if (isDirectoryItem(items[i])) {
					try {
						NdRomDirectory dir = PromItemDirectoryUtil.getDirectory(items[i]);
						if(dir != null) {
							NdRomEntry[] xomItems = RomProjectPathUtil.listEntries(dir, false);
							for(int j= 0 ; j < xomItems.length; j++){
								vector.addElement(xomItems[j]);
							}
						}
					}
					catch (NdRomException e) {
					}
				}
			}
			if(vector.size() > 0){
				NdPromItem[] xoms = new NdPromItem[vector.size()];
				vector.copyInto(xoms);
				// Directory entries are appended after the extracted items, keeping the extracted
				// items at the front.
				NdPromItem[] newItems = new NdPromItem[items.length + xoms.length];
				System.arraycopy(items, 0, newItems, 0, items.length);
				System.arraycopy(xoms, 0, newItems, items.length, xoms.length);
				items = newItems;
			}
		}


		// The rules project is always the last element, so deployableItems is never empty after a
		// reload.
		if (items == null) {
			deployableItems = new NdPromItem[1];
			deployableItems[0] = rulesProject;
		}
		else {
			deployableItems = new NdPromItem[items.length + 1];
			System.arraycopy(items, 0, deployableItems, 0, items.length);
			deployableItems[items.length] = rulesProject;
		}

		// Example: 2 extracted items plus 3 directory entries give 6 deployable items and a count
		// of 5.
		deployableItemCount = deployableItems.length - 1;

		/**
		 * Cache the last modified times of the deployable items.
		 */
		synchronized (this) {
			try {
				// Reloading items also resets the cached times so the index alignment with
				// deployableItems holds.
				loadLastModifiedTimes();
			}
			catch (NdRepositoryException ex) {
				throw new NdRomException(
					NdStrings.formatOne("FailureGetLastModifiedTime", getProjectPath()), ex);
			}
		}

	}

	/**
	 * Gets the rules project after performing all the necessary connectivity logic and
	 * transformation.
	 *
	 * @return {@link NdProjectResource NdProjectResource}
	 */
	@Override
	public NdProjectResource getRulesProject(NdClassLoadingContext ldCtx) {

		try {
			_prepareGetRulesProject();
			// The class loading context must be set before extraction, since extractor configs are
			// loaded through it.
			rulesProject.getTemplateManager().getProviderContext().setClassLoadingContext(ldCtx);
			return extractRulesProject(rulesProject, ldCtx);
		}
		catch (NdRomException ex) {
			throw new NdServerRuntimeException(NdStrings.formatOne("FailureLoadingProject", getProjectPath()), ex);
		}
		finally {
			// Unless keep alive is set, the connection is closed after every load, whether or not
			// extraction succeeded.
			if (this.rulesProject != null && !this.isKeepAlive()) {
				try {
					this.rulesProject.getRomConnectionContext().getConnectionManager().disconnect();
				}
				catch (NdRomException ex) {
					throw new NdServerRuntimeException(NdStrings.formatOne("FailedToDisconnectRepository", getProjectPath()), ex);
				}
			}
		}
	}

	/**
	 * Returns null here, which leaves the project's own execution mode options in effect;
	 * subclasses may override.
	 */
	protected NdExecutionModeOptions getOverrideExecutionModeOptions(NdPromRulesProject prProject) throws NdRomException {
		return null;
	}

	protected NdProjectResource extractRulesProject(NdPromRulesProject prProject, NdClassLoadingContext ldCtx) throws NdRomException {
		NdExecutionModeOptions overriddenOptions = getOverrideExecutionModeOptions(prProject);
		ProjectResourceBuilder extractor = new ProjectResourceBuilder(prProject, ldCtx,
			2, overriddenOptions);
		extractor.setEnabled(true);
		NdRomExtractorConfig config = this.getRomExtractorConfig();
		// As with item extractors, a location overrides the config set with setRomExtractorConfig.
		if (this.extractorLocation != null) {
			config = loadExtractorConfig(prProject, this.extractorLocation);//Overwrite config if location is set
		}

		NdProjectResource ret;
		if(config != null)
		{
			NdRomExtractor xtor = config.getRomExtractorFactory().newExtractor(config,
				prProject.getRomConnectionContext());
			// An entity content extractor builds an entity resource, a filtered extractor builds
			// from the filtered copy of the project, and any other extractor kind is rejected.
			if(xtor instanceof NdPromEntityContentExtractor)
				ret = extractor.buildEntityResource(prProject, "", (NdPromEntityContentExtractor)xtor);
			else if(xtor instanceof NdFilteredPromProjectExtractor)
				ret = extractor.buildProjectResource((NdPromRulesProject) ((NdFilteredPromProjectExtractor) xtor).extractFilteredProject(prProject));
			else
				throw new NdServerRuntimeException(NdStrings.formatOne("InvalidExtractorConfig", xtor));
		}
		else {
			// With no config at all the whole project is built unchanged.
			ret = extractor.buildProjectResource(prProject);
		}
		return ret;
	}

	/**
	 * Gets prom project.
	 * @return the prom project.
	 */
	public NdPromProject getPromProject(NdClassLoadingContext ldCtx) {
		// Each call reconnects and reloads; the returned project stays owned by this loader and is
		// disposed on the next reload.
		this._prepareGetRulesProject();
		rulesProject.getTemplateManager().getProviderContext().setClassLoadingContext(ldCtx);
		return rulesProject;

	}

	/**
	 * Writes bytes to the filename.
	 */
	public static boolean writeToFile(byte[] bytes, String filename)
		throws Exception
	{
		FileOutputStream fos = new FileOutputStream(filename);
		BufferedOutputStream ous = new BufferedOutputStream(fos);
		try {
			ous.write(bytes);
		}
		catch (Exception ex) {
			throw ex;
		}
		finally {
			ous.close();
			fos.close();

		}
		// Returns true whenever no exception is thrown.
		return true;

	}


	private void loadLastModifiedTimes() throws NdRepositoryException
	{
		/**
		 * Caches the last modified time of each deployable item.
		 */
		int len = (deployableItems == null) ? 0 : deployableItems.length;
		if (len > 0) {
			lastModifiedTimes2 = new Date[len];
			try {
				for (int i = 0 , idx = 0; i < len; i++) {
					// Index i of the cache matches index i of deployableItems, including the rules
					// project in the last slot.
					lastModifiedTimes2[idx] = deployableItems[i].getLastModified();
					idx++;
				}
			}
			catch (NdRomException ex) {
				throw new NdRepositoryException(ex);
			}
		}
	}


	protected void checkForProjectUpdates() {
		try {
			if (rulesProject.getWorkspace().isVersioned()) {
				// Updating requires both the connection mode and the access mode to equal 1; the
				// IllegalStateException is not caught here and reaches the caller unwrapped.
				if (getRepositoryAccessorFactory().getRepositoryConnectionMode() != 1)
				{
					throw new IllegalStateException(
						NdStrings.getString("RepositoryConnectionModeMustBeOnlineWhenUpdateEnabled"));
				}
				if (getRepositoryAccessorFactory().getRepositoryAccessMode() != 1)
				{
					throw new IllegalStateException(
						NdStrings.getString("RepositoryAccessModeMustBeReadWriteWhenUpdateEnabled"));
				}
				try {
					// On failure the project and connection are released and the exception is
					// rethrown; an NdRomException is then wrapped by the outer catch, a
					// RuntimeException is not.
					NdPromProjectUtil.update(rulesProject);
				}
				catch (NdRomException ex) {
					/**
					 * Changes to project cannot be persisted, so just get rid of it.
					 */
					_disposeProjectAndCloseConnection();
					throw ex;
				}
				catch (RuntimeException ex) {
					_disposeProjectAndCloseConnection();
					throw ex;
				}
			}
		}
		catch (NdRomException ex) {
			throw new NdServerRuntimeException(
				NdStrings.formatOne("FailureUpdatingProject", getProjectPath()), ex);
		}
	}


	/**
	 * Determines if the rules project has changed.
	 * <p>
	 * If the project is not loaded yet, it is loaded and false is returned. Thus, this
	 * method can be time consuming.
	 * </p>
	 *
	 * @return true if the rules project has changed.
	 */
	@Override
	public boolean hasChanged() {
		boolean toReturn = false;
		// The first call only loads the project and returns false, so the loaded state becomes the
		// baseline for later checks.
		if (this.deployableItems != null) {
			try {
				/**
				 * Discard current project if this rules project is dirty.
				 */
				rulesProject.revert();
				NdPromProjectUtil.resetAllEntries(rulesProject);

				if (monitorRepositoryChangesEnabled) {
					/**
					 * Ensure that we check for updates for this rules project.
					 *
					 */
					checkForProjectUpdates();
				}
				// Runs after any update, so versions pulled by checkForProjectUpdates are reported
				// as changes.
				toReturn = this.hasAnyProjectItemChanged();
			}
			catch (NdRomException ex) {
				throw new NdServerRuntimeException(
					NdStrings.formatOne("FailureGetLastModifiedTime", getProjectPath()), ex);
			}
		}
		else {
			this._prepareGetRulesProject();
			if (monitorRepositoryChangesEnabled) {
				/**
				 * Ensure that we check for updates for this rules project.
				 *
				 */
				checkForProjectUpdates();
			}
		}
		return toReturn;
	}

	/**
	 * Connects ({@link #_REPOSITORY_OPEN}) or disconnects ({@link #_REPOSITORY_CLOSE})
	 * the repository connection of the rules project.
	 *
	 * Does nothing unless the config item is an NdDeploymentManagerConfig with the
	 * local repository disabled, or when the connection is kept alive.
	 */
	protected void prepareRepositoryConnection(int mode) {
		// Only a deployment manager config with the local repository disabled opens and closes the
		// connection here; keep alive leaves it open throughout.
		if (this.getConfigItem() instanceof NdDeploymentManagerConfig) {
			if (!((NdDeploymentManagerConfig)getConfigItem()).isLocalRepositoryEnabled()) {
				try {
					if (!isKeepAlive()) {
						if (mode == _REPOSITORY_OPEN) {
							rulesProject.getRomConnectionContext().
								getConnectionManager().connect();
						}
						else if (mode == _REPOSITORY_CLOSE) {
							rulesProject.getRomConnectionContext().getConnectionManager().disconnect();
						}
					}
				}
				catch (NdRomException ex) {
					throw new NdServerRuntimeException(
						NdStrings.formatOne("FailedToDisconnectRepository", getProjectPath()), ex);
				}
			}
		}
	}
	
	/**
	 * Determines the latest last modified time of the deployable items of the rules project.
	 * <p>
	 * This method can also be time consuming if the project is not loaded yet, because it
	 * loads the project first.
	 * </p>
	 *
	 * @return the last modified time for the rules project.
	 */
	@Override
	public Date getLastModified() {

		Date lastModTime = null;
		// Loads the project on first use, which can take time.
		if (deployableItems == null || deployableItems.length < 1) {
			_prepareGetRulesProject();
		}

		if ((deployableItems != null) && (deployableItems.length >= 1)) {
			NdRomException thex = null;
			// Every call is paired with the close in finally so the connection state is restored
			// even when reading a time fails.
			prepareRepositoryConnection(_REPOSITORY_OPEN);
			try {
				lastModTime = deployableItems[0].getLastModified();

				// Example: items modified at 10:00 and 12:00 and the project at 11:00 give 12:00.
				for (int i = 1; i < deployableItems.length; i++) {
					Date date = deployableItems[i].getLastModified();
					if (date.getTime() > lastModTime.getTime()) {
						lastModTime = date;
					}
				}
			}
			catch (NdRomException ex) {
				// The exception is held until the connection is closed and then wrapped.
				thex = ex;
			}
			finally {
				prepareRepositoryConnection(_REPOSITORY_CLOSE);
			}
			if (thex != null) {
				throw new NdServerRuntimeException(
					NdStrings.formatOne("FailureGetLastModifiedTime", getProjectPath()),
					thex);
			}
		}
		return lastModTime;
	}


	/**
	 * Sets the config used to create the item extractor for this rules project.
	 */
	public void setItemExtractorConfig(NdRomExtractorConfig extractor) {
		this.itemExtractorConfig = extractor;
	}

	/**
	 * Sets the location of the item extractor config in the rules project.
	 * When set, the item extractor config is loaded from that location.
	 */
	public void setItemExtractorLocation(String location) {
		this.itemExtractorLocation = location;
	}

	protected boolean hasAnyProjectItemChanged() throws NdRomException {
		boolean hasChanged = false;
		int itemCount = countDeployableItems();
		// A different item count means items were added or removed, so the whole set and its times
		// are reloaded and a change is reported.
		if (deployableItemCount != itemCount) {
			reloadDeployableItems();
			hasChanged = true;
			deployableItemCount = itemCount;
		}
		else {
			// With equal counts, items are compared by index against the cached times, and each
			// changed time is stored so the same change is reported only once.
			for (int i = 0; i < deployableItems.length; i++) {
				Date lastModTime = deployableItems[i].getLastModified();
				if (!lastModTime.equals(lastModifiedTimes2[i])) {
					lastModifiedTimes2[i] = lastModTime;
					hasChanged = true;
				}
			}
		}

		return hasChanged;
	}
}
