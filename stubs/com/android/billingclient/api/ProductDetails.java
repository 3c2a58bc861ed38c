// Stand-in for Google Play Billing product details: the stand-in store returns none.
package com.android.billingclient.api;

public final class ProductDetails {
}
