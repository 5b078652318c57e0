// Stand-in for Play Billing's Purchase: one owned product, as recorded through TestStore.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    private final String productId;

    Purchase(String productId) {
        this.productId = productId;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        // Always PURCHASED here; Play Billing reports each purchase's actual state, such as
        // PENDING.
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return "test-token-" + productId;
    }

    // Test-owned products count as already acknowledged.
    public boolean isAcknowledged() {
        return true;
    }

    @Override
    public String toString() {
        return "Purchase{" + productId + "}";
    }
}
