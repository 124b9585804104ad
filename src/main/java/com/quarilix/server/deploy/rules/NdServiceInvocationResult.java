package com.quarilix.server.deploy.rules;

import java.io.Serializable;

/**
 * Pairs the raw result of the functional item with the object the mapper produced from it. With
 * the no-argument constructor both fields start null and can be set independently.
 */
public class NdServiceInvocationResult implements Serializable {

    /**
     * Result produced by the functional item supporting the service.
     */
    private Object boxedFunctionalResult;

    /**
     * Object result following mapper translation. This could be the srl value object or external object.
     */
    private Object mapperResult;

    public NdServiceInvocationResult() {
    }

    public NdServiceInvocationResult(Object boxedFunctional, Object mapperResult) {
        this.boxedFunctionalResult = boxedFunctional;
        this.mapperResult = mapperResult;
    }

    /**
     * Gets the boxed functional result produced by the functional item.
     * @return boxed functional result.
     */
    public Object getBoxedFunctionalResult() {
        return boxedFunctionalResult;
    }

    public void setBoxedFunctionalResult(Object boxedFunctionalResult) {
        this.boxedFunctionalResult = boxedFunctionalResult;
    }

    /**
     * Gets the object returned by the configured object mapper following the result mapping.
     */
    public Object getMapperResult() {
        return mapperResult;
    }

    public void setMapperResult(Object mapperResult) {
        this.mapperResult = mapperResult;
    }
}
