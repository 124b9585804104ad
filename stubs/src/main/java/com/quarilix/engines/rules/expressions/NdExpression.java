/* Stand-in for the rule engine (not rebuilt here): helpers of the expression evaluator. */
package com.quarilix.engines.rules.expressions;

import java.util.Arrays;

public final class NdExpression
{
    private NdExpression() { }

    /** A hash of the elements, equal for arrays whose elements are pairwise equal. */
    public static int calcObjectHashCode(Object[] elements) { return Arrays.hashCode(elements); }
}
