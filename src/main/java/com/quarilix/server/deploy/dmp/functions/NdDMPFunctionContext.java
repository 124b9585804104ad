/*
 * Holds the DMP function context received by init so it can be passed as a trailing service
 * argument into rule execution.
 */
package com.quarilix.server.deploy.dmp.functions;

import com.fico.dmp.functions.DMPFunctionContext;

public class NdDMPFunctionContext {


    private DMPFunctionContext dmpFunctionContext;

    public void setDMPFunctionContext(DMPFunctionContext functionContext) {
        this.dmpFunctionContext = functionContext;
    }

    public DMPFunctionContext getDMPFunctionContext() {
        return dmpFunctionContext;
    }


}
