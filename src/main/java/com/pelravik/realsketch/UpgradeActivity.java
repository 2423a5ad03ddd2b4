package com.pelravik.realsketch;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Upgrade screen. The button's action depends on clickState (see ClickListener case 6): 0 retries,
 * 1 buys the product whose details the store sent, 2 goes back to the main screen.
 */
public class UpgradeActivity extends AppCompatActivity {
    public BillingClient billingClient;
    public SkuDetails mySkuDetails; // Stays null until the store answers, which is what the "Oops" branch tests for
    /**
     * Starts as 1, buy. The store answer only changes the label, not this state.
     */
    public int clickState = 1;
    public TextView textTitle, textDescription;
    public ScrollView scroller;
    public Button buttonAction;

    // A purchased product's token is what makes the app full everywhere. Pending purchases wait
    // for a later update.
    public final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        // A non-OK code or a null list leaves the screen unchanged, with the button still offering
        // to buy.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // onCreate reads this same file and key back, and any non-empty token counts
                    // as upgraded.
                    SharedPreferences.Editor editor = getSharedPreferences("Settings", 0).edit();
                    editor.putString("purchaseToken", purchase.getPurchaseToken());
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background.
                    editor.apply();
                    // The store refunds a purchase that is not acknowledged within three days.
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), result -> {
                    });
                    textTitle.setText("Thank you!");
                    textDescription.setText("Real Sketch is now fully unlocked. Enjoy every tool, with no time limits.");
                    buttonAction.setText("Back");
                    // 2 makes the button return to the main screen.
                    clickState = 2;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        this.setTitle("Upgrade");

        textTitle = findViewById(R.id.textTitle);
        textDescription = findViewById(R.id.textDescription);
        scroller = findViewById(R.id.scroller);
        buttonAction = findViewById(R.id.buttonAction);
        // Case 6 reads clickState when the button is clicked, so later changes to clickState take
        // effect without a new listener.
        buttonAction.setOnClickListener(new ClickListener(6, this));

        // A user who has already upgraded only needs the way back.
        if (!getSharedPreferences("Settings", 0).getString("purchaseToken", "").equals("")) {
            textTitle.setText("Already upgraded");
            textDescription.setText("You already have the full version of Real Sketch. Thanks for your support!");
            buttonAction.setText("Back");
            clickState = 2;
            // Returns before the billing client is built, so billingClient stays null on this
            // path.
            return;
        }

        textTitle.setText("Upgrade to the full version");
        textDescription.setText("The full version unlocks every tool, with no time limits and no demo screens.\n\nIt is a one-time purchase, and it helps us to keep improving Real Sketch.");
        buttonAction.setText("Upgrade");

        // Without a store (no Play Store, or no connection) setup answers with an error, and
        // mySkuDetails stays null.
        billingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The one in-app product of the store listing
                    List<String> skuList = new ArrayList<>();
                    skuList.add("upgrade");
                    SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
                    billingClient.querySkuDetailsAsync(params, (result, skuDetailsList) -> {
                        // A null or empty list keeps the plain "Upgrade" label, and mySkuDetails
                        // stays null.
                        if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                            mySkuDetails = skuDetailsList.get(0);
                            buttonAction.setText("Upgrade for " + mySkuDetails.getPrice());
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
