package com.pelravik.realsketch;

import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

// SKELETON: members only, to be written for real.
public class UpgradeActivity extends AppCompatActivity {
    public BillingClient billingClient;
    public SkuDetails mySkuDetails;
    public int clickState = 1;
    public TextView textTitle, textDescription;
    public ScrollView scroller;
    public Button buttonAction;
}
