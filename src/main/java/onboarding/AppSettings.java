/*
 * Listener to pass to BillingClient.startConnection. Once setup succeeds, it queries purchases of
 * the product's type. For each owned purchase containing productId, it writes a true flag to the
 * preferences file named after the package. It only ever writes true, so a flag set earlier stays
 * set whatever the query returns.
 */
package onboarding;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import dev.ai.generator.art.ui.onboarding_activity.OnBoardingMainActivity;

/**
 * Billing connection for one product: once connected, records whether the product is owned
 * ("lifetime" -> purchased, "monthly" -> monthlySubscribed, "6month" -> sixMonthSubscribed).
 */
public final class AppSettings implements BillingClientStateListener {

    private final OnBoardingMainActivity activity;
    private final BillingClient billingClient;
    private final String type;
    private final String productId;

    public AppSettings(OnBoardingMainActivity activity, BillingClient billingClient, String type, String productId) {
        this.activity = activity;
        this.billingClient = billingClient;
        this.type = type;
        this.productId = productId;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // On any failed setup nothing is queried and no flag changes.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        // lifetime is a one-time product; every other type, including monthly and 6month, is
        // queried as a subscription.
        String productType = type.equals("lifetime") ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS;
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(),
                (result, purchases) -> {
                    for (Purchase purchase : purchases) {
                        // Pending purchases do not count; only the PURCHASED state sets the flag.
                        if (purchase.getProducts().contains(productId)
                                && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            // Any type other than lifetime or monthly maps to sixMonthSubscribed,
                            // e.g. "6month" or an unexpected value.
                            String flag = type.equals("lifetime") ? "purchased"
                                    : type.equals("monthly") ? "monthlySubscribed" : "sixMonthSubscribed";
                            SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                            prefs.edit().putBoolean(flag, true).apply();
                        }
                    }
                });
    }

    @Override
    public void onBillingServiceDisconnected() {
        // A dropped connection is only logged; nothing reconnects here.
        Log.d("billingclient", "disconnected");
    }
}
