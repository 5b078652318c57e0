// Stand-in for Play Billing's BillingClient. It answers unpaid: the connection sets up with OK,
// product queries find every asked product (ownership is not part of product details),
// launchBillingFlow buys nothing and reports BILLING_UNAVAILABLE with no purchases, and
// queryPurchasesAsync lists only what a test marked owned through TestStore.
// Callbacks are posted to the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, while Play Billing uses it to bind to the store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This builds with no listener and without enablePendingPurchases; Play Billing's build
         * throws IllegalArgumentException in both cases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> {
            ready = true;
            // The stub never calls onBillingServiceDisconnected, so the connection cannot be lost
            // here as it can with the real service.
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "Billing set up"));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         ProductDetailsResponseListener responseListener) {
        BillingResult result = readyOr(BillingResponseCode.OK, "Products found");
        List<ProductDetails> details = new ArrayList<>();
        if (ready) {
            for (QueryProductDetailsParams.Product product : params.products) {
                details.add(new ProductDetails(product.productId, product.productType));
            }
        }
        post(() -> responseListener.onProductDetailsResponse(result, details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = readyOr(BillingResponseCode.BILLING_UNAVAILABLE,
                "Purchases are not available in this build");
        if (listener != null) {
            post(() -> listener.onPurchasesUpdated(result, Collections.emptyList()));
        }
        return result;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        BillingResult result = readyOr(BillingResponseCode.OK, "Owned purchases");
        // Ownership is kept per product id, whatever the type asked for.
        List<Purchase> purchases = ready ? TestStore.ownedPurchases() : Collections.emptyList();
        post(() -> responseListener.onQueryPurchasesResponse(result, purchases));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener responseListener) {
        BillingResult result = readyOr(BillingResponseCode.OK, "Acknowledged");
        post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    private BillingResult readyOr(int code, String message) {
        return ready ? result(code, message) : result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }

    // A new Handler each time: under Robolectric the main looper can change between tests.
    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }
}
