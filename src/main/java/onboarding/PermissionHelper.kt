/*
 * Wraps one BillingClient that also uses this object as its purchase listener. purchase connects,
 * looks up the product's details and launches the store flow. The outcome arrives in
 * onPurchasesUpdated, which uses the planType saved by the last purchase call to pick the flag to
 * set true in the photo.color.changer.editor preferences. checkPurchase reports through its
 * callback whether a product is owned. Each call starts its own connection and stops quietly if
 * setup fails.
 */
package onboarding

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import timber.log.Timber

/**
 * Play Billing purchases of the premium products: launches the purchase and records what was
 * bought in the app's preferences.
 */
class PermissionHelper(private val context: Context, private val activity: Activity) : PurchasesUpdatedListener {

    private val prefs = activity.getSharedPreferences("photo.color.changer.editor", Context.MODE_PRIVATE)
    /**
     * Written by purchase and read when the store reports back; with two purchases in flight, both
     * results use the later call's plan.
     */
    private var planType = "lifetime"

    /**
     * The library requires enablePendingPurchases before build; every purchase update reaches
     * onPurchasesUpdated.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(context)
        .enablePendingPurchases()
        .setListener(this)
        .build()

    /** Buys productId: a one-time product for "lifetime", a subscription for other plans. */
    fun purchase(context: Context, productId: String?, planType: String) {
        // A missing product id, such as an unset preference, ends the call without any feedback.
        if (productId == null) return
        this.planType = planType
        // "lifetime" is bought as a one-time product; monthly or any other plan as a subscription.
        val productType = if (planType == "lifetime") BillingClient.ProductType.INAPP else BillingClient.ProductType.SUBS
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // A failed setup stops here and nothing is launched.
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return
                val params = QueryProductDetailsParams.newBuilder().setProductList(
                    listOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(productType)
                            .build()
                    )
                ).build()
                // Only the first details entry is used, since exactly one product was requested.
                billingClient.queryProductDetailsAsync(params) { result, details ->
                    val product = details.firstOrNull()
                    // An unknown id, a wrong product type or a failed query is only logged.
                    if (result.responseCode != BillingClient.BillingResponseCode.OK || product == null) {
                        Timber.d("product %s not available: %s", productId, result.debugMessage)
                        return@queryProductDetailsAsync
                    }
                    val flow = BillingFlowParams.newBuilder().setProductDetailsParamsList(
                        listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product).build())
                    ).build()
                    // The purchase result is delivered to onPurchasesUpdated, not to this
                    // callback.
                    billingClient.launchBillingFlow(activity, flow)
                }
            }

            override fun onBillingServiceDisconnected() {
                Timber.d("billing disconnected")
            }
        })
    }

    /**
     * Asks the store whether productId is owned ("lifetime" is a one-time product, the other types
     * subscriptions) and hands the answer to callback.
     */
    fun checkPurchase(activity: Activity, type: String, productId: String?, callback: (Boolean) -> Unit) {
        val productType = if (type == "lifetime") BillingClient.ProductType.INAPP else BillingClient.ProductType.SUBS
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return
                billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(productType).build()
                ) { result, purchases ->
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        // True if any purchase lists productId and is PURCHASED; a null productId
                        // matches none. If the query fails, the callback is never called.
                        callback(purchases.any {
                            it.products.contains(productId) && it.purchaseState == Purchase.PurchaseState.PURCHASED
                        })
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
                Timber.d("billing disconnected")
            }
        })
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Cancellations, errors and a missing purchase list set nothing.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || purchases == null) {
            Timber.d("purchase not made: %s", billingResult.debugMessage)
            return
        }
        // One PURCHASED entry is enough; e.g. planType monthly with a completed purchase writes
        // monthlySubscribed = true.
        if (purchases.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
            // Any plan other than lifetime or monthly, e.g. 6month, maps to sixMonthSubscribed.
            val flag = when (planType) {
                "lifetime" -> "purchased"
                "monthly" -> "monthlySubscribed"
                else -> "sixMonthSubscribed"
            }
            prefs.edit().putBoolean(flag, true).apply()
        }
    }
}
