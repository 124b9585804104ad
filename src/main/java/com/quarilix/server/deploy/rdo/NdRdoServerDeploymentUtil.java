/*
 * Helpers for the RDO deployment layer. One builds a deployment context keyed by server class and
 * configuration URL. The other turns a Throwable into a logged message and a failed BAnything
 * carrying the method name and error text.
 */
package com.quarilix.server.deploy.rdo;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploy.NdDefaultServerDeploymentContext;
import com.quarilix.server.deploy.NdServerDeploymentContext;
import com.quarilix.server.local.NdURLServerConfigFactory;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.brokat.twister.BAnything;
import com.brokat.twister.BError;
import com.brokat.twister.BStdLib;

import java.io.Serializable;

public class NdRdoServerDeploymentUtil {

    /**
     * Key identifying a server configuration; two keys are equal only when both the class name and
     * the configuration name match.
     */
    private static class ServerConfigKey implements Serializable {
        
        private String className;
        private String configName;
        
        ServerConfigKey(String className, String configName) {
            this.className = className;
            this.configName = configName;
        }
        
        public int hashCode() {
            // Halving each hash before adding keeps the sum inside int range; for hashes 10 and 7,
            // integer division gives 5 + 3 = 8.
            return className.hashCode() / 2 + configName.hashCode() / 2;
        }
        
        public boolean equals(Object o) {
            boolean equal = false;
            
            if (o instanceof ServerConfigKey) {
                ServerConfigKey configKey = (ServerConfigKey) o;
                equal = 
                    className.equals(configKey.className) &&
                    configName.equals(configKey.configName);
            }
            
            return equal;
        }
        
        public String toString() {
            return NdStrings.format("ServerConfigOfClass", configName, className); //$NON-NLS-1$
        }
    }
    
    public static NdServerDeploymentContext createServerDeploymentContext(String configUrl, String serverClass) throws NdServerException {
        // The key takes the server class first and the URL second, the reverse of this method's
        // parameter order.
        return new NdDefaultServerDeploymentContext(
            new ServerConfigKey(serverClass, configUrl),
            new NdURLServerConfigFactory(configUrl)
            );
    }
    
    public static BAnything handleException(String method, Throwable t) {
        String msg = t.getMessage();

        if (msg == null) {
            // A Throwable without a message falls back to a localized label followed by its
            // toString.
            msg = NdStrings.get("Exception") + t; //$NON-NLS-1$
        }
        
        String stack = NdWrappedExceptionSupport.getStackTrace(t);
        
        BStdLib.log(msg);
        BStdLib.log(stack);
        
        // init is called before the two parameters are added, and failed() then supplies the
        // returned result.
        BError.init();
        BError.addParameter("Method", method); //$NON-NLS-1$
        BError.addParameter("Error", msg); //$NON-NLS-1$
        
        return BError.failed();
    }
}
