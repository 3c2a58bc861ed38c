// Stand-in for the Google Play Billing purchase query parameters: takes the product type and
// keeps nothing (the stand-in store holds no purchase).
package com.android.billingclient.api;

public final class QueryPurchasesParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    /** Chained setup for the parameters. */
    public static final class Builder {

        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
