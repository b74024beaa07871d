/*
 * Stand-in for the Play Billing library (com.android.billingclient:billing 5 and later), which no
 * registry serves at the version the code calls. It keeps the library's names, holds only the
 * members the app calls, and answers as an account that has bought nothing.
 */
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    final String productType;

    private QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String productType;

        private Builder() {
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams(productType);
        }
    }
}
