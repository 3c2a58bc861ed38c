// Stand-in for a Google Play Billing purchase: wraps the purchase JSON, parsed with org.json.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String originalJson;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    /** The "purchaseState" number from the JSON, 0 when absent. */
    public int getPurchaseState() {
        return json.optInt("purchaseState", 0);
    }
}
