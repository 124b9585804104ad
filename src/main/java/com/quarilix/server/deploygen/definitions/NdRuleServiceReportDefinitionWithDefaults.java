/*
 * Wraps an existing report definition as its delegate and attaches one shared defaults chain, so
 * attributes the delegate leaves unset can resolve through common rule-service defaults. copyFrom
 * writes into the delegate, and createWithDefaults returns the wrapper itself.
 */
package com.quarilix.server.deploygen.definitions;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.definitions.defaults.NdChainedConfigDefinitionDefaults;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaults;
import com.quarilix.server.deploygen.definitions.defaults.NdRuleServiceDefinitionCommonDefaults;

class NdRuleServiceReportDefinitionWithDefaults extends
        NdRuleServiceReportDefinition {

    /**
     * Shared by every wrapper; the primary and the fallback lookup both return the same
     * common-defaults object whatever the attribute name or context.
     */
    private static final NdConfigDefinitionDefaults DEFAULTS = new NdChainedConfigDefinitionDefaults() {

        private final NdConfigDefinitionDefaults commonDefaults = new NdRuleServiceDefinitionCommonDefaults();

        @Override
        protected NdConfigDefinitionDefaults getFallbackDefaults(
                String attributeName, NdConfigDefaultsContext context) {

            return commonDefaults;
        }

        @Override
        protected NdConfigDefinitionDefaults getPrimaryDefaults(
                String attributeName, NdConfigDefaultsContext context) {

            return commonDefaults;
        }

    };

    /**
     * The delegate keeps the values; attributes it leaves unset fall back to the defaults.
     */
    protected NdRuleServiceReportDefinitionWithDefaults(
            NdRuleServiceReportDefinition delegate,
            NdConfigDefaultsContext defaultContext) {
        // The protected base constructor skips initDefaults, so no constructor defaults are
        // written over the delegate's state.
        super(delegate);
        setDefaultsContext(defaultContext);
        setDefaults(DEFAULTS);
    }

    @Override
    public NdRuleServiceReportDefinition createWithDefaults(NdConfigDefaultsContext context) {
        // The wrapper already carries defaults, so the context argument is not read and no new
        // object is made.
        return this;
    }

    private NdRuleServiceDefinition getRuleServiceDefinition() {
        return (NdRuleServiceDefinition) getDelegate();
    }

    @Override
    public void copyFrom(NdConfigDefinition source)
            throws NdConfigurationException {
        // Skips the base copyFrom on the wrapper, so the copied values land in the delegate.
        getDelegate().copyFrom(source);
    }

    @Override
    public NdConfigDefinition createCopy() throws NdConfigurationException {
        return ((NdRuleServiceReportDefinition) super.createCopy()).createWithDefaults(null);
    }

}
