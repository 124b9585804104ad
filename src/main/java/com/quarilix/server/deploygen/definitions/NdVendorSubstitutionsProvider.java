package com.quarilix.server.deploygen.definitions;

/**
 * vendor_id names the vendor that owns the value being substituted.
 */
public interface NdVendorSubstitutionsProvider {
    /**
     * Performs variable substitution on the given vendor-specific String value.
     */
    public String substitute(String value, String vendor_id);
}
