package com.quarilix.server.deploy;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceSessionInitializationInfo;
import com.quarilix.server.base.NdServiceSessionTraceFilter;
import com.quarilix.server.config.NdServiceSessionTraceFilterFactory;

/// An appropriate trace session filter for a given context client ID,
/// fed by a NdServiceSessionTraceFilterFactory.
/// When no IDs are configured, tracing is allowed on any session.
public class NdDefaultServiceSessionTraceFilter implements
                                    NdServiceSessionTraceFilter
{
    public NdDefaultServiceSessionTraceFilter(NdServer server,
                                              NdService service,
                                              NdServiceSessionTraceFilterFactory traceFilterFactory)
    {
        this.traceFilterFactory = traceFilterFactory;
    }

    /// Determines whether or not tracing has been requested on the
    /// service
    ///
    /// @param initializationInfo  The data for the session being initialized
    @Override
    public boolean isTracingRequested(NdServiceSessionInitializationInfo
                                                 initializationInfo )
    {
        // Tracing needs a client context match and, for stateless sessions only, an entry point
        // match as well. A null list allows all sessions, while an empty array allows none.
        boolean isClientContextRequested = false;
        String[] traceClientContexts =
                traceFilterFactory.getTraceClientContextId();

        if (traceClientContexts == null)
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
            // A null client context ID never matches a configured list, so such sessions are not
            // traced.
            if (clientContext != null)
            {
                for (int i = 0;
                     (!isClientContextRequested) &&
                     (i < traceClientContexts.length); i++)
                {
                    // The match is exact and case-sensitive. Null entries in the array never
                    // match.
                    if (clientContext.equals(traceClientContexts[i]))
                    {
                        // If client context ID passed in was found,
                        // then allow tracing on this session.
                        isClientContextRequested = true;
                        break;
                    }
                }
            }
        }

        // Only stateless sessions are filtered by entry point
        boolean isEntryPointRequested = true;
        // Non-stateless sessions pass on their client context alone. The entry point check is
        // skipped when the client context failed, since the result is false anyway.
        if (isClientContextRequested &&
                (initializationInfo instanceof
                        NdStatelessServiceSessionInitializationInfo))
        {
            NdStatelessServiceSessionInitializationInfo statelessInfo =
                    (NdStatelessServiceSessionInitializationInfo)initializationInfo;
            String[] traceEntryPointIds =
                    traceFilterFactory.getTraceEntryPointId();
            if (traceEntryPointIds == null)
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
                         (i < traceEntryPointIds.length); i++)
                    {
                        if (entryPointId.equals(traceEntryPointIds[i]))
                        {
                            // If EntryPointId ID passed in was found,
                            // then allow tracing on this session.
                            isEntryPointRequested = true;
                            break;
                        }
                    }
                }
            }
        }
        return isClientContextRequested && isEntryPointRequested;
    }

    private NdServiceSessionTraceFilterFactory traceFilterFactory;
}
