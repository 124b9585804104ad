package com.quarilix.server.deploy;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceSessionDebugFilter;
import com.quarilix.server.base.NdServiceSessionInitializationInfo;
import com.quarilix.server.config.NdServiceSessionDebugFilterFactory;

/// An appropriate debug session filter for a given context client ID,
/// fed by a NdServiceSessionDebugFilterFactory.
/// When no IDs are configured, debugging is allowed on any session.
public class NdDefaultServiceSessionDebugFilter implements NdServiceSessionDebugFilter
{
    public NdDefaultServiceSessionDebugFilter(NdServer server,
                                              NdService service,
                                              NdServiceSessionDebugFilterFactory debugFilterFactory)
    {
        this.debugFilterFactory = debugFilterFactory;
    }

    /// Determines whether or not the given service is to be debugged.
    @Override
    public boolean isDebuggingRequested(NdServiceSessionInitializationInfo
                                                 initializationInfo)
    {
        // A session passes only if its client context ID matches and, for stateless sessions, its
        // entry point ID matches too. A null list allows everything, but an empty array matches
        // nothing.
        boolean isClientContextRequested = false;
        String[] debugClientContexts =
                debugFilterFactory.getDebugClientContextId();
        if (debugClientContexts == null)
        {
            // If client context has been declared null, all contexts
            // are allowed.
            isClientContextRequested = true;
        }
        else
        {
            // Look for the client context in the array of available
            // client context IDs
            String clientContext = initializationInfo.getClientContextId();
            // A null client context ID never matches, so such sessions are not debugged whenever
            // client context IDs are configured.
            if (clientContext != null)
            {
                for (int i = 0;
                     (!isClientContextRequested) &&
                     (i < debugClientContexts.length); i++)
                {
                    // The match is exact and case-sensitive. Null entries in the array never
                    // match.
                    if (clientContext.equals(debugClientContexts[i]))
                    {
                        // If client context ID passed in was found,
                        // then allow debugging on this session.
                        isClientContextRequested = true;
                        break;
                    }
                }
            }
        }

        // Only stateless sessions are filtered by entry point
        boolean isEntryPointRequested = true;
        // Sessions that are not stateless skip the entry point check and pass on their client
        // context alone. The check is also skipped when the client context already failed, since
        // the result is false anyway.
        if (isClientContextRequested &&
                initializationInfo instanceof NdStatelessServiceSessionInitializationInfo)
        {
            NdStatelessServiceSessionInitializationInfo statelessInfo =
                    (NdStatelessServiceSessionInitializationInfo)initializationInfo;
            String[] debugEntryPointIds =
                    debugFilterFactory.getDebugEntryPointId();
            if (debugEntryPointIds == null)
            {
                // If EntryPointIds has been declared null, all
                // EntryPointIds are allowed.
                isEntryPointRequested = true;
            }
            else
            {
                isEntryPointRequested = false;
                // Look for the EntryPointId in the array of available
                // EntryPointIds
                String entryPointId = statelessInfo.getEntryPointId();
                // A stateless session with a null entry point ID fails whenever entry point IDs
                // are configured.
                if (entryPointId != null)
                {
                    for (int i = 0;
                         (!isEntryPointRequested) &&
                         (i < debugEntryPointIds.length); i++)
                    {
                        if (entryPointId.equals(debugEntryPointIds[i]))
                        {
                            // If EntryPointId ID passed in was found,
                            // then allow debugging on this session.
                            isEntryPointRequested = true;
                            break;
                        }
                    }
                }
            }
        }
        return isClientContextRequested && isEntryPointRequested;
    }

    private NdServiceSessionDebugFilterFactory debugFilterFactory;
}
