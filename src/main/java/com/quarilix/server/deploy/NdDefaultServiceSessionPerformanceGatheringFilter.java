package com.quarilix.server.deploy;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceSessionInitializationInfo;
import com.quarilix.server.base.NdServiceSessionPerformanceGatheringFilter;
import com.quarilix.server.config.NdServiceSessionPerformanceGatheringFilterFactory;

/// An appropriate performance gathering session filter for a
/// given context client ID, fed by a
/// NdServiceSessionPerformanceGatheringFilterFactory.
/// When no IDs are configured, statistics gathering is
/// allowed on any session.
public class NdDefaultServiceSessionPerformanceGatheringFilter implements NdServiceSessionPerformanceGatheringFilter
{
    public NdDefaultServiceSessionPerformanceGatheringFilter(NdServer server,
                                                             NdService service,
                                                             NdServiceSessionPerformanceGatheringFilterFactory
                                                                     performanceGatheringFilterFactory)
    {
        this.performanceGatheringFilterFactory =
                performanceGatheringFilterFactory;
    }

    /// Determines whether or not the given service is
    /// to have its performance gathered
    @Override
    public boolean isPerformanceGatheringRequested
            (NdServiceSessionInitializationInfo initializationInfo)
    {
        // Gathering is requested only when both the client context check and, for stateless
        // sessions, the entry point check pass. For example, with client IDs {"A"} and null entry
        // point IDs, a stateless session from "A" passes whatever its entry point. An empty array,
        // unlike null, matches nothing.
        boolean isClientContextRequested = false;
        String[] performanceGatheringClientContexts =
                performanceGatheringFilterFactory.getPerformanceGatheringClientContextId();
        if (performanceGatheringClientContexts == null)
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
            // A null client context ID never matches, so such sessions are not measured whenever
            // client context IDs are configured.
            if (clientContext != null)
            {
                for (int i = 0;
                     (!isClientContextRequested) &&
                     (i < performanceGatheringClientContexts.length); i++)
                {
                    // The match is exact and case-sensitive. Null entries in the array never
                    // match.
                    if (clientContext.equals(
                            performanceGatheringClientContexts[i]))
                    {
                        // If client context ID passed in was found,
                        // then allow performance gathering on this session.
                        isClientContextRequested = true;
                        break;
                    }
                }
            }
        }

        // Only stateless sessions are filtered by entry point
        boolean isEntryPointRequested = true;
        // Only stateless sessions have an entry point to check. Other sessions pass on their
        // client context alone. The check is skipped after a failed client context because the
        // result is already false.
        if (isClientContextRequested &&
                (initializationInfo instanceof
                        NdStatelessServiceSessionInitializationInfo))
        {
            NdStatelessServiceSessionInitializationInfo statelessInfo =
                    (NdStatelessServiceSessionInitializationInfo)initializationInfo;
            String[] performanceGatheringEntryPointIds =
                    performanceGatheringFilterFactory.getPerformanceGatheringEntryPointId();
            if (performanceGatheringEntryPointIds == null)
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
                         (i < performanceGatheringEntryPointIds.length); i++)
                    {
                        if (entryPointId.equals(
                                performanceGatheringEntryPointIds[i]))
                        {
                            // If EntryPointId ID passed in was found,
                            // then allow perf gathering on this session.
                            isEntryPointRequested = true;
                            break;
                        }
                    }
                }
            }
        }
        return isClientContextRequested && isEntryPointRequested;
    }

    private NdServiceSessionPerformanceGatheringFilterFactory
    performanceGatheringFilterFactory;
}
