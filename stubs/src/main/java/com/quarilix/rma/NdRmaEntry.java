/* Stand-in for the rules repository's maintenance (RMA) layer (not rebuilt here): an entry of a session's project, with its check-out state. */
package com.quarilix.rma;

public class NdRmaEntry
{
    boolean checkedOut;
    boolean implicitlyCheckedOut;
}
