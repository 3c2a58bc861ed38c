// Stand-in for the Google Play Billing product details query parameters: takes a list of products
// and keeps none (the stand-in store sells nothing).
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    /** Chained setup for the parameters. */
    public static final class Builder {

        public Builder setProductList(List<Product> productList) {
            return this;
        }

        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams();
        }
    }

    /** One product asked about. */
    public static final class Product {

        public static Builder newBuilder() {
            return new Builder();
        }

        /** Chained setup for a product: its id and type. */
        public static final class Builder {

            public Builder setProductId(String productId) {
                return this;
            }

            public Builder setProductType(String productType) {
                return this;
            }

            public Product build() {
                return new Product();
            }
        }
    }
}
