/*
 * Holds the code generation settings of a deployment as named string values in the storage
 * inherited from NdDeploymentConfigDefinition, with the public key constants naming each value.
 * Typed getters read through get, getBoolean and getInteger; setters write through set or
 * setBoolean, turning Boolean and Integer arguments into strings and passing null through as null.
 * copyFrom layers these settings onto the inherited copy, and withDefaults wraps the object in
 * NdCodeGenerationOptionsWithDefaults. The path helpers combine the DLL name or package name with
 * a deployment directory.
 */
package com.quarilix.server.deploygen.definitions;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;

import java.io.File;
import java.util.Arrays;

/**
 * This object represents NDeploy code generation options.
 */
public class NdCodeGenerationOptions extends NdDeploymentConfigDefinition {

	/**
	 * Key constants are the names under which values are stored; renaming one changes what get and
	 * set look up.
	 */
	public static final String WEB_WSDL_FILE_NAME = "webServiceWsdlFileName";
	public static final String SERVER_CONFIG_FILE_NAME = "serverConfigFileName";
	public static final String SOURCE_PACKAGE_NAME = "sourcePackageName";
	public static final String CLASS_NAME_PREFIX = "classNamePrefix";
	public static final String DLL_NAME = "dllName";
	public static final String KEEP_GENERATED_FILES = "keepGeneratedFiles";
	public static final String USING_DEBUG_LOGGER = "usingDebugLogger";
	public static final String APP_STARTED_ON_INIT = "appStartedOnInit";
	public static final String SERVER_CONFIG_URL = "serverConfigURL";
	public static final String COBOL_PROGRAM_NAME = "cobolProgramName";
	public static final String MAX_COBOL_STRING_LENGTH = "maxCobolStringLength";
	public static final String COBOL_SUBPROGRAM_PREFIX = "cobolSubprogramPrefix";
	public static final String NESTED_COBOL = "nestedCobol";
	public static final String SPLIT_COBOL_CODE = "splitCobolCode";
	public static final String SPLIT_COBOL_CODE_BY_PROGRAM = "splitCobolCodeByProgram";
	public static final String COBOL_LINE_LIMIT = "cobolLineLimit";
	public static final String COBOL_COPYBOOK_PREFIX = "cobolCopybookPrefix";
	public static final String C_PROGRAM_NAME = "cProgramName";
	public static final String TRIGRAPH = "trigraph";
	public static final String CHARS_PER_LINE = "charsPerLine";
	public static final String COM_WRAPPER = "COMwrapper";
	public static final String OBFUSCATE = "obfuscate";
	/**
	 * Names of the COBOL-related keys; the static block sorts this array in place at class load,
	 * so its order is alphabetical by key, not the order written here.
	 */
	public static final String[] COBOL_OPTIONS = {
		COBOL_PROGRAM_NAME,
		MAX_COBOL_STRING_LENGTH,
		NESTED_COBOL,
		SPLIT_COBOL_CODE,
		SPLIT_COBOL_CODE_BY_PROGRAM,
		COBOL_SUBPROGRAM_PREFIX,
		COBOL_LINE_LIMIT,
		COBOL_COPYBOOK_PREFIX
	};
	static {
		// Sorting uses String.compareTo, so after class load "cobolCopybookPrefix" comes first and
		// "splitCobolCodeByProgram" last.
		Arrays.sort(COBOL_OPTIONS);
	}

	public NdCodeGenerationOptions() {
		super();
	}

	public NdCodeGenerationOptions(final NdDeploymentEnvironmentMgr envMgr, final NdDeploymentDefinition deploymentDefinition) {
		// Passes null, so this definition has no default definition; the protected constructor
		// lets a subclass supply one to the superclass.
		this(envMgr, deploymentDefinition, null);
	}

	protected NdCodeGenerationOptions(final NdDeploymentEnvironmentMgr envMgr, final NdDeploymentDefinition deploymentDefinition, final NdCodeGenerationOptions defaultDefinition) {
		super(envMgr, deploymentDefinition, defaultDefinition);
	}

	@Override
	public void copyFrom(final NdConfigDefinition other) throws NdConfigurationException {
		// The superclass copy runs first, then the settings below are set on top of it.
		super.copyFrom(other);
		// The cast requires other to be an NdCodeGenerationOptions; any other type throws
		// ClassCastException after the superclass copy has already run, leaving this object partly
		// updated.
		final NdCodeGenerationOptions codeGenOptionsOther = (NdCodeGenerationOptions) other;
		// Each value is read through the other object's getter and written through this object's
		// setter, so typed values round-trip through their string form, e.g. an Integer 72 stored
		// as "72".
		setServerConfigFileName(codeGenOptionsOther.getServerConfigFileName());
		setSourcePackageName(codeGenOptionsOther.getSourcePackageName());
		setClassNamePrefix(codeGenOptionsOther.getClassNamePrefix());
		setDllName(codeGenOptionsOther.getDllName());
		setKeepGeneratedFiles(codeGenOptionsOther.getKeepGeneratedFiles());
		setUsingDebugLogger(codeGenOptionsOther.getUsingDebugLogger());
		setAppStartedOnInit(codeGenOptionsOther.getAppStartedOnInit());
		setServerConfigURL(codeGenOptionsOther.getServerConfigURL());
		setCobolProgramName(codeGenOptionsOther.getCobolProgramName());
		setMaxCobolStringLength(codeGenOptionsOther.getMaxCobolStringLength());
		setCobolSubprogramPrefix(codeGenOptionsOther.getCobolSubprogramPrefix());
		setNestedCobol(codeGenOptionsOther.getNestedCobol());
		setSplitCobolCode(codeGenOptionsOther.getSplitCobolCode());
		setSplitCobolCodeByProgram(codeGenOptionsOther.getSplitCobolCodeByProgram());
		setCobolLineLimit(codeGenOptionsOther.getCobolLineLimit());
		setCobolCopybookPrefix(codeGenOptionsOther.getCobolCopybookPrefix());
		setCProgramName(codeGenOptionsOther.getCProgramName());
		setUseTrigraphs(codeGenOptionsOther.getUseTrigraphs());
		setGenCOMWrapper(codeGenOptionsOther.getGenCOMWrapper());
		setObfuscate(codeGenOptionsOther.getObfuscate());
		setCharsPerLine(codeGenOptionsOther.getCharsPerLine());
	}

	@Override
	public void accept(final NdConfigDefinitionVisitor v) {
		// Double dispatch: the compiler picks the visitor's overload for NdCodeGenerationOptions
		// from the static type of this.
		v.visit(this);
	}

	NdCodeGenerationOptions withDefaults(final NdDeploymentDefinition parentDeploymentDefinition, final NdConfigDefaultsContext defaultsContext) {
		// Returns a new wrapper whose default definition is this object and whose parent is the
		// given deployment definition; the wrapper overrides this method to return itself, so
		// wrapping twice does not nest.
		return new NdCodeGenerationOptionsWithDefaults(getEnvironmentMgr(), parentDeploymentDefinition, this, defaultsContext);
	}

	NdDeploymentDefinition getDeploymentDefinition2() {
		// Throws ClassCastException if the parent definition is not an NdDeploymentDefinition.
		return (NdDeploymentDefinition) getParentDefinition();
	}

	public String getClassNamePrefix() {
		return get(CLASS_NAME_PREFIX);
	}

	public String getServerConfigFileName() {
		return get(SERVER_CONFIG_FILE_NAME);
	}
	
	public String getWsdlFileName() {
		return get(WEB_WSDL_FILE_NAME);
	}

	public String getSourcePackageName() {
		return get(SOURCE_PACKAGE_NAME);
	}

	public String getDllName() {
		return get(DLL_NAME);
	}

	public Boolean getKeepGeneratedFiles() {
		return getBoolean(KEEP_GENERATED_FILES);
	}

	public Boolean getUsingDebugLogger() {
		return getBoolean(USING_DEBUG_LOGGER);
	}

	public Boolean getAppStartedOnInit() {
		return getBoolean(APP_STARTED_ON_INIT);
	}

	public String getServerConfigURL() {
		return get(SERVER_CONFIG_URL);
	}

	public String getCProgramName() {
		return get(C_PROGRAM_NAME);
	}

	public Boolean getUseTrigraphs() {
		return getBoolean(TRIGRAPH);
	}

	public Boolean getGenCOMWrapper() {
		return getBoolean(COM_WRAPPER);
	}

	public Boolean getObfuscate() {
		return getBoolean(OBFUSCATE);
	}

	/**
	 * Read through getInteger; setCharsPerLine stores the value with toString, so 80 is kept as
	 * "80".
	 */
	public Integer getCharsPerLine() {
		return getInteger(CHARS_PER_LINE);
	}

	public String getCobolProgramName() {
		return get(COBOL_PROGRAM_NAME);
	}

	public Integer getMaxCobolStringLength() {
		return getInteger(MAX_COBOL_STRING_LENGTH);
	}

	public String getCobolSubprogramPrefix() {
		return get(COBOL_SUBPROGRAM_PREFIX);
	}

	public Boolean getNestedCobol() {
		return getBoolean(NESTED_COBOL);
	}

	public Boolean getSplitCobolCode() {
		return getBoolean(SPLIT_COBOL_CODE);
	}

	public Boolean getSplitCobolCodeByProgram() {
		return getBoolean(SPLIT_COBOL_CODE_BY_PROGRAM);
	}

	public Integer getCobolLineLimit() {
		return getInteger(COBOL_LINE_LIMIT);
	}

	public String getCobolCopybookPrefix() {
		return get(COBOL_COPYBOOK_PREFIX);
	}

	public void setClassNamePrefix(final String classNamePrefix) {
		set(CLASS_NAME_PREFIX, classNamePrefix);
	}

	public void setSourcePackageName(final String sourcePackageName) {
		set(SOURCE_PACKAGE_NAME, sourcePackageName);
	}

	public void setDllName(final String dllName) {
		set(DLL_NAME, dllName);
	}

	/**
	 * Some Boolean setters go through setBoolean, while others such as setUseTrigraphs store
	 * toString directly as "true" or "false".
	 */
	public void setKeepGeneratedFiles(final Boolean keepGeneratedFiles) {
		setBoolean(KEEP_GENERATED_FILES, keepGeneratedFiles);
	}

	public void setUsingDebugLogger(final Boolean usingDebugLogger) {
		setBoolean(USING_DEBUG_LOGGER, usingDebugLogger);
	}

	public void setAppStartedOnInit(final Boolean appStartedOnInit) {
		setBoolean(APP_STARTED_ON_INIT, appStartedOnInit);
	}

	public void setServerConfigURL(final String serverConfigURL) {
		set(SERVER_CONFIG_URL, serverConfigURL);
	}
	
	public void setServerConfigFileName(String serverConfigFileName) {
		set(SERVER_CONFIG_FILE_NAME, serverConfigFileName);
	}

	public void setCProgramName(final String cProgramName) {
		set(C_PROGRAM_NAME, cProgramName);
	}

	/**
	 * The null check stores a null argument as null instead of calling toString on it, which would
	 * throw NullPointerException.
	 */
	public void setUseTrigraphs(final Boolean useTrigraphs) {
		set(TRIGRAPH, useTrigraphs == null ? null : useTrigraphs.toString());
	}

	public void setGenCOMWrapper(final Boolean genCOMWrapper) {
		set(COM_WRAPPER, genCOMWrapper == null ? null : genCOMWrapper.toString());
	}

	public void setObfuscate(final Boolean obfuscate) {
		set(OBFUSCATE, obfuscate == null ? null : obfuscate.toString());
	}

	public void setCharsPerLine(final Integer charsPerLine) {
		set(CHARS_PER_LINE, charsPerLine == null ? null : charsPerLine.toString());
	}

	public void setCobolProgramName(final String cobolProgramName) {
		set(COBOL_PROGRAM_NAME, cobolProgramName);
	}

	/**
	 * String.valueOf on a null Integer resolves to valueOf(Object) and yields the text "null", so
	 * the explicit check is what keeps null stored as null.
	 */
	public void setMaxCobolStringLength(final Integer maxCobolStringLength) {
		set(MAX_COBOL_STRING_LENGTH, maxCobolStringLength == null ? null : String.valueOf(maxCobolStringLength));
	}

	public void setCobolSubprogramPrefix(final String cobolSubprogramPrefix) {
		set(COBOL_SUBPROGRAM_PREFIX, cobolSubprogramPrefix);
	}

	public void setNestedCobol(final Boolean nestedCobol) {
		set(NESTED_COBOL, nestedCobol == null ? null : nestedCobol.toString());
	}

	public void setSplitCobolCode(final Boolean splitCobolCode) {
		set(SPLIT_COBOL_CODE, splitCobolCode == null ? null : splitCobolCode.toString());
	}

	public void setSplitCobolCodeByProgram(final Boolean splitCobolCodeByProgram) {
		set(SPLIT_COBOL_CODE_BY_PROGRAM, splitCobolCodeByProgram == null ? null : splitCobolCodeByProgram.toString());
	}

	public void setCobolLineLimit(final Integer cobolLineLimit) {
		set(COBOL_LINE_LIMIT, cobolLineLimit == null ? null : String.valueOf(cobolLineLimit));
	}

	public void setCobolCopybookPrefix(final String cobolCopybookPrefix) {
		set(COBOL_COPYBOOK_PREFIX, cobolCopybookPrefix);
	}

	/**
	 * Returns the absolute path of the DLL file with the configured name inside the given directory.
	 */
	public String getDllAbsolutePath(final String deploymentDir) {
		// new File joins the two names and getAbsolutePath resolves a relative deploymentDir
		// against the working directory, so "out" and "gen.dll" give "<working dir>/out/gen.dll";
		// a null DLL name makes the File constructor throw NullPointerException.
		return new File(deploymentDir, getDllName()).getAbsolutePath();
	}

	public String getCodePath(final String deploymentDir) {
		// With package "a.b.c" the result is deploymentDir/a/b/c made absolute; with no package
		// the empty child leaves just the absolute deploymentDir.
		return new File(deploymentDir, getPackagePath()).getAbsolutePath();
	}

	/**
	 * Returns the relative directory path derived from the source package name, or an empty string if none is set.
	 */
	public String getPackagePath() {
		// Every '.' becomes the platform separator, so "a.b.c" becomes "a/b/c" on Unix and "a\b\c"
		// on Windows.
		return getSourcePackageName() == null ? "" : getSourcePackageName().replace('.', File.separatorChar);
	}

}
