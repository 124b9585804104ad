package com.quarilix.util;

/**
 * Finds the information of installed products.
 */
public class NdProductInfoDisplay {

    /** The product's information when it is initialized or installed, else null. */
    public NdProductInfo getProductInfo(String productName) {
        NdProductInfo info = NdProductInfo.getInitializedProduct(productName);
        if (info == null && NdSystemProperties.getSystemProperty(productName + ".home") != null) {
            info = new NdProductInfo(productName);
        }
        return info;
    }
}
