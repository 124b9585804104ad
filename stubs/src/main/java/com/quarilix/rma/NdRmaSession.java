/* Stand-in for the rules repository's maintenance (RMA) layer (not rebuilt here): a user's session on a project. */
package com.quarilix.rma;

public interface NdRmaSession
{
    NdRmaProject getProject();
}
