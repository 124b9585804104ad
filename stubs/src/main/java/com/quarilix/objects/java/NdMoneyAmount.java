/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.java;

import java.io.Serializable;
import java.math.BigDecimal;

/** A money amount of the engine. */
public class NdMoneyAmount implements Serializable {
    private final BigDecimal amount;

    public NdMoneyAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getDecimalValue() {
        return amount;
    }
}
