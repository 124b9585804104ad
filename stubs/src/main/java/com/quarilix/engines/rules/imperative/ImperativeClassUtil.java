/* Stand-in for the rule engine (not rebuilt here): how project classes meet outside objects. */
package com.quarilix.engines.rules.imperative;

import com.quarilix.engines.rules.NdClass;

public final class ImperativeClassUtil
{
    private ImperativeClassUtil() { }

    /** Whether an outside object must be mapped to an engine object to be used as this class: always, the stand-in only runs engine objects. */
    public static boolean requiresInstanceMapping(NdClass ndClass) { return true; }

    /** Whether compiled code can use outside objects of this class directly: never, the stand-in compiles no code. */
    public static boolean isNativeMappable(NdClass ndClass) { return false; }
}
