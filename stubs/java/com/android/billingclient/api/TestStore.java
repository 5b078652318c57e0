// Stand-in test hook for Play Billing: the only way to own a product. The app never calls it;
// tests call setOwned/clear. Owned products come back as PURCHASED from queryPurchasesAsync.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class TestStore {
    private static final Set<String> OWNED = new LinkedHashSet<>();

    private TestStore() {
    }

    public static synchronized void setOwned(String productId, boolean owned) {
        if (owned) {
            OWNED.add(productId);
        } else {
            OWNED.remove(productId);
        }
    }

    public static synchronized void clear() {
        OWNED.clear();
    }

    static synchronized List<Purchase> ownedPurchases() {
        List<Purchase> purchases = new ArrayList<>();
        for (String productId : OWNED) {
            purchases.add(new Purchase(productId));
        }
        return purchases;
    }
}
