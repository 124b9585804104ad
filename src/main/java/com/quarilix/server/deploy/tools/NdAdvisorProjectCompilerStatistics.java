package com.quarilix.server.deploy.tools;

import com.quarilix.codegen.NdDiagnostic;

/**
 * Diagnostic object that contains statistics information about the compilation of an Advisor project,
 * including the number of rules and entities.
 * 
 * @see com.quarilix.server.deploy.tools.NdAdvisorProjectCompiler
 */
public class NdAdvisorProjectCompilerStatistics implements NdDiagnostic {

    /**
     * Both counts are fixed at construction, since the class has no setters.
     */
    private int numRules;
    private int numEntities;

    NdAdvisorProjectCompilerStatistics(int numRules, int numEntities) {
        this.numRules = numRules;
        this.numEntities = numEntities;
    }

    /**
     * Type of the information, which is always the information type.
     * @see com.quarilix.server.deploy.tools.NdAdvisorProjectCompilerDiagnostic#getType()
     */
    @Override
    public int getType() {
        // Always 3, the type NdAdvisorProjectCompilerDiagnostic assigns to severities other than 1
        // and 2.
        return 3;
    }

    /**
     * The statistics message text.
     * @return statistics message text
     */
    @Override
    public String getMessage() {
        // Rebuilt on every call from the two counts, rules first and then entities.
        return NdStrings.formatMessageWith2Args("CompilationStatistics", new Integer(numRules), new Integer(numEntities));
    }

    /**
     * The number of rules in the project.
     * @return number of rules
     */
    public int getNumRules() {
        return numRules;
    }

    /**
     * The number of entities in the project.
     * @return number of entities
     */
    public int getNumEntities() {
        return numEntities;
    }

}
