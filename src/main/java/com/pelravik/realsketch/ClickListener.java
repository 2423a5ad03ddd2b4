/*
 * Routes button clicks from several screens through one listener. The action code given at
 * construction picks a handler, and the target object is cast to the screen type that handler
 * expects, so each action must be paired with a target of that type or the cast throws. The
 * handlers page through tips and return to the tool that opened them, capture a camera frame and
 * hand it to the host activity, open an external link, or drive the upgrade screen's purchase
 * button. Any action not matched by a case falls to the default link handler.
 */
package com.pelravik.realsketch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ClickListener implements View.OnClickListener {
    private final int action; //selects which handler runs for the target object
    /**
     * Screen or fragment the handler acts on. Its required type depends on action: 0 needs a
     * TipsActivity, 4 a CameraFragment, 5 a DreamlapseActivity, 6 an UpgradeActivity, and any
     * other value a WatercolorActivity.
     */
    private final Object target;

    public ClickListener(int action, Object target) {
        this.action=action;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                // The tips 'Next' button pages forward until the last tip image. With three
                // images, clicks on pages 0 and 1 advance, and the click on page 2 takes the else
                // branch. requireNonNull throws if the pager has no adapter, and the adapter must
                // be a TipsAdaptor.
                TipsActivity activity=((TipsActivity)target);
                //if you clicked 'Next', how far through are we?
                if(activity.mViewPager.getCurrentItem()<((TipsAdaptor) Objects.requireNonNull(activity.mViewPager.getAdapter())).images.size()-1) activity.mViewPager.setCurrentItem(activity.mViewPager.getCurrentItem()+1); // Page forward
                else {
                    //save we have shown tips for this activity
                    SharedPreferences.Editor editor = activity.getSharedPreferences("TipsShown", Context.MODE_PRIVATE).edit();
                    // Keyed by the tool name, so each tool's tips are marked as seen separately in
                    // the TipsShown preferences. apply writes in the background.
                    editor.putBoolean(activity.tool, true);
                    editor.apply();

                    //go back to called activity (tool) or MainActivity if cannot find
                    Intent toolIntent;
                    // Names must match the strings tools pass as the tool extra; for example,
                    // GridActivity sends "grid". A null tool throws here, because switching on a
                    // String calls hashCode.
                    switch (activity.tool) {
                        default:
                            toolIntent = new Intent(activity, MainActivity.class);
                            break;
                        case "protractor":
                            toolIntent = new Intent(activity, ProtractorActivity.class);
                            break;
                        case "grid":
                            toolIntent = new Intent(activity, GridActivity.class);
                            break;
                        case "tracing":
                            toolIntent = new Intent(activity, TracingActivity.class);
                            break;
                        case "text":
                            toolIntent = new Intent(activity, TextActivity.class);
                            break;
                        case "color":
                            toolIntent = new Intent(activity, ColorActivity.class);
                            break;
                        case "mixer":
                            toolIntent = new Intent(activity, MixerActivity.class);
                            break;
                        case "greyscale":
                            toolIntent = new Intent(activity, GreyscaleActivity.class);
                            break;
                        case "clinometer":
                            toolIntent = new Intent(activity, ClinometerActivity.class);
                            break;
                    }
                    // CLEAR_TOP removes any activities above an existing instance of the tool in
                    // the task, so returning does not leave a second copy stacked over the first.
                    // finish then closes the tips screen itself.
                    toolIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(toolIntent);
                    activity.finish();
                } //End if finish
            break;
            case 4:
                // Shutter button: nothing happens unless the fragment has a host interface to
                // notify.
                CameraFragment fragment=(CameraFragment)target;
                if(fragment.fragmentInterfacer!=null) {
                    Bitmap scaledBitmap = null;
                    // For every host except the clinometer, the preview is read back at the view's
                    // size and redrawn through the texture's transform matrix with filtering. The
                    // clinometer host receives null, so that host must accept a null bitmap.
                    if(!fragment.activityName.equals("ClinometerActivity")) {
                        Matrix matrix = new Matrix();
                        fragment.mTexturePreview.getTransform(matrix);
                        Bitmap bitmap = fragment.mTexturePreview.getBitmap(fragment.mTexturePreview.getWidth(), fragment.mTexturePreview.getHeight());
                        scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); // Apply matrix to bitmap
                    }
                    fragment.fragmentInterfacer.onShutterClick(scaledBitmap);
                }break;
            case 5:
                //open app in store
                DreamlapseActivity dreamlapseActivity=((DreamlapseActivity)target);
                try {
                    // A failure to start the viewer, such as no app able to handle the link, shows
                    // a toast and is recorded in Crashlytics instead of crashing the screen.
                    dreamlapseActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=YOUR_APP_ID")));
                } catch (Exception e) {
                    Toast.makeText(dreamlapseActivity.getApplicationContext(), "Oops, unable to connect, please try again...", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                break;
            case 6:
                    // The upgrade button's meaning depends on clickState, set by UpgradeActivity.
                    // 0 recreates the screen to retry, 1 starts a purchase and 2 returns to
                    // MainActivity; other values do nothing.
                    UpgradeActivity upgradeActivity = ((UpgradeActivity)target);
                    //We have three different options for the button depending on state
                    switch (upgradeActivity.clickState) {
                        //Restart
                        case 0:
                        upgradeActivity.recreate();
                        break;
                        //Upgrade
                        case 1:
                        //ADD AT LEAST ONE SKU
                        List<SkuDetails> skuDetailsList=new ArrayList<>();
                        skuDetailsList.add(upgradeActivity.mySkuDetails);
                        //Start action for one-time purchases
                        if(upgradeActivity.mySkuDetails==null){
                            //An error has occured if SKU details are null
                            upgradeActivity.textTitle.setText("Oops");
                            upgradeActivity.textDescription.setText("Could not connect to the Google Play Store. Please check your Internet connection and try again.");
                            upgradeActivity.scroller.scrollTo(0, 0);
                            upgradeActivity.buttonAction.setText("Try Again");
                            // Setting 0 makes the next tap recreate the activity. The break that
                            // follows leaves the inner switch, so launchBillingFlow is skipped.
                            upgradeActivity.clickState = 0;
                            break;
                        }
                    // Builds purchase parameters from the single product detail in the list and
                    // starts the billing flow on the upgrade activity.
                    BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                    builder.setSkuDetails(skuDetailsList.get(0));
                    upgradeActivity.billingClient.launchBillingFlow(upgradeActivity, builder.build());
                    //End action for one-time purchases
                    break;
                    //Return to main screen
                    case 2:
                    Intent intentBack = new Intent(upgradeActivity, MainActivity.class);
                    // CLEAR_TOP returns to the existing MainActivity in the task, dropping the
                    // upgrade screen and anything above it.
                    intentBack.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    upgradeActivity.startActivity(intentBack);
                    upgradeActivity.finish();
                    break;
                } //End switch
            break;
            default:
                // Every action value without its own case lands here, so the target must be a
                // WatercolorActivity. The link opens in an external viewer, with the same failure
                // handling as action 5.
                WatercolorActivity watercolorActivity = ((WatercolorActivity)target);
                try {
                    watercolorActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.art-supplies.example/realsketch_ref")));
                } catch (Exception e) {
                    Toast.makeText(watercolorActivity.getApplicationContext(), "Oops, unable to connect, please try again...", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            break;
        }//End switch
    }
}
