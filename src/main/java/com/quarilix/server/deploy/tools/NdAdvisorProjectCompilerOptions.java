package com.quarilix.server.deploy.tools;

import com.quarilix.server.config.NdServiceCodeGeneratorConfig;
import com.quarilix.server.rules.NdServerRulesAgent;

/**
 * Class that allows setting various options related to the compilation of a project.
 *
 * @see com.quarilix.server.deploy.tools.NdAdvisorProjectCompiler
 */
public class NdAdvisorProjectCompilerOptions {

    /**
     * Fields not set in the constructor default to false, null or 0.
     */
    private boolean generateCodeEnabled;
    private String generateCodeFactory;
    private boolean useSystemScript;
    private int serializationMode;
    private boolean removeUnusedExternalClassesEnabled;
    private boolean keepUnusedExplicitImportsEnabled;
    private boolean isVerbose;
    private boolean showWarnings;
    private boolean compiledTraceEnabled;
    private boolean useServerBuiltIns;
    private boolean isNativeDebugInfoEnabled;
    private boolean firstInternalOption, secondInternalOption;
    private boolean remoteDebuggingEnabled;
    private NdServiceCodeGeneratorConfig codeGeneratorConfig;

    private int generatorFlags;

     /**
     * Create a default instance of the class.
     */
    public NdAdvisorProjectCompilerOptions() {
        // Only these four options start enabled, and serializationMode starts at
        // SERIALIZATION_JAVA. Code generation, verbose output, tracing, native debug info and
        // remote debugging start disabled.
        removeUnusedExternalClassesEnabled = true;
        useSystemScript = true;
        showWarnings = true;
        useServerBuiltIns = true;
        serializationMode = NdServerRulesAgent.SERIALIZATION_JAVA;
    }

    /**
     * Returns whether code generation is enabled for the project.
     * @return true if code will be generated.
     */
    public boolean isGenerateCodeEnabled() {
        return generateCodeEnabled;
    }

    /**
     * Turns on the code generation for the project.
     * @param generateCode true if code will be generated.
     */
    public void setGenerateCodeEnabled(boolean generateCode) {
        // Independent of generateCodeFactory; setting one does not change the other.
        this.generateCodeEnabled = generateCode;
    }

    /**
     * Return the class name of the factory that will be used for code generation.
     *
     * @return the class name of the code generator factory
     */
    public String getGenerateCodeFactory() {
        return generateCodeFactory;
    }

    /**
     * Sets the class name of the factory that will be used for code generation.
     * @param generateCodeFactoryClass the class name of the code generator factory
     */
    public void setGenerateCodeFactory(String generateCodeFactoryClass) {
        // Stored as a plain class name. Nothing here checks that it names a loadable class.
        this.generateCodeFactory = generateCodeFactoryClass;
    }

    /**
     * True if the system script should be used for the compilation.
     * @return true if the system script should be used for the compilation
     */
    public boolean useSystemScript() {
        // Defaults to true.
        return  useSystemScript;
    }

    /**
     * Sets whether the system script should be used for the compilation.
     * @param useSystemScript whether the system script should be used for the compilation.
     */
    public void setUseSystemScript(boolean useSystemScript) {
        this.useSystemScript = useSystemScript;
    }

    /**
     * Returns the serialization mode.
     * @return the serialization mode
     */
    public int getSerializationMode() {
        return serializationMode;
    }

    /**
     * Sets the serialization mode.
     * @param serializationMode the serialization mode
     */
    public void setSerializationMode(int serializationMode) {
        // No range check is made; any int is stored as given.
        this.serializationMode = serializationMode;
    }

    /**
     * Returns true if unused external classes should be removed after compilation.
     * @return true if unused external classes should be removed
     */
    public boolean isRemoveUnusedExternalClassesEnabled() {
        // Defaults to true.
        return removeUnusedExternalClassesEnabled;
    }

    /**
     * Should unused external classes be removed after compilation.
     * @param removeUnusedExternalClasses true if unused external classes should be removed.
     */
    public void setRemoveUnusedExternalClassesEnabled(boolean removeUnusedExternalClasses) {
        this.removeUnusedExternalClassesEnabled = removeUnusedExternalClasses;
    }

    /**
     * Returns true if unused explicit imports should be kept after compilation.
     * @return true if unused explicit imports should be kept.
     */
    public boolean isKeepUnusedExplicitImportsEnabled() {
        // Defaults to false.
        return keepUnusedExplicitImportsEnabled;
    }

    /**
     * Should unused explicit imports be kept after compilation.
     * @param keepUnusedExplicitImports true if unused explicit imports should be kept.
     */
    public void setKeepUnusedExplicitImportsEnabled(boolean keepUnusedExplicitImports) {
        this.keepUnusedExplicitImportsEnabled = keepUnusedExplicitImports;
    }

    /**
     * Should warning messages be shown.
     * @return true if warnings should be shown.
     */
    public boolean showWarnings() {
        // Defaults to true.
        return showWarnings;
    }

    /**
     * Should warning messages be shown.
     * @param showWarnings should warning messages be shown
     */
    public void setShowWarningsEnabled(boolean showWarnings) {
        // Pairs with showWarnings(). The names do not follow the is/set pattern, so bean
        // introspection will not match them.
        this.showWarnings = showWarnings;
    }

    /**
     * Returns true if verbose messages for the project compilation should be output.
     * @return true if verbose messages should be output
     */
    public boolean isVerbose() {
        // Defaults to false.
        return isVerbose;
    }

    /**
     * Sets the flag for outputting verbose messages for the project compilation.
     * @param verbose should verbose messages be output
     */
    public void setVerbose(boolean verbose) {
        this.isVerbose = verbose;
    }

    /**
     * Returns true if the compiled code should be traced.
     * @return true if the compiled code should be traced
     */
    public boolean isCompiledTraceEnabled() {
        // Defaults to false.
        return compiledTraceEnabled;
    }

    /**
     * Sets whether the compiled code should be traced.
     * @param compiledTrace should compiled code be traced
     */
    public void setCompiledTraceEnabled(boolean compiledTrace) {
        this.compiledTraceEnabled = compiledTrace;
    }

    /**
     * Returns true if the project should be compiled using the server builtins.
     * @return true if server builtins should be used for the compilation
     */
    public boolean useServerBuiltIns() {
        // Defaults to true.
        return useServerBuiltIns;
    }

    /**
     * Sets whether the project should be compiled using the server builtins.
     * @param useServerBuiltIns true if server builtins should be used for the compilation
     */
    public void setUseServerBuiltIns(boolean useServerBuiltIns) {
        this.useServerBuiltIns = useServerBuiltIns;
    }

    /**
     * Returns whether native debug information should be included.
     * @return true if native debug info should be included
     */
    public boolean isNativeDebugInfoEnabled() {
        // Defaults to false.
        return isNativeDebugInfoEnabled;
    }

    /**
     * Sets whether native debug information should be included.
     * @param isNativeDebuggingEnabled true if native debug info should be included
     */
    public void setNativeDebugInfoEnabled(boolean isNativeDebuggingEnabled) {
        this.isNativeDebugInfoEnabled = isNativeDebuggingEnabled;
    }

    /**
     * Returns the code generator configuration.
     * @return the code generator configuration
     * @see com.quarilix.server.config.NdServiceCodeGeneratorConfig
     */
    public NdServiceCodeGeneratorConfig getCodeGeneratorConfig() {
        // Null unless set; the constructor does not create one.
        return this.codeGeneratorConfig;
    }

    /**
     * Sets the code generator configuration.
     * @param codeGeneratorConfig the code generator configuration
     * @see com.quarilix.server.config.NdServiceCodeGeneratorConfig
     */
    public void setCodeGeneratorConfig(NdServiceCodeGeneratorConfig codeGeneratorConfig) {
        // The reference is stored directly, and null clears the configuration.
        this.codeGeneratorConfig = codeGeneratorConfig;
    }

    /**
     * For internal use only.
     */
    boolean isExternalNativeContainerEnabled() {
        // Package-private, so only code in this package can read or change the internal flags.
        // Both default to false.
        return firstInternalOption;
    }

    /**
     * For internal use only.
     */
    void setExternalNativeContainerEnabled(boolean internalFlag) {
        this.firstInternalOption = internalFlag;
    }

    /**
     * For internal use only.
     */
    boolean isExternalNativeContainerSourceIncluded() {
        return secondInternalOption;
    }

    /**
     * For internal use only.
     */
    void setExternalNativeContainerSourceIncluded(boolean internalFlag) {
        this.secondInternalOption = internalFlag;
    }

    /**
     * Returns whether remote debugging is enabled.
     * @return true if remote debugging is enabled.
     */
    public boolean isRemoteDebuggingEnabled() {
        // Defaults to false.
        return this.remoteDebuggingEnabled;
    }

    /**
     * Sets whether remote debugging is enabled.
     * @param isRemoteDebuggingEnabled true to enable remote debugging
     */
    public void setRemoteDebuggingEnabled(boolean isRemoteDebuggingEnabled) {
        this.remoteDebuggingEnabled = isRemoteDebuggingEnabled;
    }
}
