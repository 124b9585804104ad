/*
 * Builds NdPromItemExtractor objects through the inherited NdFactory instantiation. Each call puts
 * the given config item before the factory's stored constructor arguments, creates the instance,
 * and then puts the stored arguments back.
 */
package com.quarilix.server.innovator;

import com.quarilix.server.config.NdConfigItem;
import com.quarilix.server.config.NdFactory;
import com.quarilix.template.repository.deploy.NdPromItemExtractor;

public class NdPromItemExtractorFactory extends NdFactory {
    public NdPromItemExtractorFactory() {
        // The cast selects the String constructor, so the class name is null and the argument
        // array is empty.
        this((String)null);
    }

    public NdPromItemExtractorFactory(String className) {
        this(className, new Object[0]);
    }

    public NdPromItemExtractorFactory(String className, Object[] constructorArgument) {
        super(className, constructorArgument);
    }

    /**
     * Synchronized because the shared argument array is swapped out for a moment, so concurrent
     * calls could otherwise build with each other's config item.
     */
    public synchronized NdPromItemExtractor newItemExtractor(NdConfigItem configItem) {
        Object[] savedMeArgument = this.getJavaMethodArg();
        // For example, stored arguments {a, b} become {configItem, a, b}.
        Object[] iExctrConArg = new Object[savedMeArgument.length + 1];
        iExctrConArg[0] = configItem;
        System.arraycopy(savedMeArgument, 0, iExctrConArg, 1, savedMeArgument.length);
        this.setJavaMethodArg(iExctrConArg);

        NdPromItemExtractor extractor;
        try {
            extractor = (NdPromItemExtractor)this.newInstance();
        } finally {
            // Runs even if newInstance throws, so later calls never inherit this config item.
            this.setJavaMethodArg(savedMeArgument);
        }

        return extractor;
    }
}
