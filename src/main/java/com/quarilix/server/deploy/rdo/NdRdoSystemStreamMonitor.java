/*
 * Listens for flushes of a string writer and logs each non-empty flush prefixed with the server's
 * identifier.
 */
package com.quarilix.server.deploy.rdo;

import com.quarilix.server.base.NdServer;
import com.quarilix.system.NdStringWriterEvent;
import com.quarilix.system.NdStringWriterListener;
import com.brokat.twister.BStdLib;

public class NdRdoSystemStreamMonitor implements NdStringWriterListener {

    private String serverId;
    
    public NdRdoSystemStreamMonitor(NdServer server) {
        serverId = server.getServerId().getIdentifierString();
    }
    
    public void onFlush(NdStringWriterEvent event) {
        String contents = event.getContents();
        
        // Empty flushes log nothing; otherwise, server id S1 and contents hello log as S1 hello.
        if (contents.length() > 0) {
            contents = serverId + " " + contents; //$NON-NLS-1$
            BStdLib.log(contents);            
        }
    }
}
