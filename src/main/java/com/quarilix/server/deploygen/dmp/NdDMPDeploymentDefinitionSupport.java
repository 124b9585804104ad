/*
 * Gathers the rule service, deployment and system definitions of a rules project, keeping
 * deployment and system definitions only when their environment is in a fixed name list. Each call
 * reads definitions through its own NdDeploymentEntityExtractor and returns them with that
 * extractor in NdDMPDeploymentDefinitionInfo. getSelectedDeploymentDefinitions narrows each kind
 * to one definition when the project's DMP path attributes store a path, preferring the paths of a
 * matching sub-project. getDeploymentEnvironment derives one environment name from that selection
 * and caches it in the provider context until clearCachedDeploymentEnvironment is called.
 */
package com.quarilix.server.deploygen.dmp;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploygen.NdDeploymentEntityExtractor;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.component.NdDeploymentDefinitionInfo;
import com.quarilix.util.NdArrayList;

public class NdDMPDeploymentDefinitionSupport {

	/**
	 * Private constructor, since only static members are used.
	 */
	private NdDMPDeploymentDefinitionSupport() {
	}

	/**
	 * Exact, case-sensitive comparison against the listed names; a null argument returns false.
	 */
	private static boolean isSupportedEnvironmentType( String deploymentEnvironment ) {
		return "RMA_webservice".equals( deploymentEnvironment ) ||
				"Provider_webservice".equals( deploymentEnvironment ) ||
				"RMA_POJO_webservice".equals( deploymentEnvironment ) ||
				"POJO_webservice".equals( deploymentEnvironment ) ||
				"RMA_POJO_function".equals( deploymentEnvironment ) ||
				"RMA_POJO_function".equals( deploymentEnvironment );
	}

	/**
	 * Holder for the results of one lookup. The arrays are stored as passed, and the extractor
	 * that produced them is kept for further lookups.
	 */
	public static final class NdDMPDeploymentDefinitionInfo implements NdDeploymentDefinitionInfo {

		public NdDMPDeploymentDefinitionInfo( NdRuleServiceDefinition[] rsds, NdDeploymentDefinition[] dds, NdSystemDefinition[] sds, NdDeploymentEntityExtractor deployExtractor ) {
			this.rsds = rsds;
			this.dds = dds;
			this.sds = sds;
			this.deployExtractor = deployExtractor;
		}

		public final NdRuleServiceDefinition[] rsds;
		public final NdDeploymentDefinition[] dds;
		public final NdSystemDefinition[] sds;
		public final NdDeploymentEntityExtractor deployExtractor;

	}

	/**
	 * Rule service definitions are returned unfiltered, while deployment and system definitions
	 * are reduced to those with supported environments.
	 */
	public static NdDMPDeploymentDefinitionInfo getSupportedDeploymentDefinitions( NdPromRulesProject project ) throws NdServerException {
		NdDeploymentEntityExtractor deployExtractor = new NdDeploymentEntityExtractor( project, true );
		NdRuleServiceDefinition[] rsds = deployExtractor.getAllRuleServiceDefintions();
		NdDeploymentDefinition[] dds = deployExtractor.getAllDeploymentDefintions();
		dds = filterSupportedDeploymentDefinintions( dds );		
		NdSystemDefinition[] sds = deployExtractor.getAllSystemDefintions();
		sds = filterSupportedSystemDefinintions( sds );
		return new NdDMPDeploymentDefinitionInfo( rsds, dds, sds, deployExtractor );
	}

	/**
	 * With a path, returns a one-element array holding the definition at that location, or an
	 * empty array if none is found. Without a path, returns every rule service definition. No
	 * environment filter applies in either case.
	 */
	private static NdRuleServiceDefinition[] selectRuleServiceDefinitions( NdDeploymentEntityExtractor deployExtractor, String documentPath ) throws NdServerException {
		NdRuleServiceDefinition[] rsds;
		if ( documentPath != null ) {
			NdRuleServiceDefinition found;
			found = deployExtractor.getRuleServiceDefinition( NdLocationFactory.createLocation( documentPath ) );
			if ( found != null ) {
				rsds = new NdRuleServiceDefinition[] { found };
			}
			else {
				rsds = new NdRuleServiceDefinition[0];
			}
		}
		else {
			rsds = deployExtractor.getAllRuleServiceDefintions();
		}
		return rsds;
	}

	/**
	 * A definition found by path is returned even if its environment is not supported; only the
	 * no-path case is filtered.
	 */
	private static NdDeploymentDefinition[] selectDeploymentDefinitions( NdDeploymentEntityExtractor deployExtractor, String documentPath ) throws NdServerException {
		NdDeploymentDefinition[] rsds;
		if ( documentPath != null ) {
			NdDeploymentDefinition found;
			found = deployExtractor.getDeploymentDefinition( NdLocationFactory.createLocation( documentPath ) );
			if ( found != null ) {
				rsds = new NdDeploymentDefinition[] { found };
			}
			else {
				rsds = new NdDeploymentDefinition[0];
			}
		}
		else {
			NdDeploymentDefinition[] dds = deployExtractor.getAllDeploymentDefintions();
			rsds = filterSupportedDeploymentDefinintions( dds );
		}
		return rsds;
	}

	/**
	 * Same rule as for deployment definitions: a lookup by path is unfiltered, while the full list
	 * is filtered by environment.
	 */
	private static NdSystemDefinition[] selectSystemDefinitions( NdDeploymentEntityExtractor deployExtractor, String documentPath ) throws NdServerException {
		NdSystemDefinition[] rsds;
		if ( documentPath != null ) {
			NdSystemDefinition found;
			found = deployExtractor.getSystemDefinition( NdLocationFactory.createLocation( documentPath ) );
			if ( found != null ) {
				rsds = new NdSystemDefinition[] { found };
			}
			else {
				rsds = new NdSystemDefinition[0];
			}
		}
		else {
			NdSystemDefinition[] sds = deployExtractor.getAllSystemDefintions();
			rsds = filterSupportedSystemDefinintions( sds );
		}
		return rsds;
	}

	/**
	 * Each kind's path comes from the sub-project attributes first, then from the project's own
	 * attributes, and otherwise stays null, which selects all definitions. Example: if the
	 * sub-project stores only an rsd path, the dd and sd paths fall back to the project's values.
	 * If those are also null, every supported dd and sd is returned.
	 */
	public static NdDMPDeploymentDefinitionInfo getSelectedDeploymentDefinitions( NdPromRulesProject project ) throws NdServerException {
		DmpPathAttributes dmpAttributes;
		try {
			dmpAttributes = new DmpPathAttributes( project );
		}
		catch ( NdRomException x ) {
			throw new NdServerException( x );
		}

		String rsdPath = null;
		String ddPath = null;
		String sdPath = null;	

		// If a sub-project path is recorded, prefer the paths stored on that sub-project
		String subProjPathToLookFor = dmpAttributes.getUploadedSubProjectPath();
		// The recorded path is compared with each sub-project's location string and the first
		// equal one is used. If none matches, the sub-project step is skipped.
		if ( subProjPathToLookFor != null ) {
			NdPromProject foundSubProj = null;
			try {
				NdPromProject[] subProjects = project.getSubProjects();
				for ( int sp = 0; sp < subProjects.length; ++sp ) {
					if ( subProjPathToLookFor.equals( subProjects[sp].getLocation().toString() ) ) {
						foundSubProj = subProjects[sp];
						break;
					}
				}
			}
			catch ( NdRomException e ) {
				throw new NdServerException( e );
			}
			if ( foundSubProj != null ) {
				DmpPathAttributes spDmpAttributes;
				try {
					spDmpAttributes = new DmpPathAttributes( foundSubProj );
				}
				catch ( NdRomException x ) {
					throw new NdServerException( x );
				}
				rsdPath = spDmpAttributes.getDefaultRsdPath();
				ddPath = spDmpAttributes.getDefaultDdPath();
				sdPath = spDmpAttributes.getDefaultSdPath();
			}
		}

		// Each kind falls back on its own, so a sub-project can override some paths and inherit
		// the rest.
		if ( rsdPath == null ) {
			rsdPath = dmpAttributes.getDefaultRsdPath();
		}
		if ( ddPath == null ) {
			ddPath = dmpAttributes.getDefaultDdPath();
		}
		if ( sdPath == null ) {
			sdPath = dmpAttributes.getDefaultSdPath();
		}

		NdDeploymentEntityExtractor deployExtractor = new NdDeploymentEntityExtractor( project, true );

		NdRuleServiceDefinition[] rsds = selectRuleServiceDefinitions( deployExtractor, rsdPath );

		NdDeploymentDefinition[] dds = selectDeploymentDefinitions( deployExtractor, ddPath );

		NdSystemDefinition[] sds = selectSystemDefinitions( deployExtractor, sdPath );

		return new NdDMPDeploymentDefinitionInfo( rsds, dds, sds, deployExtractor );
	}
	
	/**
	 * Same selection with paths supplied by the caller; a null path selects all definitions of
	 * that kind.
	 */
	public static NdDMPDeploymentDefinitionInfo getSelectedDeploymentDefinitions( NdPromRulesProject project, String rsdPath, String ddPath, String sdPath ) throws NdServerException {
		NdDeploymentEntityExtractor deployExtractor = new NdDeploymentEntityExtractor( project, true );

		NdRuleServiceDefinition[] rsds = selectRuleServiceDefinitions( deployExtractor, rsdPath );

		NdDeploymentDefinition[] dds = selectDeploymentDefinitions( deployExtractor, ddPath );

		NdSystemDefinition[] sds = selectSystemDefinitions( deployExtractor, sdPath );

		return new NdDMPDeploymentDefinitionInfo( rsds, dds, sds, deployExtractor );
	}

	/**
	 * An empty input array is returned as is. Otherwise a new array holds the matching entries in
	 * input order. Example: three definitions of which only the second has a supported environment
	 * yield a one-element array.
	 */
	public static NdDeploymentDefinition[] filterSupportedDeploymentDefinintions( NdDeploymentDefinition[] dds ) {
		NdDeploymentDefinition[] result;
		if ( dds.length > 0 ) {
			NdArrayList filtered = new NdArrayList( dds.length );
			for ( int dd = 0; dd < dds.length; ++dd ) {
				if ( isSupportedEnvironmentType( dds[dd].getDeploymentEnvironmentEnum().getName() ) ) {
					filtered.addElement( dds[dd] );
				}
			}
			result = new NdDeploymentDefinition[filtered.size()];
			filtered.copyInto( result );
		}
		else {
			result = dds;
		}
		return result;
	}
	
	/**
	 * Same filtering as for deployment definitions, applied to system definitions.
	 */
	public static NdSystemDefinition[] filterSupportedSystemDefinintions( NdSystemDefinition[] sds ) {
		NdSystemDefinition[] result;
		if ( sds.length > 0 ) {
			NdArrayList filtered = new NdArrayList( sds.length );
			for ( int sd = 0; sd < sds.length; ++sd ) {
				if ( isSupportedEnvironmentType( sds[sd].getDeploymentEnvironmentEnum().getName() ) ) {
					filtered.addElement( sds[sd] );
				}
			}
			result = new NdSystemDefinition[filtered.size()];
			filtered.copyInto( result );
		}
		else {
			result = sds;
		}
		return result;
	}

	/**
	 * Reads promItemLocation from the first definition only. An empty array, a missing value or an
	 * empty string all give null, so callers see a single "no path" value.
	 */
	public static String getDefaultRSDPath( NdRuleServiceDefinition[] rsds ) {
		String result = rsds.length > 0 ? rsds[0].get( "promItemLocation" ) : null;
		if ( result == null || result.length() < 1 ) {
			result = null;
		}
		return result;
	}

	public static String getDefaultDDPath( NdDeploymentDefinition[] dds ) {
		String result = dds.length > 0 ? dds[0].get( "promItemLocation" ) : null;
		if ( result == null || result.length() < 1 ) {
			result = null;
		}
		return result;
	}
	
	public static String getDefaultSDPath( NdSystemDefinition[] sds ) {
		String result = sds.length > 0 ? sds[0].get( "promItemLocation" ) : null;
		if ( result == null || result.length() < 1 ) {
			result = null;
		}
		return result;
	}

	/**
	 * Builds the stored path attributes from the first element of each array, and an empty array
	 * contributes a null path.
	 */
	public static NdRepositoryEntryAttribute[] createSelectedDeploymentDefinitionAttributes( NdRuleServiceDefinition[] rsds, NdDeploymentDefinition[] dds, NdSystemDefinition[] sds ) {
		String rsdPath = getDefaultRSDPath( rsds );
		String ddPath = getDefaultDDPath( dds );
		String sdPath = getDefaultSDPath( sds );
		return DmpPathAttributes.createDefaultAttributes( rsdPath, ddPath, sdPath );
	}

	/**
	 * The class name is the key, so the cached environment has its own entry among the provider
	 * context properties.
	 */
	private static final String ENVIRONMENT_PROPERTY_KEY = NdDMPDeploymentDefinitionSupport.class.getName();

	/**
	 * Returns the cached value when one is present and otherwise derives it from the selected
	 * definitions. Exactly one deployment definition must be selected: zero or several throw, and
	 * nothing is cached in that case.
	 */
	public static String getDeploymentEnvironment( NdProviderContext context ) throws NdServerException {
		String result = (String)context.getProperty( ENVIRONMENT_PROPERTY_KEY );
		if ( result == null ) {
			NdPromProject project = context.getTemplateManager().getProject();
			NdDMPDeploymentDefinitionInfo info;
			try {
				info = getSelectedDeploymentDefinitions( (NdPromRulesProject)project );
			}
			catch ( NdServerException e ) {
				// The original failure is kept as the cause under the localized message.
				throw new NdServerException( NdStrings.getMessage( "CannotDetermineServiceDeploymentEnvironment" ), e );
			}
			if ( info.dds.length == 1 ) {
				result = info.dds[0].getDeploymentEnvironment();
			}
			else {
				throw new NdServerException( NdStrings.getMessage( "CannotDetermineServiceDeploymentEnvironment" ) );
			}
			context.setProperty( ENVIRONMENT_PROPERTY_KEY, result );
		}
		return result;
	}

	/**
	 * Resetting the property to null makes the next getDeploymentEnvironment call recompute the
	 * value from the project.
	 */
	public static void clearCachedDeploymentEnvironment( NdProviderContext context ) {
		context.setProperty( ENVIRONMENT_PROPERTY_KEY, null );
	}

}
