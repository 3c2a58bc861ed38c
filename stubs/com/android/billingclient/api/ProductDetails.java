// Stand-in for Google Play Billing product details: an id and a name. The stand-in store never
// returns any, so only this package can make one.
package com.android.billingclient.api;

public final class ProductDetails {

    private final String productId;
    private final String name;

    ProductDetails(String productId, String name) {
        this.productId = productId;
        this.name = name;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }
}
