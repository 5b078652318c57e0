// Stand-in for the one-time-purchase library's PurchaseCallbacks: hooks the app sets before it
// starts PremiumOneTime. The stand-in never sells, so only onClosed is ever called.
package com.aravind.onetimepurchase

object PurchaseCallbacks {
    var onPurchased: () -> Unit = {}
    var packageName: String = ""
    var onClosed: () -> Unit = {}
}
