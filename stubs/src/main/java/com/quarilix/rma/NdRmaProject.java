/* Stand-in for the rules repository's maintenance (RMA) layer (not rebuilt here): a project as a session sees it. */
package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;

public interface NdRmaProject
{
    /** The entry at the location, or null. */
    NdRmaEntry lookupEntryByLocation(NdLocation location, boolean absolute) throws NdRMAException;
}
