package com.quarilix.server.qdeployer.filegen;

import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.NdPromItemExtractor;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

/**
 *
 * A class used to extract information about a computation project, for the
 * purpose of generating files used to deploy the computation project.
 * This class is used for J2EE (EJB) deployment.
 */
public class NdQDeployerEJBExtractor extends NdQDeployerJavaExtractor
    {
    /**
     * Constructs a new NdQDeployerEJBExtractor, with the specified properties.
     * This form of the constructor should be used if no item extractor is
     * available (e.g. if the extractor is being used to extract information
     * about deployed projects).
     * @param project An NdPromRulesProject to use for extraction.
     * @param extractionUtil An NdRomSchemaSupport to use for extraction.
     * @param preExistingRulesProject The full path to a rules project containing
     *   all functionals used by the entry points in the configuration - this
     *   rules project will be used (instead of the current one) to determine
     *   signatures for the methods used by entry points.
     * @throws NdRomException Thrown if any errors are encountered during
     *  extraction.
     */
    public NdQDeployerEJBExtractor(NdPromRulesProject project,
	    NdRomSchemaSupport extractionUtil,
            String preExistingRulesProject) throws NdRomException
            {
        // All arguments go unchanged to NdQDeployerJavaExtractor. This class adds no extraction
        // behaviour of its own, so EJB extraction is the same as Java extraction, including the
        // use of preExistingRulesProject for method signatures.
        super(project,extractionUtil,preExistingRulesProject);
        }

    /**
     * Constructs a new NdQDeployerEJBExtractor, with the specified properties.
     * This form of the constructor should be used if a custom item extractor
     * is available (i.e. if there is additional information available for the
     * built-in xlg types).
     * @param project An NdPromRulesProject to use for extraction.
     * @param extractionUtil An NdRomSchemaSupport to use for extraction.
     * @param preExistingRulesProject The full path to a rules project containing
     *   all functionals used by the entry points in the configuration - this
     *   rules project will be used (instead of the current one) to determine
     *   signatures for the methods used by entry points.
     * @param itemExtractor A custom NdPromItemExtractor to use.
     * @throws NdRomException Thrown if any errors are encountered during
    *  extraction.
     */
        public NdQDeployerEJBExtractor(NdPromRulesProject project,
        NdRomSchemaSupport extractionUtil,
        String preExistingRulesProject,
        NdPromItemExtractor itemExtractor) throws NdRomException
            {
        // Same as the other constructor, but the custom item extractor is also passed on to
        // NdQDeployerJavaExtractor, which then uses it for the additional type information during
        // extraction.
        super(project, extractionUtil, preExistingRulesProject, itemExtractor);
            }

    }
