// Stand-in for the Google Play Billing purchase flow parameters: takes the products to buy and
// keeps none (the stand-in store sells nothing).
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    /** Chained setup for the parameters. */
    public static final class Builder {

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }

    /** One product to buy. */
    public static final class ProductDetailsParams {

        public static Builder newBuilder() {
            return new Builder();
        }

        /** Chained setup for one product to buy. */
        public static final class Builder {

            public Builder setProductDetails(ProductDetails productDetails) {
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams();
            }
        }
    }
}
