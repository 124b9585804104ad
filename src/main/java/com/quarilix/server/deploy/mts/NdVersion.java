/*
 * Reports a fixed version string and, when run as a program, prints one line combining a source
 * keyword, a revision keyword and that version.
 */
package com.quarilix.server.deploy.mts;

import java.text.MessageFormat;

public class NdVersion {

    private String version = "1.0"; //$NON-NLS-1$
    
    public String getVersion() {
        return version;
    }
    
    public static void main(String[] argv) {
        NdVersion v = new NdVersion();
        
        String version = v.getVersion();
    
        // MessageFormat puts the revision keyword at {0} and the version field at {1}.
        System.out.println(MessageFormat.format(
            "$Source: /fs1/masters/java/advserver3x/src/com/quarilix/server/deploy/mts/NdVersion.java,v $ {0} Version: {1}", //$NON-NLS-1$
            new Object[] { "$Revision: 1.4.30.1 $", version } //$NON-NLS-1$
            ));
    }
}
