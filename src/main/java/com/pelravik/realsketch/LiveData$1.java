package com.pelravik.realsketch;

import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

// Delayed startup task; the work depends on $r8$classId
public final class LiveData$1 implements Runnable {
    /**
     * Only id 19 is posted, by MainActivity two seconds after the first launch, with this$0 being
     * that MainActivity.
     */
    public final int $r8$classId;
    public final Object this$0;

    public LiveData$1(int i, Object obj) {
        this.$r8$classId = i;
        this.this$0 = obj;
    }

    @Override
    public final void run() {
        // Asks the store what the user already owns, so a reinstalled app gets its upgrade back.
        // The token is saved for the screens created next. Without a store the setup answers with
        // an error and nothing changes.
        final MainActivity mainActivity = (MainActivity) this.this$0;
        // The billing library requires enablePendingPurchases before build(). The client is kept
        // on MainActivity along with its purchase listener.
        mainActivity.billingClient = BillingClient.newBuilder(mainActivity).setListener(mainActivity.purchasesUpdatedListener).enablePendingPurchases().build();
        mainActivity.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any other response code, and a disconnect, leave the stored token as it was.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
                    // An empty list writes nothing.
                    mainActivity.billingClient.queryPurchasesAsync(params, (result, purchases) -> {
                        for (Purchase purchase : purchases) {
                            // Pending purchases are skipped. If several are owned, the last one's
                            // token is the one kept.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                SharedPreferences.Editor editor = mainActivity.getSharedPreferences("Settings", 0).edit();
                                editor.putString("purchaseToken", purchase.getPurchaseToken());
                                editor.apply();
                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
}
