/*
 * Gives static access to the MTS object context of the current call, letting callers vote to
 * commit or abort its transaction, or print the context for diagnosis. Each public method looks
 * the context up, acts only if one exists, and releases its COM reference before returning, so
 * without a context they do nothing beyond printing a message.
 */
package com.quarilix.server.deploy.mts;

import com.ms.com.ComFailException;
import com.ms.com.ComLib;
import com.ms.mtx.Context;
import com.ms.mtx.IObjectContext;

public class NdMtsContext {

    static IObjectContext getCurrentObjectContext() {
        IObjectContext ctx = null;

        try {
        // A failure with this HRESULT is treated as "no object context".
        ctx = Context.getObjectContext();
        } catch(ComFailException ex) {
            // Any other failure propagates unchanged to the caller of setAbort, setComplete or
            // dumpContextInfo.
            if(ex.getHResult() != -2147467262) {
                // Nope, not the exception we were expecting...
                throw ex;
            }
        }
        return ctx;
    }

    public static void setAbort() {
        IObjectContext ctx = getCurrentObjectContext();
        if(ctx != null) {
            ctx.SetAbort();
            // Released here so the reference from each lookup is not held past the call.
            ComLib.release(ctx);
        }
    }


    public static void setComplete() {
        IObjectContext ctx = getCurrentObjectContext();
        if(ctx != null) {
            ctx.SetComplete();
            ComLib.release(ctx);
        }
    }


    public static void dumpContextInfo() {
        IObjectContext ctx = getCurrentObjectContext();
        if(ctx != null) {
            System.err.println(NdStrings.formatMessage("GotContext", ctx));
            ComLib.release(ctx);
        } else
            System.err.println(NdStrings.getMessage("NoObjectContext"));
    }
}
