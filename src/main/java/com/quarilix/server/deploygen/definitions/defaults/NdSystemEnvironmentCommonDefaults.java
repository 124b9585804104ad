/*
 * Marks requestDomainType and reply as unused for system environment definitions; all other
 * attributes, along with all defaults and valid values, keep the superclass behavior.
 */
package com.quarilix.server.deploygen.definitions.defaults;

public class NdSystemEnvironmentCommonDefaults extends NdConfigDefinitionDefaultsImpl {

    @Override
    public Boolean uses(String attrName, NdConfigDefaultsContext context) {
        if ("requestDomainType".equals(attrName) || "reply".equals(attrName)){
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }
}
