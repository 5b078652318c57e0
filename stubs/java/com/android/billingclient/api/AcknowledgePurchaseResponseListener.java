// Stand-in for Play Billing's AcknowledgePurchaseResponseListener: gets the answer of acknowledgePurchase.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
