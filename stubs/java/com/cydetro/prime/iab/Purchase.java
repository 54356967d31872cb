// Stand-in for the in-app billing helper's purchase (com.cydetro.prime.iab, missing from the
// tree); see IabHelper.
package com.cydetro.prime.iab;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String orderId;
    private final String sku;
    private final String developerPayload;
    private final long purchaseTime;
    private final String signature;

    Purchase(String orderId, String sku, String developerPayload, long purchaseTime, String signature) {
        this.orderId = orderId;
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.purchaseTime = purchaseTime;
        this.signature = signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /** The purchase as the store reports it, as JSON. */
    public String getOriginalJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", orderId);
            json.put("productId", sku);
            json.put("purchaseTime", purchaseTime);
            json.put("purchaseState", 0);
            json.put("developerPayload", developerPayload == null ? "" : developerPayload);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The store's signature of the JSON; this stand-in holds no store key and signs nothing. */
    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase: " + getOriginalJson();
    }
}
