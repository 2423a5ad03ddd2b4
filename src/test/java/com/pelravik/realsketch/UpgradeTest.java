/*
 * Checks purchase handling under Robolectric with the real billing library and no store, so the
 * client never becomes ready and no product details arrive. A test writes or leaves out
 * purchaseToken in the "Settings" preferences, then checks several results. These are the upgrade
 * screen's title, button text and clickState, the home screen's full or lite state, and what the
 * purchase listener stores. The class-level hooks switch on a receiver rule for these tests only.
 */
package com.pelravik.realsketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    // Android 14's rule that a receiver says whether it is exported, which the billing library's
    // registration must pass for the app's target SDK
    @BeforeClass
    public static void receiverRule() {
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
    }

    @AfterClass
    public static void noReceiverRule() {
        // The system property is JVM-wide, so it is cleared to keep the rule from reaching later
        // test classes.
        System.clearProperty("robolectric.validateReceiverExportFlags");
    }

    private static SharedPreferences settings() {
        // Mode 0 is MODE_PRIVATE; "Settings" is the name the home screen tests also write.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0);
    }

    private static void idle(int seconds) {
        // Advancing the looper clock runs every task posted to fall due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void withoutStoreUpgradeSaysOopsAndTryAgainRecreates_paidUserGoesBack() {
        // The real library answers BILLING_UNAVAILABLE at once, so no product details arrive.
        ActivityController<UpgradeActivity> controller = Robolectric.buildActivity(UpgradeActivity.class).setup();
        UpgradeActivity upgrade = controller.get();
        // With no product details the first click fails, and the screen offers a retry.
        upgrade.buttonAction.performClick();
        assertEquals("Oops", upgrade.textTitle.getText().toString());
        assertEquals("Try Again", upgrade.buttonAction.getText().toString());
        upgrade.buttonAction.performClick();
        // Try Again recreates the activity; a second of looper time lets that happen, after which
        // the controller holds a new instance at clickState 1.
        idle(1);
        assertNotSame(upgrade, controller.get());
        assertEquals("Upgrade", controller.get().buttonAction.getText().toString());
        assertEquals(1, controller.get().clickState);

        // A stored token, here just "T", makes the screen report the upgrade and send the user
        // home.
        settings().edit().putString("purchaseToken", "T").commit();
        UpgradeActivity paid = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        assertEquals("Already upgraded", paid.textTitle.getText().toString());
        paid.buttonAction.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(paid).getNextStartedActivity().getComponent().getClassName());
        assertTrue(paid.isFinishing());
    }

    @Test
    public void tokenTurnsAppFull() {
        settings().edit().putString("purchaseToken", "T").commit();
        MainActivity.firstTime = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.getTitle().toString().contains(" (lite)"));
        for (View view : new View[]{main.imageDisable1, main.imageDisable2, main.imageDisable3, main.imageDisable4, main.imageDisable5, main.layoutUpgrade}) {
            assertEquals(View.GONE, view.getVisibility());
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        RuntimeEnvironment.getApplication().getSharedPreferences("TipsShown", 0).edit().putBoolean("protractor", true).commit();
        main.buttonProtractor.performClick();
        // The tool is built from the intent that the protractor button started, as the home screen
        // would launch it.
        ProtractorActivity tool = Robolectric.buildActivity(ProtractorActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // After six seconds of looper time the blocker is still hidden for a paid user.
        idle(6);
        assertEquals(View.GONE, tool.layoutBlocker.getVisibility());
        // The delayed purchase check has run by now, without a store, and kept the token.
        assertEquals("T", settings().getString("purchaseToken", ""));

        CameraToolsTest.addCamera(CameraCharacteristics.LENS_FACING_BACK);
        TextActivity text = CameraToolsTest.open(TextActivity.class);
        // The text on a diagonal: the recording is turned the nearest right angle
        text.buttonRotate.performClick();
        text.buttonRecord.performClick();
        CameraToolsTest.settle(text.cameraFragment);
        // Once the camera fragment settles, recording is on and the stop button is visible.
        assertTrue(text.cameraFragment.isRecording);
        assertEquals(View.VISIBLE, text.buttonStop.getVisibility());
    }

    @Test
    public void delayedCheckWithoutStoreLeavesAppUnpaid() {
        MainActivity.firstTime = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three seconds lets the delayed check run; with no store the client is not ready and no
        // token is written.
        idle(3);
        assertFalse(main.billingClient.isReady());
        assertFalse(settings().contains("purchaseToken"));
    }

    @Test
    public void onlyAPurchasedProductSetsTheToken() throws Exception {
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // The Purchase is built from JSON; the library reads a purchaseState of 4 as pending, so
        // even with an OK result no token may be stored.
        upgrade.purchasesUpdatedListener.onPurchasesUpdated(ok, Collections.singletonList(new Purchase("{\"purchaseState\":4,\"purchaseToken\":\"P\"}", "")));
        // A cancel with a null purchase list must be handled and must also store nothing.
        upgrade.purchasesUpdatedListener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null);
        assertFalse(settings().contains("purchaseToken"));
        // clickState stays at 1 after both non-purchases.
        assertEquals(1, upgrade.clickState);
        // The library reads purchaseState 0 as purchased, so this one stores its token and moves
        // clickState to 2.
        upgrade.purchasesUpdatedListener.onPurchasesUpdated(ok, Collections.singletonList(new Purchase("{\"purchaseState\":0,\"purchaseToken\":\"P\"}", "")));
        assertEquals("P", settings().getString("purchaseToken", ""));
        assertEquals(2, upgrade.clickState);
    }
}
