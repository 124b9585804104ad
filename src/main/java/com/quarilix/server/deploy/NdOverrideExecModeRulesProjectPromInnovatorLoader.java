package com.quarilix.server.deploy;

import com.quarilix.engines.rules.ExecutionModeDefaults;
import com.quarilix.engines.rules.NdClass;
import com.quarilix.engines.rules.NdExecutionModeOptions;
import com.quarilix.rma.NdRMAException;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.deploy.dmp.UploadRulesSupport;
import com.quarilix.server.innovator.NdInnovatorRepositoryAccessorFactory;
import com.quarilix.server.rules.NdRulesProjectPromInnovatorLoader;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;

import java.io.Serializable;

/**
 * Rules loader that switches a Rules Project to compiled execution mode when the project requests a compiled mode
 * override.
 */

public class NdOverrideExecModeRulesProjectPromInnovatorLoader
        extends NdRulesProjectPromInnovatorLoader {
    /**
     * Constructor using NdServiceConfig and the target NdInnovatorRepositoryAccessorFactory from which the Rules Projects
     * will be retrieved. The dispatch mode for the target rule service is specified as well.
     *
     * @param config                            - Service configuration used for the rule service
     * @param dispatchMode                      - Dispatch mode for the rule service
     * @param accessorFactory                   - The <code>NdInnovatorRepositoryAccessorFactory</code> instance to use to remotely retrieve
     *                                          Rules Projects from
     */
    public NdOverrideExecModeRulesProjectPromInnovatorLoader(NdServiceConfig config,
                                                             String dispatchMode,
                                                             NdInnovatorRepositoryAccessorFactory accessorFactory) {
        // Each constructor only forwards to the matching superclass constructor. The override
        // behaviour comes entirely from getOverrideExecutionModeOptions.
        super(config, dispatchMode, accessorFactory);
    }

    /**
     * Constructor using NdServiceConfig and the target NdInnovatorRepositoryAccessorFactory from which the Rules Projects
     * will be retrieved. The dispatch mode for the target rule service is specified as well, together with the
     * combination naming separator.
     *
     * @param config                     - Service configuration used for the rule service
     * @param dispatchMode               - Dispatch mode for the rule service
     * @param combinationNameSeparator   - The string to be used as separator between name tokens in the
     *                                   rule service name when combination naming is used
     * @param accessorFactory            - The <code>NdInnovatorRepositoryAccessorFactory</code> to use to remotely retrieve
     *                                   the rules projects
     */
    public NdOverrideExecModeRulesProjectPromInnovatorLoader(NdServiceConfig config,
                                                             String dispatchMode,
                                                             String combinationNameSeparator,
                                                             NdInnovatorRepositoryAccessorFactory accessorFactory) {
        super(config, dispatchMode, combinationNameSeparator, accessorFactory);
    }

    /**
     * Constructor using NdDeploymentManagerConfig and the target NdInnovatorRepositoryAccessorFactory from which the Rules
     * Projects will be retrieved. The dispatch mode for the target deployment manager service is specified as well.
     *
     * @param config                               - Deployment Manager configuration used to load rules
     * @param dispatchMode                         - Dispatch mode for the deployment manager
     * @param accessorFactory                      - The <code>NdInnovatorRepositoryAccessorFactory</code> to use to remotely retrieve
     *                                             the rules projects
     */
    public NdOverrideExecModeRulesProjectPromInnovatorLoader(NdDeploymentManagerConfig config,
                                                             String dispatchMode,
                                                             NdInnovatorRepositoryAccessorFactory accessorFactory) {
        super(config, dispatchMode, accessorFactory);
    }

    /**
     * Constructor using NdDeploymentManagerConfig and the target NdInnovatorRepositoryAccessorFactory from which the Rules
     * Projects will be retrieved. The dispatch mode for the target deployment manager service is specified as well,
     * together with the combination naming separator.
     *
     * @param config                   - Deployment Manager configuration used to load rules
     * @param dispatchMode             - Dispatch mode for the deployment manager
     * @param combinationNameSeparator - The string to be used as separator between name tokens in the
     *                                 deployment manager service name when combination naming is used
     * @param accessorFactory          - The <code>NdInnovatorRepositoryAccessorFactory</code> to use to remotely retrieve
     *                                 the rules projects
     */
    public NdOverrideExecModeRulesProjectPromInnovatorLoader(NdDeploymentManagerConfig config,
                                                             String dispatchMode,
                                                             String combinationNameSeparator,
                                                             NdInnovatorRepositoryAccessorFactory accessorFactory) {
        super(config, dispatchMode, combinationNameSeparator, accessorFactory);
    }

    /**
     * Snapshot of a project's execution mode options with the SRL class default replaced. Values
     * are copied at construction, so later changes to the source options are not seen here.
     */
    private final static class OverrideExecutionModeOptions
            implements NdExecutionModeOptions, Serializable {
        OverrideExecutionModeOptions(NdExecutionModeOptions ndExecutionModeOptions,
                                     boolean useCompiledExecutionModeByDefault) {

            // A null source options object makes this constructor throw NullPointerException on
            // its first getter call.
            this.useCompiledExecutionModeByDefault = useCompiledExecutionModeByDefault;

            ruleSetDefaultExecutionMode =
                    ndExecutionModeOptions.getRuleSetDefaultExecutionMode();
            functionDefaultExecutionMode =
                    ndExecutionModeOptions.getFunctionDefaultExecutionMode();
            eventRuleDefaultExecutionMode =
                    ndExecutionModeOptions.getEventRuleDefaultExecutionMode();
            decisionTableDefaultExecutionMode =
                    ndExecutionModeOptions.getDecisionTableDefaultExecutionMode();
            decisionTreeDefaultExecutionMode =
                    ndExecutionModeOptions.getDecisionTreeDefaultExecutionMode();
            decisionGraphDefaultExecutionMode =
                    ndExecutionModeOptions.getDecisionGraphDefaultExecutionMode();
            scoreModelDefaultExecutionMode =
                    ndExecutionModeOptions.getScoreModelDefaultExecutionMode();
            // Only the SRL class mode is derived from the flag, and the source's own SRL class
            // default is ignored. With the flag true, it is KEYWORD_COMPILED even if the source
            // said interpreted.
            srlClassDefaultExecutionMode =
                    useCompiledExecutionModeByDefault ? NdClass.KEYWORD_COMPILED : NdClass.KEYWORD_INTERPRETED;

            // The sequential mode optimization values are copied unchanged.
            decisionTableDefaultSequentialModeOptimization =
                    ndExecutionModeOptions.getDecisionTableDefaultSequentialModeOptimization();
            decisionTreeDefaultSequentialModeOptimization =
                    ndExecutionModeOptions.getDecisionTreeDefaultSequentialModeOptimization();
            decisionGraphDefaultSequentialModeOptimization =
                    ndExecutionModeOptions.getDecisionGraphDefaultSequentialModeOptimization();
            scoreModelDefaultSequentialModeOptimization =
                    ndExecutionModeOptions.getScoreModelDefaultSequentialModeOptimization();

        }

        public boolean getUseCompiledExecutionModeByDefault() {
            return useCompiledExecutionModeByDefault;
        }

        /**
         * This setter changes only the flag. srlClassDefaultExecutionMode keeps the value chosen
         * in the constructor unless set directly.
         */
        public void setUseCompiledExecutionModeByDefault(boolean useCompiledExecutionModeByDefault) {
            this.useCompiledExecutionModeByDefault =
                    useCompiledExecutionModeByDefault;
        }

        public String getRuleSetDefaultExecutionMode() {
            return ruleSetDefaultExecutionMode;
        }

        public void setRuleSetDefaultExecutionMode(String ruleSetDefaultExecutionMode) {
            this.ruleSetDefaultExecutionMode = ruleSetDefaultExecutionMode;
        }

        public String getFunctionDefaultExecutionMode() {
            return functionDefaultExecutionMode;
        }

        public void setFunctionDefaultExecutionMode(String functionDefaultExecutionMode) {
            this.functionDefaultExecutionMode = functionDefaultExecutionMode;
        }

        public String getEventRuleDefaultExecutionMode() {
            return eventRuleDefaultExecutionMode;
        }

        public void setEventRuleDefaultExecutionMode(String eventRuleDefaultExecutionMode) {
            this.eventRuleDefaultExecutionMode = eventRuleDefaultExecutionMode;
        }

        public String getDecisionTableDefaultExecutionMode() {
            return decisionTableDefaultExecutionMode;
        }

        public void setDecisionTableDefaultExecutionMode(String decisionTableDefaultExecutionMode) {
            this.decisionTableDefaultExecutionMode = decisionTableDefaultExecutionMode;
        }

        public String getDecisionTreeDefaultExecutionMode() {
            return decisionTreeDefaultExecutionMode;
        }

        public void setDecisionTreeDefaultExecutionMode(String decisionTreeDefaultExecutionMode) {
            this.decisionTreeDefaultExecutionMode = decisionTreeDefaultExecutionMode;
        }

        public String getDecisionGraphDefaultExecutionMode() {
            return decisionGraphDefaultExecutionMode;
        }

        public void setDecisionGraphDefaultExecutionMode(String decisionGraphDefaultExecutionMode) {
            this.decisionGraphDefaultExecutionMode = decisionGraphDefaultExecutionMode;
        }

        public String getScoreModelDefaultExecutionMode() {
            return scoreModelDefaultExecutionMode;
        }

        public void setScoreModelDefaultExecutionMode(String scoreModelDefaultExecutionMode) {
            this.scoreModelDefaultExecutionMode = scoreModelDefaultExecutionMode;
        }

        public String getSRLClassDefaultExecutionMode() {
            return srlClassDefaultExecutionMode;
        }

        public void setSRLClassDefaultExecutionMode(String srlClassDefaultExecutionMode) {
            this.srlClassDefaultExecutionMode = srlClassDefaultExecutionMode;
        }

        public String getDecisionTableDefaultSequentialModeOptimization() {
            return decisionTableDefaultSequentialModeOptimization;
        }

        public void setDecisionTableDefaultSequentialModeOptimization(String decisionTableDefaultSequentialModeOptimization) {
            this.decisionTableDefaultSequentialModeOptimization =
                    decisionTableDefaultSequentialModeOptimization;
        }

        public String getDecisionTreeDefaultSequentialModeOptimization() {
            return decisionTreeDefaultSequentialModeOptimization;
        }

        public void setDecisionTreeDefaultSequentialModeOptimization(String decisionTreeDefaultSequentialModeOptimization) {
            this.decisionTreeDefaultSequentialModeOptimization =
                    decisionTreeDefaultSequentialModeOptimization;
        }

        public void setDecisionGraphDefaultSequentialModeOptimization(String decisionGraphDefaultSequentialModeOptimization) {
            this.decisionGraphDefaultSequentialModeOptimization = decisionGraphDefaultSequentialModeOptimization;
        }

        public String getDecisionGraphDefaultSequentialModeOptimization() {
            return decisionGraphDefaultSequentialModeOptimization;
        }

        public void setScoreModelDefaultSequentialModeOptimization(String scoreModelDefaultSequentialModeOptimization) {
            this.scoreModelDefaultSequentialModeOptimization = scoreModelDefaultSequentialModeOptimization;
        }

        public String getScoreModelDefaultSequentialModeOptimization() {
            return scoreModelDefaultSequentialModeOptimization;
        }

        /**
         * The constructor assigns every one of these fields, replacing each initial value.
         */
        private boolean useCompiledExecutionModeByDefault = false;

        private String ruleSetDefaultExecutionMode = ExecutionModeDefaults.RULESET_DEFAULT_EXECUTION_MODE;

        private String functionDefaultExecutionMode = ExecutionModeDefaults.FUNCTION_DEFAULT_EXECUTION_MODE;

        private String eventRuleDefaultExecutionMode = ExecutionModeDefaults.EVENT_RULE_DEFAULT_EXECUTION_MODE;

        private String decisionTableDefaultExecutionMode = ExecutionModeDefaults.DECISION_TABLE_DEFAULT_EXECUTION_MODE;

        private String decisionTreeDefaultExecutionMode = ExecutionModeDefaults.DECISION_TREE_DEFAULT_EXECUTION_MODE;

        private String decisionGraphDefaultExecutionMode = ExecutionModeDefaults.DECISION_GRAPH_DEFAULT_EXECUTION_MODE;

        private String scoreModelDefaultExecutionMode = ExecutionModeDefaults.SCORE_MODEL_DEFAULT_EXECUTION_MODE;

        private String srlClassDefaultExecutionMode = ExecutionModeDefaults.SRL_CLASS_DEFAULT_EXECUTION_MODE;

        private String decisionTableDefaultSequentialModeOptimization = "Optimized";

        private String decisionTreeDefaultSequentialModeOptimization = "Optimized";

        private String decisionGraphDefaultSequentialModeOptimization = "Optimized";

        private String scoreModelDefaultSequentialModeOptimization = "Optimized";

    }

    /**
     * The override flag is three-valued: TRUE yields an options object whose SRL class default is
     * compiled, while FALSE or null yields null, meaning no override is requested.
     */
    public static NdExecutionModeOptions createOverrideExecutionModeOptionsIfNeeded(NdPromRulesProject ndPromRulesProject)
            throws NdRomException {

        final boolean useCompiledExecutionModeByDefault;
        try {
            final Boolean overrideCompiledMode = UploadRulesSupport.getProjectCompiledModeOverride(ndPromRulesProject);
            // The null check comes first because auto-unboxing a null Boolean throws
            // NullPointerException.
            useCompiledExecutionModeByDefault = null != overrideCompiledMode && overrideCompiledMode;
        } catch (final NdRMAException e) {
            // The RMA failure is wrapped in NdRomException, the only checked exception this method
            // declares.
            throw new NdRomException(e);
        }

        final OverrideExecutionModeOptions overrideExecutionModeOptions;
        // The flag is always true inside this branch, so the options built here always use
        // compiled SRL class mode.
        if (useCompiledExecutionModeByDefault) {
            overrideExecutionModeOptions =
                    new OverrideExecutionModeOptions(
                            ndPromRulesProject.getProjectAttributes().getExecutionModeOptions(),
                            useCompiledExecutionModeByDefault);
        } else {
            overrideExecutionModeOptions =
                    null;
        }

        return overrideExecutionModeOptions;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.quarilix.server.rules.NdRulesProjectPromInnovatorLoader#getOverrideExecutionModeOptions(com.quarilix.template.repository.NdPromRulesProject)
     */
    protected NdExecutionModeOptions getOverrideExecutionModeOptions(NdPromRulesProject ndPromRulesProject)
            throws NdRomException {

        // The loader and outside callers of the static helper apply the same rule for deciding an
        // override.
        return createOverrideExecutionModeOptionsIfNeeded(ndPromRulesProject);
    }

    private NdLogger logger =
            NdLog4JConsoleFactory.getLogger(this.getClass().getName());

}
