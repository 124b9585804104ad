/* Stand-in for the rules repository's maintenance (RMA) layer (not rebuilt here): check-outs a save needs: made implicitly, undone by check-in or cancel only when made implicitly (the stand-in keeps no versions, so a check-in records nothing). */
package com.quarilix.rma;

public class NdRmaSessionSupport
{
    public static void handleImplicitCheckOut(NdRmaEntry entry) throws NdRMAException
    {
        check(entry);
        if (!entry.checkedOut)
        {
            entry.checkedOut = true;
            entry.implicitlyCheckedOut = true;
        }
    }

    public static void handleImplicitCancelCheckOut(NdRmaEntry entry) throws NdRMAException
    {
        check(entry);
        if (entry.implicitlyCheckedOut)
            entry.checkedOut = entry.implicitlyCheckedOut = false;
    }

    public static void handleImplicitCheckIn(NdRmaEntry entry, String comment) throws NdRMAException
    {
        check(entry);
        if (entry.implicitlyCheckedOut)
            entry.checkedOut = entry.implicitlyCheckedOut = false;
    }

    private static void check(NdRmaEntry entry) throws NdRMAException
    {
        if (entry == null)
            throw new NdRMAException("no such entry");
    }
}
