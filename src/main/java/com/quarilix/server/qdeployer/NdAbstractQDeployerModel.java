package com.quarilix.server.qdeployer;

import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploygen.NdDeploymentUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * An abstract base class for Q deployer models.
 */
public abstract class NdAbstractQDeployerModel implements NdQDeployerModel {
    /**
     * The boolean that is set to true if in memory deployment generation is enabled (disabled by default).
     */
    private boolean inMemoryDeploymentGenerationEnabled;

    /**
     * Maps entry point IDs and result file names to their entry point configurations, and entry point IDs
     * suffixed with "CLASS_NAME" to the entry point result class names.
     */
    private Map entryPointMap = new HashMap();

    @Override
    public String getInvokerMapperEntryPointResultClassName(String entryPointPrefix) {
        return (String) entryPointMap.get(entryPointPrefix + "CLASS_NAME");
    }

    /**
     * Returns the entry point result template specific to the target language.
     *
     * @return The entry point result file name based on the target language.
     */
    @Override
    public String getInvokerMapperEntryPointResultTemplate() {
        String templateFileName;

        String targetLanguage = getSubConfig().getTargetLanguage();
        if (targetLanguage == null) {
            templateFileName = "PrefixEntryPointResult.java";
        } else if (targetLanguage.equals("J#")) {
            templateFileName = "PrefixEntryPointResult.jsl";
        } else if (targetLanguage.equals("C#")) {
            templateFileName = "PrefixEntryPointResult.cs";
        } else if (targetLanguage.equals("Visual Basic")) {
            templateFileName = "PrefixEntryPointResult.vb";
        } else {
            templateFileName = "PrefixEntryPointResult.java";
        }

        return templateFileName;
    }

    @Override
    public NdDeployRulesServiceEntryPointConfig getServiceEntryPointConfig(String entryPointId) {
        File epFile = new File(entryPointId);
        return (NdDeployRulesServiceEntryPointConfig) entryPointMap.get(epFile.getName());
    }

    /**
     * Registers the entry point config and, if a result file name is given, the result file name and
     * result class name for the entry point.
     *
     * @param config            The entry point config to register.
     * @param resultEPFileName  The file name of the EP result, or null.
     * @param resultEPClassName The class name of the EP result.
     */
    @Override
    public void registerEntryPointResultInfo(NdDeployRulesServiceEntryPointConfig config,
                                             String resultEPFileName,
                                             String resultEPClassName) {
        entryPointMap.put(config.getEntryPointId(), config);

        if (resultEPFileName == null) {
            return;
        }

        entryPointMap.put(resultEPFileName, config);
        entryPointMap.put(config.getEntryPointId() + "CLASS_NAME", resultEPClassName);
    }

    /**
     * Returns a boolean indicating whether or not in memory deployment is enabled (disabled by default).
     *
     * @return True if in memory deployment is enabled.
     */
    @Override
    public boolean isInMemoryDeploymentGenerationEnabled() {
        return inMemoryDeploymentGenerationEnabled;
    }

    /**
     * Sets a boolean indicating whether or not in memory deployment is enabled (disabled by default).
     *
     * @param enable True if in memory deployment is enabled.
     */
    public void setInMemoryDeploymentGenerationEnabled(boolean enable) {
        this.inMemoryDeploymentGenerationEnabled = enable;
    }

    /**
     * Translates a string making it a valid variable name.
     *
     * @param inputString The string to be converted.
     * @return A string representing a valid variable name.
     */
    @Override
    public String convertStringToJavaName(String inputString) {
        return NdDeploymentUtil.convertStringToJavaName(inputString);
    }
}
